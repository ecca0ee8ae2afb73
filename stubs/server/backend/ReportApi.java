/*
 * Backend stand-in: reporting (appStatic/illegalmanage/*): the categories and behaviours a grid member
 * picks from, and saveIllegal, which stores a report (a violation with its photos, or the daily "nothing found").
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReportApi {

	public static void register(final BackendServer s) {
		s.route("appStatic/illegalmanage/getFirstIllegalBehaviorList", req -> BackendServer.des(BackendServer.data(
				pick(s.store.rows("categories"), "id", "name"))));
		// a bare JSON array, which the caller decrypts and reads with new JSONArray(...)
		s.route("appStatic/illegalmanage/getSecondIllegalBehaviorList", req -> BackendServer.des(
				pick(s.store.where("behaviours", "parentId", req.p("parentId")), "id", "num", "name", "tel")));
		s.route("appStatic/illegalmanage/saveIllegal", req -> {
			Map<String, String> user = s.store.user(req.p("userCode"));
			if (user == null || !req.p("appToken").equals(user.get("appToken"))) {
				return "0";
			}
			boolean weifa = "0".equals(req.p("is_weifa"));
			Set<String> behaviours = new LinkedHashSet<String>();
			Set<String> depts = new LinkedHashSet<String>();
			for (String id : weifa ? req.p("illegalBehaviorId").split(";") : new String[0]) {
				Map<String, String> b = s.store.find("behaviours", "id", id);
				if (b != null) {
					behaviours.add(id);
					depts.add(b.get("deptId"));
				}
			}
			if (weifa && behaviours.isEmpty()) {
				return "0";
			}
			List<String> names = new ArrayList<String>();
			for (BackendServer.Upload f : req.files) {
				// served at upload/img/<name>, which the lists also give as picShort
				s.store.putFile("upload/img/" + f.fileName, f.bytes);
				names.add(f.fileName);
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("userCode", user.get("userCode"));
			row.put("orgId", user.get("orgId"));
			row.put("addTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			row.put("is_weifa", weifa ? "0" : "1");
			row.put("problem", req.p("problem"));
			row.put("hyly", s.store.find("hyly", "name", "网格员巡查").get("id"));
			row.put("longitude", req.p("longitude"));
			row.put("latitude", req.p("latitude"));
			row.put("behaviourIds", String.join(",", behaviours));
			row.put("categoryId", weifa ? req.p("parentId") : "");
			row.put("deptIds", String.join(",", depts));
			row.put("fileNames", String.join(",", names));
			row.put("state", weifa ? "WCL" : "");
			row.put("pg", weifa ? "WPG" : "");
			row.put("isView", weifa ? "0" : "1");
			s.store.insert("reports", row);
			return "1";
		});
	}

	private static List<Map<String, String>> pick(List<Map<String, String>> rows, String... keys) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows) {
			Map<String, String> m = new LinkedHashMap<String, String>();
			for (String k : keys) {
				m.put(k, row.get(k));
			}
			out.add(m);
		}
		return out;
	}
}
