/*
 * Backend stand-in: the unread counts behind the main menu's and the screens' badges
 * (appStatic/dailywork/getData, getCzNum, getFlfgNum), the read marks the app sends (appStatic/readMark/*)
 * and the positions GPSuploadThread sends (appStatic/gps/upload).
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MainApi {

	public static void register(final BackendServer s) {
		s.route("appStatic/dailywork/getData", req -> counts(s, req.p("userCode")));
		s.route("appStatic/dailywork/getCzNum", req -> counts(s, req.p("userCode")));
		s.route("appStatic/dailywork/getFlfgNum", req -> counts(s, req.p("userCode")));
		s.route("appStatic/readMark/readYth", req -> {
			Map<String, String> r = s.store.find("reports", "id", req.p("id"));
			if (r != null && req.p("userCode").equals(r.get("userCode"))) {
				r.put("isView", "1");
			}
			return BackendServer.json(BackendServer.reply(true, ""));
		});
		for (final String kind : new String[] { "Flfg", "Sgbg", "Ffwg" }) {
			s.route("appStatic/readMark/read" + kind, req -> {
				s.store.markRead(kind.toLowerCase(), req.p("id"), req.p("userCode"));
				return BackendServer.json(BackendServer.reply(true, ""));
			});
		}
		s.route("appStatic/gps/upload", req -> {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("userCode", req.p("userCode"));
			row.put("longitude", req.p("longitude"));
			row.put("latitude", req.p("latitude"));
			row.put("addTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			s.store.insert("positions", row);
			return BackendServer.json(BackendServer.reply(true, ""));
		});
	}

	/**
	 * data[0] of the user's unread counts: informationTaskNums (unread notices), notReadaccidentReportNum (accident
	 * reports in scope not read), notReadDaNum (laws not read), notReadythNum = notReadysbNum (a grid member's
	 * returned reports not yet opened), notReadwpgNum / notReadwxpgNum (a grid member's reports not evaluated /
	 * needing none), notReadwclNum (a department's unhandled reports), notReadffwgNum (a leader's violation
	 * reports not read among those the leaders' search gives: in scope, a department leader's department's),
	 * notReadczNum = yth + wcl + ffwg.
	 */
	static String counts(BackendServer s, String userCode) {
		Map<String, String> user = s.store.user(userCode);
		String role = user == null ? "" : user.get("roleStr");
		String dept = user == null ? "" : user.get("dpCode");
		boolean grid = "cjwgy".equals(role), bm = role.startsWith("bm"), leader = !grid && !"bmfzr".equals(role) && user != null;
		Set<String> scope = s.store.scope(userCode);
		int notices = 0, accidents = 0, laws = 0, yth = 0, wpg = 0, wxpg = 0, wcl = 0, ffwg = 0;
		for (Map<String, String> n : s.store.where("noticeReceivers", "userCode", userCode)) {
			notices += "0".equals(n.get("isView")) ? 1 : 0;
		}
		for (Map<String, String> a : s.store.rows("accidents")) {
			accidents += scope.contains(a.get("orgId")) && !s.store.isRead("sgbg", a.get("id"), userCode) ? 1 : 0;
		}
		for (Map<String, String> l : s.store.rows("laws")) {
			laws += s.store.isRead("flfg", l.get("id"), userCode) ? 0 : 1;
		}
		for (Map<String, String> r : s.store.rows("reports")) {
			if (!"0".equals(r.get("is_weifa")) || "1".equals(r.get("withdrawn"))) {
				continue;
			}
			if (grid && userCode.equals(r.get("userCode"))) {
				yth += "YTH".equals(r.get("state")) && !"1".equals(r.get("isView")) ? 1 : 0;
				boolean returned = "YTH".equals(r.get("state"));
				wpg += "WPG".equals(r.get("pg")) && !returned ? 1 : 0;
				wxpg += "WXPG".equals(r.get("pg")) && !returned ? 1 : 0;
			}
			boolean ofDept = Arrays.asList((r.get("deptIds") == null ? "" : r.get("deptIds")).split(",")).contains(dept);
			if (bm && "WCL".equals(r.get("state")) && ofDept) {
				wcl++;
			}
			if (leader && scope.contains(r.get("orgId")) && (!bm || ofDept)
					&& !s.store.isRead("ffwg", r.get("id"), userCode)) {
				ffwg++;
			}
		}
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("informationTaskNums", "" + notices);
		m.put("notReadaccidentReportNum", "" + accidents);
		m.put("notReadDaNum", "" + laws);
		m.put("notReadczNum", "" + (yth + wcl + ffwg));
		m.put("notReadysbNum", "" + yth);
		m.put("notReadythNum", "" + yth);
		m.put("notReadwpgNum", "" + wpg);
		m.put("notReadwxpgNum", "" + wxpg);
		m.put("notReadwclNum", "" + wcl);
		m.put("notReadffwgNum", "" + ffwg);
		return BackendServer.des(BackendServer.data(Collections.singletonList(m)));
	}
}
