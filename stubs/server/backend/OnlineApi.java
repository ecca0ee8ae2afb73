/*
 * Backend stand-in: online questions 在线问答 (appStatic/online/*): the question list, the department tree
 * to ask, asking with photos, replying; and the process steps of a question for the detail screens
 * (appStatic/caseReport/getOperation, shared with the case screens: other ids go to the route registered before).
 * Tables: online (id, userCode, org = the department asked, title, content, industry, fileNames ";"-joined,
 * asktime, reply, replyUserCode, rplytime), onlineReplies (onlineId, userCode, reply, time).
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OnlineApi {

	public static void register(final BackendServer s) {
		s.route("appStatic/online/getQuery", req -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> q : s.store.rows("online")) {
				Map<String, String> r = row(s, q);
				if (r.get("title").contains(req.p("title")) && r.get("content").contains(req.p("content"))
						&& r.get("industry").contains(req.p("industry")) && r.get("tag").startsWith(req.p("tag"))
						&& (req.p("orgid").isEmpty() || req.p("orgid").equals(r.get("org")) || req.p("orgid").equals(r.get("orgid")))) {
					rows.add(r);
				}
			}
			Collections.reverse(rows);
			return BackendServer.des(BackendServer.page(rows, req));
		});
		s.route("appStatic/online/getOrgDepartmentList", req -> {
			List<Map<String, Object>> depts = new ArrayList<Map<String, Object>>();
			for (Map<String, String> d : s.store.rows("depts")) {
				Map<String, Object> node = new LinkedHashMap<String, Object>();
				node.put("item_contents", d.get("name"));
				node.put("ID", d.get("id"));
				node.put("hasChildren", false);
				depts.add(node);
			}
			Map<String, Object> root = new LinkedHashMap<String, Object>();
			root.put("orgName", "职能部门");
			root.put("ID", "");
			root.put("hasChildren", !depts.isEmpty());
			root.put("childrens", depts);
			return BackendServer.des(Collections.singletonList(root));
		});
		s.route("appStatic/online/saveOnline", req -> {
			if (s.store.find("depts", "id", req.p("orgid")) == null || req.p("ywwtbt").isEmpty()) {
				return "0";
			}
			String names = "";
			for (BackendServer.Upload f : req.files) {
				String name = s.store.newId() + "_" + f.fileName;
				s.store.putFile("upload/img/" + name, f.bytes);
				names += (names.isEmpty() ? "" : ";") + name;
			}
			Map<String, String> q = new LinkedHashMap<String, String>();
			q.put("userCode", req.p("userCode"));
			q.put("org", req.p("orgid"));
			q.put("title", req.p("ywwtbt"));
			q.put("content", req.p("ywnr"));
			q.put("industry", req.p("ywhyly"));
			q.put("fileNames", names);
			q.put("asktime", now());
			s.store.insert("online", q);
			return "1";
		});
		s.route("appStatic/online/chulOnlineData", req -> {
			Map<String, String> q = s.store.find("online", "id", req.p("ID"));
			if (q == null || req.p("reply").isEmpty()) {
				return "0";
			}
			q.put("reply", req.p("reply"));
			q.put("replyUserCode", req.p("userCode"));
			q.put("rplytime", now());
			Map<String, String> r = new LinkedHashMap<String, String>();
			r.put("onlineId", q.get("id"));
			r.put("userCode", req.p("userCode"));
			r.put("reply", req.p("reply"));
			r.put("time", q.get("rplytime"));
			s.store.insert("onlineReplies", r);
			return "1";
		});
		final BackendServer.Route cases = s.route("appStatic/caseReport/getOperation");
		s.route("appStatic/caseReport/getOperation", req -> {
			Map<String, String> q = s.store.find("online", "id", req.p("caseId"));
			if (q == null) {
				return cases == null ? BackendServer.des(BackendServer.reply(false, "没有找到该记录")) : cases.handle(req);
			}
			List<Map<String, String>> steps = new ArrayList<Map<String, String>>();
			steps.add(step("提问", name(s, q.get("userCode")), q.get("asktime"), q.get("content")));
			for (Map<String, String> r : s.store.where("onlineReplies", "onlineId", q.get("id"))) {
				steps.add(step("回复", name(s, r.get("userCode")), r.get("time"), r.get("reply")));
			}
			return BackendServer.des(BackendServer.page(steps, req));
		});
	}

	/** a question as the list and the detail screens read it */
	private static Map<String, String> row(BackendServer s, Map<String, String> q) {
		Map<String, String> dept = s.store.find("depts", "id", q.get("org"));
		String reply = q.get("reply") == null ? "" : q.get("reply");
		String pics = "";
		for (String name : q.get("fileNames").split(";")) {
			pics += name.isEmpty() ? "" : (pics.isEmpty() ? "" : ";") + "upload/img/" + name;
		}
		Map<String, String> r = new LinkedHashMap<String, String>();
		r.put("id", q.get("id"));
		r.put("title", q.get("title"));
		r.put("content", q.get("content"));
		r.put("industry", q.get("industry"));
		r.put("org", q.get("org"));
		r.put("orgid", dept == null ? "" : dept.get("name"));
		r.put("askuser", name(s, q.get("userCode")));
		r.put("asktime", q.get("asktime"));
		r.put("reply", reply);
		r.put("replyuser", name(s, q.get("replyUserCode")));
		r.put("rplytime", q.get("rplytime") == null ? "" : q.get("rplytime"));
		r.put("picShort", pics.split(";")[0]);
		r.put("disposepic", pics);
		r.put("tag", reply.isEmpty() ? "0" : "1");
		return r;
	}

	private static Map<String, String> step(String node, String who, String time, String text) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("caseNodeName", node);
		m.put("processorName", who);
		m.put("signTime", time);
		m.put("extraContent", text);
		return m;
	}

	private static String name(BackendServer s, String userCode) {
		Map<String, String> u = s.store.user(userCode);
		return u == null ? "" : u.get("realName");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
