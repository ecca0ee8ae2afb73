/*
 * Backend stand-in: login and device binding (appStatic/mobilelogin/*).
 */
package backend;

import java.util.Map;
import java.util.UUID;

public class LoginApi {

	public static void register(final BackendServer s) {
		s.route("appStatic/mobilelogin/login", req -> {
			Map<String, String> user = s.store.find("users", "loginName", req.dp("userName"));
			if (user == null || !user.get("password").equals(req.dp("password"))) {
				return BackendServer.des(BackendServer.reply(false, "用户名或密码错误！"));
			}
			user.put("appToken", UUID.randomUUID().toString());
			Map<String, Object> m = BackendServer.reply(true, "登录成功");
			for (String key : new String[] { "userCode", "loginName", "realName", "dpCode", "appToken", "imei",
					"roleStr", "orgId", "orgType", "photo" }) {
				m.put(key, user.get(key));
			}
			m.put("isaj", Boolean.parseBoolean(user.get("isaj")));
			return BackendServer.des(m);
		});
		s.route("appStatic/mobilelogin/updateImei", req -> {
			Map<String, String> user = s.store.user(req.dp("userCode"));
			if (user == null || !req.dp("appToken").equals(user.get("appToken"))) {
				return BackendServer.des(BackendServer.reply(false, "用户信息有误，请重新登录！"));
			}
			user.put("imei", req.dp("imei"));
			return BackendServer.des(BackendServer.reply(true, "手机信息已提交，请联系管理员审核。"));
		});
	}
}
