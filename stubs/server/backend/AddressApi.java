/*
 * Backend stand-in: the address book (replaces the real server's appStatic/addressmobile/*):
 * getBM (the departments as spinner options), getLawData (people found by org, department, name and mobile)
 * and getXTGLZ (the coordination group of the chosen district). People: the app's users and the
 * seed table address {id, loginName, name, sex, mobile, phone, orgId, deptId, xtglz "1"/"0"}.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddressApi {

	public static void register(final BackendServer s) {
		s.route("appStatic/addressmobile/getBM", req -> {
			List<Map<String, String>> options = new ArrayList<Map<String, String>>();
			for (Map<String, String> d : s.store.rows("depts")) {
				Map<String, String> o = new LinkedHashMap<String, String>();
				o.put("typeId", d.get("id"));
				o.put("typeName", d.get("name"));
				options.add(o);
			}
			Map<String, Object> m = BackendServer.reply(true, "");
			Map<String, Object> select = new LinkedHashMap<String, Object>();
			select.put("bm", options);
			m.put("selectData", select);
			return BackendServer.des(m);
		});
		s.route("appStatic/addressmobile/getLawData", req -> BackendServer.des(BackendServer.page(find(s, req, false), req)));
		s.route("appStatic/addressmobile/getXTGLZ", req -> BackendServer.des(BackendServer.page(find(s, req, true), req)));
	}

	/** the people the user may see (orgs of the user's own chain, and every department) that match what was chosen and typed */
	private static List<Map<String, String>> find(BackendServer s, BackendServer.Req req, boolean xtglz) {
		Set<String> visible = s.store.scope(req.p("userCode"));
		Map<String, String> user = s.store.user(req.p("userCode"));
		for (Map<String, String> org = user == null ? null : s.store.find("orgs", "id", user.get("orgId")); org != null;
				org = s.store.find("orgs", "id", org.get("parentId"))) {
			visible.add(org.get("id"));
		}
		String chosen = xtglz ? req.p("qzf") : !req.p("cz").isEmpty() ? req.p("cz") : !req.p("xz").isEmpty() ? req.p("xz") : req.p("qzf");
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : people(s)) {
			boolean inOrg = p.get("orgId").isEmpty() || visible.contains(p.get("orgId"));
			if (inOrg && (chosen.isEmpty() || s.store.orgsUnder(chosen).contains(p.get("orgId")))
					&& (xtglz ? "1".equals(p.get("xtglz"))
							: (req.p("bm").isEmpty() || req.p("bm").equals(p.get("deptId")))
									&& p.get("name").contains(req.p("mc")) && p.get("mobile").contains(req.p("sj")))) {
				p.put("orgName", ArchiveApi.name(s, p.get("orgId").isEmpty() ? p.get("deptId") : p.get("orgId")));
				found.add(p);
			}
		}
		return found;
	}

	private static List<Map<String, String>> people(BackendServer s) {
		List<Map<String, String>> people = new ArrayList<Map<String, String>>();
		for (Map<String, String> u : s.store.rows("users")) {
			Map<String, String> p = new LinkedHashMap<String, String>();
			boolean dept = s.store.find("depts", "id", u.get("orgId")) != null;
			p.put("id", u.get("userCode"));
			p.put("loginName", u.get("loginName"));
			p.put("name", u.get("realName"));
			p.put("sex", u.containsKey("sex") ? u.get("sex") : "");
			p.put("mobile", u.get("tel"));
			p.put("phone", u.containsKey("phone") ? u.get("phone") : "");
			p.put("orgId", dept ? "" : u.get("orgId"));
			p.put("deptId", dept ? u.get("orgId") : "");
			p.put("xtglz", "0");
			people.add(p);
		}
		for (Map<String, String> a : s.store.rows("address")) {
			people.add(new LinkedHashMap<String, String>(a));
		}
		return people;
	}
}
