/*
 * Backend stand-in: the statistics screens' tables (appStatic/<name>/datagrid …), each computed from the stored
 * reports, orgs, categories, departments and users for the user's scope, with the screens' filters.
 * Withdrawn reports count nowhere; a "violation" is is_weifa "0", a daily "nothing found" is is_weifa "1";
 * 正确 = handled (state YCL), 退回 = returned (YTH), 未处理 = unhandled (WCL).
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class StatsApi {

	/** the key of the row total in 地域汇总 */
	static final String TOTAL = "912345678";

	public static void register(final BackendServer s) {
		s.route("appStatic/geographicStatistics/datagrid", req -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			List<Map<String, String>> reports = reports(s, req, req.p("seachDay"), req.p("seachDayEnd"));
			for (Map<String, String> org : orgRows(s, req, req.p("orgid"), false)) {
				Map<String, String> row = orgRow(org);
				List<Map<String, String>> mine = under(s, reports, org);
				for (Map<String, String> c : s.store.rows("categories")) {
					row.put(c.get("id"), n(count(mine, "categoryId", c.get("id"), "is_weifa", "0")));
				}
				row.put(TOTAL, n(count(mine, "is_weifa", "0")));
				rows.add(row);
			}
			return BackendServer.des(BackendServer.data(rows));
		});
		s.route("appStatic/reportCategory/datagrid", req -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			List<Map<String, String>> reports = reports(s, req, req.p("seachDay"), req.p("seachDayEnd"));
			for (Map<String, String> org : orgRows(s, req, req.p("orgid"), false)) {
				Map<String, String> row = orgRow(org);
				List<Map<String, String>> mine = under(s, reports, org);
				int right = count(mine, "state", "YCL"), all = count(mine, "is_weifa", "0");
				row.put("reportRight", n(right));
				row.put("reportBack", n(count(mine, "state", "YTH")));
				row.put("reportAll", n(all));
				row.put("reportBpaAll", n(count(mine, "is_weifa", "1")));
				row.put("all", n(mine.size()));
				row.put("precision", rate(right, all));
				rows.add(row);
			}
			return BackendServer.des(BackendServer.data(rows));
		});
		s.route("appStatic/dailyStatistics/datagrid", req -> {
			String day = day(req.p("seachDay"));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			List<Map<String, String>> reports = reports(s, req, day, day);
			for (Map<String, String> org : orgRows(s, req, req.p("orgId"), true)) {
				Map<String, String> row = orgRow(org);
				List<Map<String, String>> villages = villages(s, req, org.get("id"));
				int reported = 0, count = 0;
				for (Map<String, String> v : villages) {
					int n = under(s, reports, v).size();
					count += n;
					reported += n > 0 ? 1 : 0;
				}
				row.put("yingsb", n(villages.size()));
				row.put("jsb", n(reported));
				row.put("yisb", n(count));
				row.put("wsb", n(villages.size() - reported));
				row.put("sbl", rate(reported, villages.size()));
				rows.add(row);
			}
			return BackendServer.des(BackendServer.data(rows));
		});
		s.route("appStatic/dailyStatistics/ysbdatagrid", req -> {
			String day = day(req.p("seachDay"));
			return BackendServer.des(BackendServer.data(reportRows(s, under(s, reports(s, req, day, day),
					s.store.find("orgs", "id", req.p("orgid"))))));
		});
		s.route("appStatic/dailyStatistics/wsbdatagrid", req -> {
			String day = day(req.p("seachDay"));
			List<Map<String, String>> reports = reports(s, req, day, day);
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> v : villages(s, req, req.p("orgid"))) {
				if (under(s, reports, v).isEmpty()) {
					Map<String, String> row = orgRow(v);
					row.put("orgName", v.get("name"));
					rows.add(row);
				}
			}
			return BackendServer.des(BackendServer.data(rows));
		});
		s.route("appStatic/villageStatistics/datagrid", req -> {
			String month = req.p("seachMonth");
			List<String> days = days(month);
			List<Map<String, String>> reports = reports(s, req, month + "-01", month + "-31");
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			String town = req.p("xzTypeId");
			for (Map<String, String> v : villages(s, req, town.isEmpty() ? null : town)) {
				if (!req.p("czTypeId").isEmpty() && !req.p("czTypeId").equals(v.get("id"))) {
					continue;
				}
				int reported = reportDays(under(s, reports, v)).size();
				Map<String, String> row = orgRow(v);
				row.put("seachMonth", month);
				row.put("sbts", n(reported));
				row.put("wsbts", n(missing(days, under(s, reports, v)).size()));
				row.put("sbl", rate(reported, days.size()));
				rows.add(row);
			}
			return BackendServer.des(BackendServer.page(rows, req));
		});
		s.route("appStatic/villageStatistics/ysbdatagrid", req -> {
			String month = req.p("seachMonth");
			return BackendServer.des(BackendServer.data(reportRows(s, under(s, reports(s, req, month + "-01", month + "-31"),
					s.store.find("orgs", "id", req.p("orgid"))))));
		});
		s.route("appStatic/villageStatistics/wsbdatagrid", req -> {
			String month = req.p("seachMonth");
			List<Map<String, String>> mine = under(s, reports(s, req, month + "-01", month + "-31"),
					s.store.find("orgs", "id", req.p("orgid")));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			if (s.store.scope(req.p("userCode")).contains(req.p("orgid"))) {
				for (String d : missing(days(month), mine)) {
					Map<String, String> row = new LinkedHashMap<String, String>();
					row.put("name", req.p("orgName"));
					row.put("seachDay", d);
					rows.add(row);
				}
			}
			return BackendServer.des(BackendServer.data(rows));
		});
		s.route("appStatic/summaryReport/datagrid", req -> {
			List<Map<String, String>> reports = reports(s, req, req.p("problem"), req.p("deal"));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : s.store.rows("categories")) {
				List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
				for (Map<String, String> r : reports) {
					if ("0".equals(r.get("is_weifa")) && c.get("id").equals(r.get("categoryId"))) {
						mine.add(r);
					}
				}
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("name", c.get("name"));
				row.put("reportAll", n(mine.size()));
				row.put("reportBack", n(count(mine, "state", "YTH")));
				row.put("precision", rate(count(mine, "state", "YCL"), mine.size()));
				rows.add(row);
			}
			return BackendServer.des(BackendServer.data(rows));
		});
		s.route("appStatic/summaryResults/datagrid", req -> {
			List<Map<String, String>> reports = reports(s, req, req.p("problem"), req.p("deal"));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> d : s.store.rows("depts")) {
				List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
				for (Map<String, String> r : reports) {
					if (("," + r.get("deptIds") + ",").contains("," + d.get("id") + ",")) {
						mine.add(r);
					}
				}
				int right = count(mine, "state", "YCL"), back = count(mine, "state", "YTH");
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("name", d.get("name"));
				row.put("reportTotal", n(mine.size()));
				row.put("reportRight", n(right));
				row.put("reportNot", n(count(mine, "state", "WCL")));
				row.put("reportAll", n(right + back));
				row.put("reportBack", n(back));
				rows.add(row);
			}
			return BackendServer.des(BackendServer.data(rows));
		});
		s.route("appStatic/evaluationSummary/datagrid", req -> {
			List<Map<String, String>> reports = reports(s, req, req.p("problem"), req.p("deal"));
			Set<String> scope = s.store.scope(req.p("userCode"));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> u : s.store.where("users", "roleStr", "cjwgy")) {
				if (!scope.contains(u.get("orgId"))) {
					continue;
				}
				List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
				for (Map<String, String> r : reports) {
					if (u.get("userCode").equals(r.get("userCode"))) {
						mine.add(r);
					}
				}
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("name", u.get("realName"));
				row.put("reportRight", n(count(mine, "state", "YCL")));
				row.put("reportNot", n(count(mine, "state", "WCL")));
				row.put("reportBack", n(count(mine, "state", "YTH")));
				row.put("reportAll", n(mine.size()));
				rows.add(row);
			}
			return BackendServer.des(BackendServer.data(rows));
		});
	}

	/** the reports in the user's scope, not withdrawn, made from one day to another ("" leaves that end open) */
	static List<Map<String, String>> reports(BackendServer s, BackendServer.Req req, String from, String to) {
		Set<String> scope = s.store.scope(req.p("userCode"));
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : s.store.rows("reports")) {
			String day = r.get("addTime").substring(0, 10);
			if (scope.contains(r.get("orgId")) && !"1".equals(r.get("withdrawn")) && (from.isEmpty() || day.compareTo(from) >= 0)
					&& (to.isEmpty() || day.compareTo(to) <= 0)) {
				found.add(r);
			}
		}
		return found;
	}

	/**
	 * the orgs a table lists: the children of the chosen org (or of the user's own), a village alone, for the
	 * daily table a town alone too, the top-level orgs for a user outside the tree; only those in the user's scope
	 */
	static List<Map<String, String>> orgRows(BackendServer s, BackendServer.Req req, String orgId, boolean townAlone) {
		Set<String> scope = s.store.scope(req.p("userCode"));
		if (orgId.isEmpty()) {
			Map<String, String> user = s.store.user(req.p("userCode"));
			orgId = user == null || s.store.find("orgs", "id", user.get("orgId")) == null ? "" : user.get("orgId");
		}
		Map<String, String> org = s.store.find("orgs", "id", orgId);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (org != null && ("cz".equals(org.get("type")) || townAlone && "xz".equals(org.get("type")))) {
			rows.add(org);
		} else {
			rows.addAll(s.store.where("orgs", "parentId", orgId));
		}
		rows.removeIf(o -> !scope.contains(o.get("id")));
		return rows;
	}

	/** the villages under the org (all the user sees when none is given) within the user's scope */
	static List<Map<String, String>> villages(BackendServer s, BackendServer.Req req, String orgId) {
		Set<String> scope = s.store.scope(req.p("userCode"));
		Set<String> under = orgId == null ? scope : s.store.orgsUnder(orgId);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> v : s.store.where("orgs", "type", "cz")) {
			if (scope.contains(v.get("id")) && under.contains(v.get("id"))) {
				rows.add(v);
			}
		}
		return rows;
	}

	/** the reports made in the org or below it */
	static List<Map<String, String>> under(BackendServer s, List<Map<String, String>> reports, Map<String, String> org) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		Set<String> ids = org == null ? null : s.store.orgsUnder(org.get("id"));
		for (Map<String, String> r : reports) {
			if (ids != null && ids.contains(r.get("orgId"))) {
				found.add(r);
			}
		}
		return found;
	}

	/** rows of the 已上报 lists: village, reporter, time, 是/否 a violation, the behaviours */
	static List<Map<String, String>> reportRows(BackendServer s, List<Map<String, String>> reports) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		reports.sort((a, b) -> a.get("addTime").compareTo(b.get("addTime")));
		for (Map<String, String> r : reports) {
			Map<String, String> org = s.store.find("orgs", "id", r.get("orgId"));
			Map<String, String> user = s.store.user(r.get("userCode"));
			StringBuilder ill = new StringBuilder();
			for (String b : r.get("behaviourIds").split(",")) {
				Map<String, String> behaviour = s.store.find("behaviours", "id", b);
				if (behaviour != null) {
					ill.append(ill.length() > 0 ? "," : "").append(behaviour.get("name"));
				}
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("addOrgName", org == null ? "" : org.get("name"));
			row.put("addreport", user == null ? "" : user.get("realName"));
			row.put("addtime", r.get("addTime"));
			row.put("is_weifa", "0".equals(r.get("is_weifa")) ? "是" : "否");
			row.put("illname", ill.toString());
			rows.add(row);
		}
		return rows;
	}

	static Map<String, String> orgRow(Map<String, String> org) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("name", org.get("name"));
		row.put("orgid", org.get("id"));
		row.put("businessType", org.get("type"));
		return row;
	}

	/** the day asked for, yesterday when none is */
	static String day(String day) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -1);
		return day.isEmpty() ? new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) : day;
	}

	/** the days of the month (yyyy-MM) up to today */
	static List<String> days(String month) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		List<String> days = new ArrayList<String>();
		Calendar c = Calendar.getInstance();
		c.setTime(new SimpleDateFormat("yyyy-MM").parse(month));
		String today = f.format(new Date());
		for (int m = c.get(Calendar.MONTH); c.get(Calendar.MONTH) == m && f.format(c.getTime()).compareTo(today) <= 0;
				c.add(Calendar.DAY_OF_MONTH, 1)) {
			days.add(f.format(c.getTime()));
		}
		return days;
	}

	static Set<String> reportDays(List<Map<String, String>> reports) {
		Set<String> days = new TreeSet<String>();
		for (Map<String, String> r : reports) {
			days.add(r.get("addTime").substring(0, 10));
		}
		return days;
	}

	static List<String> missing(List<String> days, List<Map<String, String>> reports) {
		List<String> missing = new ArrayList<String>(days);
		missing.removeAll(reportDays(reports));
		return missing;
	}

	/** the reports whose fields have these values (key, value, key, value …) */
	static int count(List<Map<String, String>> reports, String... kv) {
		int n = 0;
		for (Map<String, String> r : reports) {
			boolean all = true;
			for (int i = 0; i < kv.length; i += 2) {
				all &= kv[i + 1].equals(r.get(kv[i]));
			}
			n += all ? 1 : 0;
		}
		return n;
	}

	static String n(int n) {
		return String.valueOf(n);
	}

	static String rate(int part, int whole) {
		return whole == 0 ? "0%" : String.format("%.2f%%", part * 100.0 / whole);
	}
}
