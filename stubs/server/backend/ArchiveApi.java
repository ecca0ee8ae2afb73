/*
 * Backend stand-in: the archives of the app's 档案 menu (replaces the real server's paths):
 * situation bulletins (appStatic/informmobile/getInformData, table informs), laws
 * (appStatic/lawmobile/getLawData, readLaw; table laws, attachments served at upload/uploaddoc/<fileName>)
 * and accident reports (appStatic/leaderIllegalSearchMobile/getAccidentReportList, table accidents).
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ArchiveApi {

	public static void register(final BackendServer s) {
		s.route("appStatic/informmobile/getInformData", req -> BackendServer.des(BackendServer.page(informs(s), req)));
		s.route("appStatic/lawmobile/getLawData", req -> BackendServer.des(BackendServer.page(laws(s, req.p("userCode")), req)));
		s.route("appStatic/lawmobile/readLaw", req -> {
			Map<String, String> law = s.store.find("laws", "id", req.p("lawId"));
			return law == null ? "<html><body>没有找到该法规</body></html>" : law.get("html");
		});
		s.route("appStatic/leaderIllegalSearchMobile/getAccidentReportList",
				req -> BackendServer.des(BackendServer.pageOrAll(accidents(s, req), req)));
	}

	/** bulletins, newest first, with the thumbnail (picShort) and the photo strip (disposepic) as paths under the server */
	private static List<Map<String, String>> informs(BackendServer s) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> i : s.store.rows("informs")) {
			Map<String, String> r = new LinkedHashMap<String, String>(i);
			r.put("orgName", name(s, i.get("orgId")));
			String pics = "";
			for (String p : i.get("photos").split(";")) {
				if (!p.isEmpty()) {
					pics += (pics.isEmpty() ? "" : ";") + "upload/img/" + p;
				}
			}
			r.put("picShort", pics.isEmpty() ? "" : pics.split(";")[0]);
			r.put("disposepic", pics);
			rows.add(r);
		}
		newestFirst(rows, "addtime");
		return rows;
	}

	/** laws, newest first, isView "Y"/"N" from the user's read marks */
	private static List<Map<String, String>> laws(BackendServer s, String userCode) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> l : s.store.rows("laws")) {
			Map<String, String> r = new LinkedHashMap<String, String>(l);
			r.remove("html");
			r.put("isView", s.store.isRead("flfg", l.get("id"), userCode) ? "Y" : "N");
			rows.add(r);
		}
		newestFirst(rows, "creatDate");
		return rows;
	}

	/** accident reports in the chosen village, town or district (the most specific one chosen), within the user's orgs */
	private static List<Map<String, String>> accidents(BackendServer s, BackendServer.Req req) {
		String user = req.p("userCode");
		Set<String> orgs = s.store.scope(user);
		String chosen = !req.p("cz").isEmpty() ? req.p("cz") : !req.p("xz").isEmpty() ? req.p("xz") : req.p("qzf");
		if (!chosen.isEmpty()) {
			orgs.retainAll(s.store.orgsUnder(chosen));
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> a : s.store.rows("accidents")) {
			if (!orgs.contains(a.get("orgId"))) {
				continue;
			}
			Map<String, String> r = new LinkedHashMap<String, String>(a);
			r.put("ID", a.get("id"));
			r.put("is_weifa", "否");
			for (String tag : new String[] { "punishTag", "timelyTag", "solveTag" }) {
				r.put(tag, ReportedApi.tag(a.get(tag)));
			}
			r.put("isView", s.store.isRead("sgbg", a.get("id"), user) ? "Y" : "N");
			r.put("picShort", a.get("fileNames").isEmpty() ? "" : "upload/img/" + a.get("fileNames").split(";")[0]);
			r.put("fristillegalid", a.get("categoryId"));
			Map<String, String> cat = s.store.find("categories", "id", a.get("categoryId"));
			r.put("fristillegalname", cat == null ? "" : cat.get("name"));
			List<Map<String, String>> second = new ArrayList<Map<String, String>>();
			String illname = "";
			for (String b : a.get("behaviourIds").split(",")) {
				Map<String, String> beh = s.store.find("behaviours", "id", b);
				if (beh != null) {
					Map<String, String> dept = s.store.find("depts", "id", beh.get("deptId"));
					Map<String, String> o = new LinkedHashMap<String, String>();
					o.put("name", beh.get("name"));
					o.put("deptName", dept == null ? "" : dept.get("name"));
					o.put("tel", beh.get("tel"));
					o.put("deal", a.get("chuli"));
					o.put("dealTime", a.get("dealTime"));
					second.add(o);
					illname += (illname.isEmpty() ? "" : ",") + beh.get("name");
				}
			}
			r.put("illname", illname);
			r.put("illegalid", a.get("behaviourIds"));
			r.put("secondIllegalBehaviorList", BackendServer.json(second));
			rows.add(r);
		}
		newestFirst(rows, "addTime");
		return rows;
	}

	static String name(BackendServer s, String orgId) {
		Map<String, String> org = s.store.find("orgs", "id", orgId);
		if (org == null) {
			org = s.store.find("depts", "id", orgId);
		}
		return org == null ? "" : org.get("name");
	}

	private static void newestFirst(List<Map<String, String>> rows, final String key) {
		Collections.sort(rows, (a, b) -> String.valueOf(b.get(key)).compareTo(String.valueOf(a.get(key))));
	}
}
