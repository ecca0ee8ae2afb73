/*
 * Backend stand-in: department handling and the case lists (appStatic/dailywork/getWCLList, getYCLData,
 * getYTHData, saveDeal, getYSBData, getWCLData; appStatic/caseReport/getOperation), computed from the
 * "reports" table. Replaces the real server's paths of the same names.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeptApi {

	/** an unhandled report older than this many days is overdue (超期) */
	static final int OVERDUE_DAYS = 7;
	private static final String NO_USER = "用户信息有误，请重新登录！";

	public static void register(final BackendServer s) {
		s.route("appStatic/dailywork/getWCLList", req -> deptList(s, req, "WCL"));
		s.route("appStatic/dailywork/getYCLData", req -> deptList(s, req, "YCL"));
		s.route("appStatic/dailywork/getYTHData", req -> deptList(s, req, "YTH"));
		s.route("appStatic/dailywork/getYSBData", req -> caseList(s, req, null));
		s.route("appStatic/dailywork/getWCLData", req -> caseList(s, req, "WCL"));
		s.route("appStatic/dailywork/saveDeal", req -> {
			Map<String, String> user = user(s, req);
			if (user == null) {
				return NO_USER;
			}
			Map<String, String> r = s.store.find("reports", "id", req.p("ID"));
			if (r == null || !"WCL".equals(r.get("state")) || !ids(r.get("deptIds")).contains(user.get("orgId"))) {
				return "该事件不在本部门未处理列表中";
			}
			r.put("state", "YCL");
			r.put("pg", "YPG");
			r.put("chuli", req.p("deal"));
			r.put("punishTag", req.p("punishTag"));
			r.put("solveTag", req.p("solveTag"));
			r.put("timelyTag", req.p("timelyTag"));
			r.put("dealUser", user.get("userCode"));
			r.put("dealTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			return "1";
		});
		s.route("appStatic/caseReport/getOperation", req -> {
			if (user(s, req) == null) {
				return BackendServer.des(BackendServer.reply(false, NO_USER));
			}
			if (req.p("caseId").isEmpty()) {// 短信界面打开时不带事件
				return BackendServer.des(BackendServer.page(new ArrayList<Map<String, String>>(), req));
			}
			Map<String, String> r = s.store.find("reports", "id", req.p("caseId"));
			if (r == null) {
				return BackendServer.des(BackendServer.reply(false, "事件不存在"));
			}
			List<Map<String, String>> steps = new ArrayList<Map<String, String>>();
			steps.add(step("上报", name(s, r.get("userCode")), r.get("addTime"), r.get("problem")));
			if ("YTH".equals(r.get("state"))) {
				steps.add(step("退回", name(s, r.get("dealUser")), r.get("dealTime"), r.get("chuli")));
			} else if ("YCL".equals(r.get("state"))) {
				steps.add(step("处理", name(s, r.get("dealUser")), r.get("dealTime"), r.get("chuli")));
			}
			return BackendServer.des(BackendServer.page(steps, req));
		});
	}

	/** the user the request names, when its token is the one given at login */
	private static Map<String, String> user(BackendServer s, BackendServer.Req req) {
		Map<String, String> user = s.store.user(req.p("userCode"));
		return user != null && req.p("appToken").equals(user.get("appToken")) ? user : null;
	}

	/** the violations sent to the user's department in that state, newest first */
	private static String deptList(BackendServer s, BackendServer.Req req, String state) {
		Map<String, String> user = user(s, req);
		if (user == null) {
			return BackendServer.des(BackendServer.reply(false, NO_USER));
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : reports(s)) {
			if (state.equals(r.get("state")) && ids(r.get("deptIds")).contains(user.get("orgId"))) {
				rows.add(row(s, r));
			}
		}
		return BackendServer.des(BackendServer.page(rows, req));
	}

	/** 已上报 (state null) / 未处理: a department's reports, a grid member's own, a leader's within the orgs seen */
	private static String caseList(BackendServer s, BackendServer.Req req, String state) {
		Map<String, String> user = user(s, req);
		if (user == null) {
			return BackendServer.des(BackendServer.reply(false, NO_USER));
		}
		boolean dept = s.store.find("depts", "id", user.get("orgId")) != null;
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : reports(s)) {
			boolean mine = dept ? ids(r.get("deptIds")).contains(user.get("orgId"))
					: "cjwgy".equals(user.get("roleStr")) ? user.get("userCode").equals(r.get("userCode"))
							: s.store.scope(user.get("userCode")).contains(r.get("orgId"));
			if (mine && (state == null || state.equals(r.get("state")))) {
				rows.add(row(s, r));
			}
		}
		return BackendServer.des(BackendServer.page(rows, req));
	}

	/** the violations not withdrawn, newest first */
	private static List<Map<String, String>> reports(BackendServer s) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : s.store.where("reports", "is_weifa", "0")) {
			if (!"1".equals(r.get("withdrawn"))) {
				list.add(r);
			}
		}
		list.sort((a, b) -> b.get("addTime").compareTo(a.get("addTime")));
		return list;
	}

	/** a report under the keys the lists, their adapters and the detail screens read */
	static Map<String, String> row(BackendServer s, Map<String, String> r) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		Map<String, String> reporter = s.store.user(r.get("userCode"));
		Map<String, String> category = s.store.find("categories", "id", r.get("categoryId"));
		String state = r.get("state");
		String stateName = "YCL".equals(state) ? "已处理" : "YTH".equals(state) ? "已退回" : "未处理";
		String files = r.get("fileNames") == null ? "" : r.get("fileNames");
		m.put("ID", r.get("id"));
		m.put("problem", r.get("problem"));
		m.put("longitude", r.get("longitude"));
		m.put("latitude", r.get("latitude"));
		m.put("is_weifa", "0".equals(r.get("is_weifa")) ? "是" : "否");
		m.put("statetag", stateName);
		m.put("state", stateName);
		m.put("nodename", stateName);
		m.put("addreport", reporter == null ? "" : reporter.get("realName"));
		m.put("addtime", r.get("addTime"));
		m.put("tel", reporter == null ? "" : reporter.get("tel"));
		m.put("fileNames", files.replace(',', ';'));
		m.put("picShort", files.isEmpty() ? "nullimg" : "upload/img/" + files.split(",")[0]);
		m.put("fristillegalid", r.get("categoryId"));
		m.put("fristillegalname", category == null ? "" : category.get("name"));
		m.put("illname", m.get("fristillegalname"));
		List<Map<String, String>> behaviours = new ArrayList<Map<String, String>>();
		for (String id : ids(r.get("behaviourIds"))) {
			Map<String, String> b = s.store.find("behaviours", "id", id);
			if (b != null) {
				Map<String, String> dept = s.store.find("depts", "id", b.get("deptId"));
				Map<String, String> item = new LinkedHashMap<String, String>();
				item.put("name", b.get("name"));
				item.put("deptName", dept == null ? "" : dept.get("name"));
				item.put("tel", b.get("tel"));
				item.put("deal", "WCL".equals(state) || r.get("chuli") == null ? "" : r.get("chuli"));
				item.put("dealTime", r.get("dealTime") == null ? "" : r.get("dealTime"));
				behaviours.add(item);
			}
		}
		m.put("secondIllegalBehaviorList", BackendServer.json(behaviours));
		m.put("isBack", "YTH".equals(state) ? "1" : "0");
		m.put("isOvertime", "0".equals(r.get("timelyTag")) || "WCL".equals(state) && overdue(r.get("addTime")) ? "1" : "0");
		m.put("isSupervise", "1".equals(r.get("isSupervise")) ? "1" : "0");
		m.put("isView", "1".equals(r.get("isView")) ? "Y" : "N");
		return m;
	}

	private static boolean overdue(String addTime) {
		try {
			Date added = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(addTime);
			return System.currentTimeMillis() - added.getTime() > OVERDUE_DAYS * 24L * 3600 * 1000;
		} catch (Exception e) {
			return false;
		}
	}

	private static List<String> ids(String joined) {
		return joined == null || joined.isEmpty() ? new ArrayList<String>() : Arrays.asList(joined.split(","));
	}

	private static String name(BackendServer s, String userCode) {
		Map<String, String> u = userCode == null ? null : s.store.user(userCode);
		return u == null ? "" : u.get("realName");
	}

	private static Map<String, String> step(String node, String processor, String time, String content) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("caseNodeName", node);
		m.put("processorName", processor);
		m.put("signTime", time == null ? "" : time);
		m.put("extraContent", content == null ? "" : content);
		return m;
	}
}
