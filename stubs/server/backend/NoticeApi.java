/*
 * Backend stand-in: notices (static/sys/information/*): the user's received notices, a notice's body for the
 * WebView, read marks, the notice types, sending a notice to chosen receivers and the org/people tree to choose
 * them from. Tables: notices {id, name, type, content, remarks, limitedDate, sender, addTime},
 * noticeReceivers {noticeId, userCode, isView "0"/"1"}, infoTypes {value, label}.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NoticeApi {

	public static void register(final BackendServer s) {
		// the user's notices, newest first, paged, with the read / unread counts of all of them
		s.route("static/sys/information/query", req -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			int read = 0;
			for (Map<String, String> r : s.store.where("noticeReceivers", "userCode", req.p("userCode"))) {
				Map<String, String> n = s.store.find("notices", "id", r.get("noticeId"));
				if (n == null) {
					continue;
				}
				Map<String, String> sender = s.store.user(n.get("sender"));
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("id", n.get("id"));
				row.put("informationName", n.get("name"));
				row.put("informationType", n.get("type"));
				Map<String, String> type = s.store.find("infoTypes", "value", n.get("type"));
				row.put("informationTypeStr", type == null ? "" : type.get("label"));
				row.put("informationContent", n.get("content"));
				row.put("limitedDate", n.get("limitedDate"));
				row.put("creatDate", n.get("addTime"));
				row.put("userName", sender == null ? "" : sender.get("realName"));
				row.put("remarks", n.get("remarks"));
				row.put("isView", "1".equals(r.get("isView")) ? "Y" : "N");
				read += "1".equals(r.get("isView")) ? 1 : 0;
				rows.add(row);
			}
			rows.sort((a, b) -> b.get("creatDate").compareTo(a.get("creatDate")));
			Map<String, Object> m = BackendServer.page(rows, req);
			m.put("isRead", read);
			m.put("isNotRead", rows.size() - read);
			return BackendServer.json(m);
		});
		s.route("static/sys/information/getInformationContent", req -> {
			Map<String, String> n = s.store.find("notices", "id", req.p("id"));
			if (n == null) {
				return null;
			}
			String text = n.get("content").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br/>");
			return "<html><head><meta charset=\"UTF-8\"/></head><body>" + text + "</body></html>";
		});
		s.route("static/sys/information/upDateInfoIsView", req -> {
			for (Map<String, String> r : s.store.where("noticeReceivers", "noticeId", req.p("informationId"))) {
				if (req.p("userCode").equals(r.get("userCode"))) {
					r.put("isView", "1");
				}
			}
			return BackendServer.json(BackendServer.reply(true, ""));
		});
		// a bare array of {value, label}
		s.route("static/sys/information/getInfoTypes", req -> BackendServer.json(s.store.rows("infoTypes")));
		s.route("static/sys/information/sendInfo", req -> {
			Map<String, String> n = new LinkedHashMap<String, String>();
			n.put("name", req.p("informationName"));
			n.put("type", req.p("informationType"));
			n.put("content", req.p("informationContent"));
			n.put("remarks", req.p("remarks"));
			n.put("limitedDate", req.p("limitedDate"));
			n.put("sender", req.p("userCode"));
			n.put("addTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			s.store.insert("notices", n);
			for (String code : req.p("selectUserCodes").split(",")) {
				if (s.store.user(code) != null) {
					Map<String, String> r = new LinkedHashMap<String, String>();
					r.put("noticeId", n.get("id"));
					r.put("userCode", code);
					r.put("isView", "0");
					s.store.insert("noticeReceivers", r);
				}
			}
			return "Y";
		});
		// orgs and departments as branches, their people as leaves
		s.route("static/sys/information/getUserTree", req -> {
			List<Map<String, String>> nodes = new ArrayList<Map<String, String>>();
			for (String table : new String[] { "orgs", "depts", "users" }) {
				for (Map<String, String> r : s.store.rows(table)) {
					boolean user = table.equals("users");
					Map<String, String> node = new LinkedHashMap<String, String>();
					node.put("id", user ? r.get("userCode") : r.get("id"));
					node.put("pId", user ? r.get("orgId") : table.equals("orgs") ? r.get("parentId") : "");
					node.put("name", user ? r.get("realName") : r.get("name"));
					node.put("isUser", user ? "1" : "0");
					node.put("userCode", user ? r.get("userCode") : "");
					nodes.add(node);
				}
			}
			return BackendServer.json(nodes);
		});
	}
}
