/*
 * Backend stand-in: the settings screen's calls, changing the password once the old one matches (appStatic/mobileuser/modifyPassword)
 * and the update check (appStatic/mobilelogin/update: "<versionCode>/<file>" of the newest row of the
 * versions table; the package itself is served at update/<file>).
 */
package backend;

import java.util.Map;

public class SettingsApi {

	public static void register(final BackendServer s) {
		s.route("appStatic/mobileuser/modifyPassword", req -> {
			Map<String, String> user = s.store.user(req.p("userCode"));
			if (user == null || !req.p("appToken").equals(user.get("appToken")) || req.p("password").isEmpty()) {
				return BackendServer.json(BackendServer.reply(false, "用户信息有误，请重新登录！"));
			}
			if (!user.get("password").equals(req.p("oldPassword"))) {
				return BackendServer.json(BackendServer.reply(false, "旧密码输入错误！"));
			}
			user.put("password", req.p("password"));
			return BackendServer.json(BackendServer.reply(true, "密码修改成功"));
		});
		s.route("appStatic/mobilelogin/update", req -> {
			Map<String, String> newest = null;
			for (Map<String, String> v : s.store.rows("versions")) {
				if (newest == null || Double.parseDouble(v.get("versionCode")) > Double.parseDouble(newest.get("versionCode"))) {
					newest = v;
				}
			}
			return newest == null ? "" : newest.get("versionCode") + "/" + newest.get("file");
		});
	}
}
