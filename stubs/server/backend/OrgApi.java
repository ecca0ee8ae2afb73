/*
 * Backend stand-in: the org cascade 区站服 → 乡镇 → 村居 that the search screens fill their spinners from
 * (appStatic/leaderIllegalSearchMobile/getQZF, getXZ, getCZ), as "selectData" lists of {typeId, typeName}.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrgApi {

	public static void register(final BackendServer s) {
		s.route("appStatic/leaderIllegalSearchMobile/getQZF", req -> select(s, req, "qzf", null));
		s.route("appStatic/leaderIllegalSearchMobile/getXZ", req -> select(s, req, "xz", req.p("countyId")));
		s.route("appStatic/leaderIllegalSearchMobile/getCZ",
				req -> select(s, req, "cz", req.p("townId").isEmpty() ? req.p("orgId") : req.p("townId")));
	}

	/** the user's orgs of that type (those above the user's own org too), under the chosen parent when one is given */
	private static String select(BackendServer s, BackendServer.Req req, String type, String parent) {
		Set<String> scope = s.store.scope(req.p("userCode"));
		Map<String, String> user = s.store.user(req.p("userCode"));
		for (Map<String, String> org = user == null ? null : s.store.find("orgs", "id", user.get("orgId")); org != null;
				org = s.store.find("orgs", "id", org.get("parentId"))) {
			scope.add(org.get("id"));
		}
		Set<String> under = parent == null || parent.isEmpty() ? scope : s.store.orgsUnder(parent);
		List<Map<String, String>> options = new ArrayList<Map<String, String>>();
		for (Map<String, String> org : s.store.where("orgs", "type", type)) {
			if (under.contains(org.get("id")) && scope.contains(org.get("id"))) {
				Map<String, String> o = new LinkedHashMap<String, String>();
				o.put("typeId", org.get("id"));
				o.put("typeName", org.get("name"));
				options.add(o);
			}
		}
		Map<String, Object> m = BackendServer.reply(true, "");
		Map<String, Object> select = new LinkedHashMap<String, Object>();
		select.put(type, options);
		m.put("selectData", select);
		return BackendServer.des(m);
	}
}
