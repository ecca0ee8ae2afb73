/*
 * Backend stand-in: a grid member's reported lists by evaluation state and their withdrawal, and the
 * leaders' search over the reports (appStatic/leaderIllegalSearchMobile/getReportedList, withdrawn,
 * getHYLY, getIllegalList). Reads the reports table (see the seed) and the seed table hyly
 * (线索来源 {id, name}; a report's field hyly names its source).
 */
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReportedApi {

	private static final String P = "appStatic/leaderIllegalSearchMobile/";

	public static void register(final BackendServer s) {
		s.route(P + "getReportedList", req -> {
			String type = req.p("type");
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> r : sorted(s.store.where("reports", "userCode", req.p("userCode")))) {
				if ("0".equals(r.get("is_weifa")) && !"1".equals(r.get("withdrawn"))
						&& ("YTH".equals(type) ? "YTH".equals(r.get("state"))
								: type.equals(r.get("pg")) && !"YTH".equals(r.get("state")))) {
					rows.add(row(s, r, "1".equals(r.get("isView"))));
				}
			}
			return BackendServer.des(BackendServer.page(rows, req));
		});
		s.route(P + "withdrawn", req -> {
			Map<String, String> r = s.store.find("reports", "id", req.p("ID"));
			if (r == null || !req.p("userCode").equals(r.get("userCode")) || "1".equals(r.get("withdrawn"))) {
				return "0";
			}
			r.put("withdrawn", "1");
			return "1";
		});
		s.route(P + "getHYLY", req -> {
			List<Map<String, String>> options = new ArrayList<Map<String, String>>();
			for (Map<String, String> h : s.store.rows("hyly")) {
				Map<String, String> o = new LinkedHashMap<String, String>();
				o.put("typeId", h.get("id"));
				o.put("typeName", h.get("name"));
				options.add(o);
			}
			Map<String, Object> m = BackendServer.reply(true, "");
			Map<String, Object> select = new LinkedHashMap<String, Object>();
			select.put("hyly", options);
			m.put("selectData", select);
			return BackendServer.des(m);
		});
		s.route(P + "getIllegalList", req -> {
			String user = req.p("userCode");
			Map<String, String> u = s.store.user(user);
			String dept = u != null && s.store.find("depts", "id", u.get("orgId")) != null ? u.get("orgId") : null;
			Set<String> orgs = s.store.scope(user);
			String org = !req.p("cz").isEmpty() ? req.p("cz") : !req.p("xz").isEmpty() ? req.p("xz") : req.p("qzf");
			Set<String> chosen = org.isEmpty() ? orgs : s.store.orgsUnder(org);
			String[] states = { "WCL", "YCL", "YTH" };
			int clzt = req.num("clzt", -1);
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> r : sorted(s.store.rows("reports"))) {
				String day = r.get("addTime").substring(0, 10);
				if (orgs.contains(r.get("orgId")) && chosen.contains(r.get("orgId")) && !"1".equals(r.get("withdrawn"))
						&& (dept == null || ("," + r.get("deptIds") + ",").contains("," + dept + ","))
						&& (req.p("iswf").isEmpty() || req.p("iswf").equals(r.get("is_weifa")))
						&& (req.p("hyly").isEmpty() || req.p("hyly").equals(r.get("hyly")))
						&& (clzt < 0 || clzt > 2 || states[clzt].equals(r.get("state")))
						// 已查处 "1": the department dealt with it as punishable
						&& (req.p("iscc").isEmpty() || req.p("iscc").equals("1".equals(r.get("punishTag")) ? "1" : "0"))
						// 初查反馈 "0" 是 / "1" 否: the department wrote back what it did or why it returned it
						&& (req.p("isJscc").isEmpty() || req.p("isJscc").equals(empty(r.get("chuli")) ? "1" : "0"))
						&& (req.p("start").isEmpty() || day.compareTo(req.p("start")) >= 0)
						&& (req.p("end").isEmpty() || day.compareTo(req.p("end")) <= 0)) {
					rows.add(row(s, r, s.store.isRead("ffwg", r.get("id"), user)));
				}
			}
			return BackendServer.des(BackendServer.pageOrAll(rows, req));
		});
	}

	private static List<Map<String, String>> sorted(List<Map<String, String>> rows) {
		rows.sort(Comparator.comparing((Map<String, String> r) -> r.get("addTime")).reversed());
		return rows;
	}

	private static boolean empty(String v) {
		return v == null || v.isEmpty();
	}

	/** a report in the keys the lists, their adapters and the details read */
	private static Map<String, String> row(BackendServer s, Map<String, String> r, boolean read) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		Map<String, String> user = s.store.user(r.get("userCode"));
		Map<String, String> cat = s.store.find("categories", "id", r.get("categoryId"));
		String files = empty(r.get("fileNames")) ? "" : r.get("fileNames");
		String state = r.get("state");
		m.put("ID", r.get("id"));
		m.put("illegalid", r.get("id"));
		m.put("problem", r.get("problem"));
		m.put("longitude", r.get("longitude"));
		m.put("latitude", r.get("latitude"));
		m.put("is_weifa", "0".equals(r.get("is_weifa")) ? "是" : "否");
		m.put("state", "YCL".equals(state) ? "已处理" : "YTH".equals(state) ? "已退回" : "WCL".equals(state) ? "未处理" : "");
		m.put("statetag", m.get("state"));
		m.put("user", user == null ? "" : user.get("realName"));
		m.put("tel", user == null ? "" : user.get("tel"));
		m.put("addTime", r.get("addTime"));
		m.put("addtime", r.get("addTime"));
		m.put("fristillegalid", cat == null ? "" : cat.get("id"));
		m.put("fristillegalname", cat == null ? "" : cat.get("name"));
		m.put("illname", m.get("fristillegalname"));
		m.put("fileNames", files.replace(",", ";"));
		m.put("picShort", files.isEmpty() ? "" : "upload/img/" + files.split(",")[0]);
		m.put("chuli", "YCL".equals(state) ? "Y" : "N");
		m.put("punishTag", tag(r.get("punishTag")));
		m.put("solveTag", tag(r.get("solveTag")));
		m.put("timelyTag", tag(r.get("timelyTag")));
		m.put("isView", read ? "Y" : "N");
		List<Map<String, String>> second = new ArrayList<Map<String, String>>();
		for (String b : empty(r.get("behaviourIds")) ? new String[0] : r.get("behaviourIds").split(",")) {
			Map<String, String> beh = s.store.find("behaviours", "id", b);
			if (beh != null) {
				Map<String, String> dept = s.store.find("depts", "id", beh.get("deptId"));
				Map<String, String> j = new LinkedHashMap<String, String>();
				j.put("name", beh.get("name"));
				j.put("deptName", dept == null ? "" : dept.get("name"));
				j.put("tel", beh.get("tel"));
				j.put("deal", value(r.get("chuli")));
				j.put("dealTime", value(r.get("dealTime")));
				second.add(j);
			}
		}
		m.put("secondIllegalBehaviorList", BackendServer.json(second));
		return m;
	}

	static String tag(String v) {
		return "1".equals(v) ? "是" : "0".equals(v) ? "否" : "";
	}

	private static String value(String v) {
		return v == null ? "" : v;
	}
}
