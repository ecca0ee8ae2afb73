/*
 * Checks the statistics screens against reports inserted into server.store, reading each table
 * through its rendered rows. report stores one report for C1's member U001 or U006 elsewhere; rows
 * waits for an adapter other than the one given and renders every row, col flattens chosen text
 * fields row by row, and dates fills the shared date form and returns the list it opens.
 * Drill-downs are tested by clicking a field in a row and reading the adapter that replaces the
 * old one, and later tests check reused row views, answers that are not JSON and failures that
 * arrive after a screen is left.
 */
package com.evberia.zbaj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** Issue 12: the statistics tables, computed by the stand-in from the stored reports (test reports lie in 2020). */
public class StatsTest extends AppTest {

	/** stores a report of the village's grid member: day, is_weifa, category, departments, state */
	private static Map<String, String> report(String org, String day, String weifa, String category, String depts, String state) {
		// Reports of C1 belong to U001 and all others to U006; violations ("0") get behaviour B11
		// and nothing-found reports none.
		Map<String, String> r = new HashMap<String, String>();
		r.put("userCode", "C1".equals(org) ? "U001" : "U006");
		r.put("orgId", org);
		// Every report is at 10:00 of its day, so the day alone decides which date range it falls
		// in.
		r.put("addTime", day + " 10:00:00");
		r.put("is_weifa", weifa);
		r.put("behaviourIds", "0".equals(weifa) ? "B11" : "");
		r.put("categoryId", category);
		r.put("deptIds", depts);
		r.put("state", state);
		// Returns what insert returns; one test puts withdrawn on it.
		return server.store.insert("reports", r);
	}

	/** the rows of the list once a new adapter is set */
	private static List<View> rows(ListView lv, Adapter old) throws Exception {
		// Passing the current adapter waits for the next load, as after a drill-down; null waits
		// for the first.
		until(() -> lv.getAdapter() != null && lv.getAdapter() != old);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row gets a fresh view, so rows beyond the screen are read too.
			rows.add(lv.getAdapter().getView(i, null, lv));
		}
		return rows;
	}

	private static List<View> rows(Activity a, int id) throws Exception {
		return rows((ListView) a.findViewById(id), null);
	}

	private static String t(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Row by row: for two rows and ids a, b the result is row0.a, row0.b, row1.a, row1.b, which is
	 * how the expected lists are laid out.
	 */
	private static List<String> col(List<View> rows, int... ids) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows) {
			for (int id : ids) {
				texts.add(t(row, id));
			}
		}
		return texts;
	}

	/** fills the date form that the list's query button opened and returns the list it starts */
	private static <T extends Activity> T dates(Activity list, int button, String from, String to, Class<T> cls) throws Exception {
		click(list, button);
		// Each table's query button opens the same TjsbzqlQueryActivity date form.
		TjsbzqlQueryActivity q = next(list, TjsbzqlQueryActivity.class);
		((TextView) q.findViewById(R.id.startDate)).setText(from);
		((TextView) q.findViewById(R.id.endDate)).setText(to);
		click(q, R.id.queryBtn);
		// The form starts a new activity of the given class with the chosen range.
		return next(q, cls);
	}

	private static Activity archives(String user, int button) throws Exception {
		// Main menu entry 1 is the archives screen whose buttons open the tables; it is returned
		// so next can find the table it started.
		BusinessArchivesActivity da = menu(login(user, "123456"), 1, BusinessArchivesActivity.class);
		click(da, button);
		return da;
	}

	@Test
	public void geographicTableCountsPerCategoryDrillsDownAndTakesDates() throws Exception {
		// Violations in C1, C2 and C4 and a nothing-found report in C1, the first of them on an
		// earlier day than the rest.
		report("C1", "2020-03-02", "0", "129", "D1", "WCL");
		report("C2", "2020-03-05", "0", "129", "D1", "WCL");
		report("C1", "2020-03-05", "1", "", "", "");
		report("C4", "2020-03-05", "0", "129", "D1", "WCL");
		// all[i] counts every stored violation whose org lies under X1 or X2, seeded ones
		// included, for the item22 column.
		int[] all = new int[2];
		for (Map<String, String> r : server.store.rows("reports")) {
			for (int i = 0; i < 2; i++) {
				all[i] += server.store.orgsUnder("X" + (i + 1)).contains(r.get("orgId")) && "0".equals(r.get("is_weifa")) ? 1 : 0;
			}
		}
		TjMrhzActivity hz = next(archives("zr1", R.id.dyhz), TjMrhzActivity.class);
		ListView lv = (ListView) hz.findViewById(android.R.id.list);
		List<View> rows = rows(lv, null);
		// Towns X1 and X2 in that order, with name, item5 and item22 per row.
		assertEquals(Arrays.asList("马尚镇", "2", "" + all[0], "四宝山街道", "0", "" + all[1]), col(rows, R.id.item1, R.id.item5, R.id.item22));

		// Clicking a town's name drills down to its villages, one violation each; C1's
		// nothing-found report is not counted.
		rows.get(0).findViewById(R.id.item1).performClick();
		rows = rows(lv, lv.getAdapter());
		assertEquals(Arrays.asList("东村", "1", "西村", "1"), col(rows, R.id.item1, R.id.item5));

		// A range holding only the earliest report leaves one violation in the first town and none
		// in the second.
		hz = dates(hz, R.id.btnQuery, "2020-03-01", "2020-03-03", TjMrhzActivity.class);
		rows = rows(hz, android.R.id.list);
		assertEquals(Arrays.asList("马尚镇", "1", "1", "四宝山街道", "0", "0"), col(rows, R.id.item1, R.id.item5, R.id.item22));
	}

	@Test
	public void precisionTableOfATownCountsItsVillagesReports() throws Exception {
		// Reports of C2 handled YCL, YTH and WCL, one nothing-found, one withdrawn violation, and
		// a C3 report that adds to neither row.
		report("C2", "2020-03-02", "0", "1", "D1", "YCL");
		report("C2", "2020-03-02", "0", "1", "D1", "YTH");
		report("C2", "2020-03-03", "0", "128", "D2", "WCL");
		report("C2", "2020-03-04", "1", "", "", "");
		// Marked withdrawn; 西村's totals leave it out: four reports in all, three of them
		// violations.
		report("C2", "2020-03-04", "0", "1", "D1", "YCL").put("withdrawn", "1");
		report("C3", "2020-03-04", "0", "1", "D1", "YCL");
		Activity zql = next(archives("ld1", R.id.zqlhz), TjSbzqlActivity.class);
		zql = dates(zql, R.id.btnQuery, "2020-03-01", "2020-03-31", TjSbzqlActivity.class);
		// 33.33% is 1 of the 3 counted violations rounded to two places; with nothing counted the
		// rate prints as 0% without decimals.
		assertEquals(Arrays.asList("东村", "0", "0", "0", "0", "0", "0%", "西村", "1", "1", "3", "1", "4", "33.33%"), col(rows(zql, R.id.lv),
				R.id.tjmc, R.id.sbzq, R.id.th, R.id.wfsbzs, R.id.bpas, R.id.sbzs, R.id.zql));
	}

	@Test
	public void drillDownStaysInTheUsersScope() throws Exception {
		report("C4", "2020-03-02", "0", "1", "D1", "YCL");
		login("ld1", "123456");
		// X3 lies outside ld1's scope, so its drill-down is empty even with a C4 report stored,
		// while C2 gives its one village row.
		Intent in = new Intent().putExtra("startDate", "").putExtra("endDate", "").putExtra("orgid", "X3");
		assertEquals(0, rows(start(TjSbzqlChildActivity.class, in), R.id.lv).size());
		assertEquals(Arrays.asList("西村"), col(rows(start(TjSbzqlChildActivity.class, in.putExtra("orgid", "C2")), R.id.lv), R.id.tjmc));
	}

	@Test
	public void dailyTableOfADayWithItsReportedAndMissingVillages() throws Exception {
		// The first day has a violation and a nothing-found report of C1; C2 reports only on the
		// next day.
		report("C1", "2020-03-02", "0", "1", "D1", "WCL");
		report("C1", "2020-03-02", "1", "", "", "");
		report("C2", "2020-03-03", "1", "", "", "");
		Activity mr = next(archives("ld1", R.id.meiritongji), TjMrgxdjActivity.class);
		click(mr, R.id.btnQuery);
		TjMrgxQueryActivity q = next(mr, TjMrgxQueryActivity.class);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -1);
		TextView day = (TextView) q.findViewById(R.id.hzDate);
		// The form starts on yesterday's date in yyyy-MM-dd.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()), day.getText().toString());
		day.setText("2020-03-02");
		click(q, R.id.btn_query);
		mr = next(q, TjMrgxdjActivity.class);
		List<View> rows = rows(mr, R.id.lv);
		// One town row: 1 of its 2 villages reported on the day, shown as 50.00%.
		assertEquals(Arrays.asList("马尚镇", "2", "1", "2", "1", "50.00%"),
				col(rows, R.id.tjmc, R.id.sbzq, R.id.ysbcjs, R.id.th, R.id.sbzs, R.id.zql));

		// The th field opens the day's reported list: both C1 reports with member, time, yes or no
		// and the behaviour name, empty for nothing found.
		rows.get(0).findViewById(R.id.th).performClick();
		assertEquals(Arrays.asList("东村", "王网格", "2020-03-02 10:00:00", "是", "非法生产经营危险化学品", "东村", "王网格", "2020-03-02 10:00:00", "否", ""),
				col(rows(next(mr, TjMrgxdYsbActivity.class), R.id.lv), R.id.sbdw, R.id.sbr, R.id.sbsj, R.id.sfwf, R.id.wf));
		// The sbzs field opens the villages that did not report, here C2 alone.
		rows.get(0).findViewById(R.id.sbzs).performClick();
		assertEquals(Arrays.asList("西村"), col(rows(next(mr, TjMrgxWsbActivity.class), R.id.lv), R.id.sbdw));
	}

	@Test
	public void villageRateOfAMonthWithItsReportAndMissingDays() throws Exception {
		// Three C2 reports on two distinct days of a 29-day month.
		report("C2", "2020-02-03", "0", "1", "D1", "WCL");
		report("C2", "2020-02-03", "1", "", "", "");
		report("C2", "2020-02-10", "1", "", "", "");
		TjCjsblActivity cj = menu(login("ld1", "123456"), 7, TjCjsblActivity.class);
		assertEquals(Arrays.asList("东村", "西村"), col(rows(cj, R.id.lv), R.id.tjmc));
		// The title carries the row count.
		assertEquals("村居上报率汇总(2条)", t(cj.getWindow().getDecorView(), R.id.titleText));

		click(cj, R.id.titlebg3_right_query2);
		TjCjsblQueryActivity q = next(cj, TjCjsblQueryActivity.class);
		Spinner xz = (Spinner) q.findViewById(R.id.xz), cz = (Spinner) q.findViewById(R.id.cz);
		// The village spinner is awaited again after the town is chosen, since its entries depend
		// on that choice.
		until(() -> xz.getAdapter() != null && xz.getAdapter().getCount() == 2);
		xz.setSelection(1);
		until(() -> cz.getAdapter() != null && cz.getAdapter().getCount() == 3);
		cz.setSelection(2);
		((TextView) q.findViewById(R.id.hzDate)).setText("2020-02");
		click(q, R.id.query);
		cj = next(q, TjCjsblActivity.class);
		List<View> rows = rows(cj, R.id.lv);
		// Two report days out of 29 leave 27 missing; 2 / 29 = 0.06896…, shown as 6.90%.
		assertEquals(Arrays.asList("西村", "2020-02", "2", "27", "6.90%"), col(rows, R.id.tjmc, R.id.month, R.id.sbts, R.id.wsbzs, R.id.zql));

		rows.get(0).findViewById(R.id.sbts).performClick();
		assertEquals(Arrays.asList("2020-02-03 10:00:00", "2020-02-03 10:00:00", "2020-02-10 10:00:00"),
				col(rows(next(cj, TjCjsblYsbActivity.class), R.id.lv), R.id.sbsj));
		rows.get(0).findViewById(R.id.wsbzs).performClick();
		List<String> missing = col(rows(next(cj, TjCjsblWsbActivity.class), R.id.lv), R.id.wsbday);
		assertEquals(27, missing.size());
		// Missing days run in order and skip the reported days.
		assertEquals(Arrays.asList("2020-02-01", "2020-02-02", "2020-02-04"), missing.subList(0, 3));
	}

	@Test
	public void categoryDepartmentAndGridMemberTablesFromTheMenu() throws Exception {
		// C1 reports of category 1, one naming two departments, then a nothing-found one, plus a
		// C3 report of category 128 with D2.
		report("C1", "2020-03-02", "0", "1", "D1,D2", "YCL");
		report("C1", "2020-03-02", "0", "1", "D1", "YTH");
		report("C1", "2020-03-03", "0", "1", "D1", "WCL");
		report("C1", "2020-03-03", "1", "", "", "");
		report("C3", "2020-03-03", "0", "128", "D2", "WCL");
		MainUIActivity main = login("ld1", "123456");
		// Menu entries 8, 9 and 10 open the category, department and grid member tables, each with
		// its own query button id; category 1 has three violations, one of them counted in sbzs,
		// so 33.33%.
		Activity lb = dates(menu(main, 8, TjSblbActivity.class), R.id.dateSearch, "2020-03-01", "2020-03-31", TjSblbActivity.class);
		assertEquals(Arrays.asList("安全生产", "3", "1", "33.33%", "社会治安", "0", "0", "0%"),
				col(rows(lb, R.id.lv).subList(0, 2), R.id.tjmc, R.id.th, R.id.sbzs, R.id.zql));

		// A report naming D1,D2 counts under each of its departments; only the first two rows of
		// each table are checked.
		Activity jg = dates(menu(main, 9, TjCljgActivity.class), R.id.btuQuery, "2020-03-01", "2020-03-31", TjCljgActivity.class);
		assertEquals(Arrays.asList("安全生产监督管理局", "3", "1", "1", "2", "1", "公安局", "1", "1", "0", "1", "0"),
				col(rows(jg, R.id.lv).subList(0, 2), R.id.tjmc, R.id.th, R.id.sbzs, R.id.zql, R.id.qcs, R.id.qth));

		// The member of C1 has four reports in the range, shown in qcs.
		Activity wgy = dates(menu(main, 10, TjWgyActivity.class), R.id.btnQuery, "2020-03-01", "2020-03-31", TjWgyActivity.class);
		assertEquals(Arrays.asList("王网格", "1", "1", "1", "4"), col(rows(wgy, R.id.lv).subList(0, 1), R.id.tjmc, R.id.th, R.id.sbzs, R.id.zql, R.id.qcs));
	}

	/** a village straight under the district: the district's tables then hold rows of both kinds */
	private static void villageUnderTheDistrict() {
		// Org C9 of type cz under Q1 puts a village row among the town rows of the district user's
		// tables.
		Map<String, String> v = new HashMap<String, String>();
		v.put("id", "C9");
		v.put("name", "直属村");
		v.put("type", "cz");
		v.put("parentId", "Q1");
		server.store.insert("orgs", v);
	}

	/** the row view of one row reused, as a scrolled list reuses it, for another row: its field is no link */
	private static void plainWhenReused(ListView lv, int from, int to, int id) throws Exception {
		// Waits for the first adapter before reusing views.
		rows(lv, null);
		Adapter a = lv.getAdapter();
		// Binds a view to row from, then rebinds the same view to row to, as a scrolled list
		// would.
		TextView v = (TextView) a.getView(to, a.getView(from, null, lv), lv).findViewById(id);
		// performClick returns false when no click listener is set; the underline flag must be
		// cleared as well.
		assertFalse(v.performClick());
		assertEquals(0, v.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);
	}

	@Test
	public void aReusedRowViewKeepsNoLinkOfTheRowItShowedBefore() throws Exception {
		villageUnderTheDistrict();
		BusinessArchivesActivity da = menu(login("zr1", "123456"), 1, BusinessArchivesActivity.class);
		click(da, R.id.meiritongji);
		ListView lv = (ListView) next(da, TjMrgxdjActivity.class).findViewById(R.id.lv);
		// Each call moves a view between rows 0 and 2 of the daily, geographic and precision
		// tables; the checked field must end up plain.
		plainWhenReused(lv, 0, 2, R.id.th);
		plainWhenReused(lv, 0, 2, R.id.sbzs);
		plainWhenReused(lv, 2, 0, R.id.tjmc);
		click(da, R.id.dyhz);
		plainWhenReused((ListView) next(da, TjMrhzActivity.class).findViewById(android.R.id.list), 0, 2, R.id.item1);
		click(da, R.id.zqlhz);
		plainWhenReused((ListView) next(da, TjSbzqlActivity.class).findViewById(R.id.lv), 0, 2, R.id.tjmc);
	}

	/** drills down from a row while the stand-in answers that with what is not JSON: the list view counts what its adapter holds */
	private static void badDrillDown(Activity a, int list, int row, int id, String path, String param) throws Exception {
		// The real handler is kept so requests with an empty param still get real answers.
		BackendServer.Route real = server.route(path);
		// Only a request whose param is filled gets "x", which is not JSON.
		replace(path, req -> req.p(param).isEmpty() ? real.handle(req) : "x");
		ListView lv = (ListView) a.findViewById(list);
		rows(lv, null).get(row).findViewById(id).performClick();
		settle();
		assertEquals("返回数值数据格式错误！", dialogMessage());
		// The ListView's own count must still equal what its adapter holds after the failed load.
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
	}

	@Test
	public void aDrillDownAnsweredWithWhatIsNotJsonLeavesTheListConsistent() throws Exception {
		villageUnderTheDistrict();
		BusinessArchivesActivity da = menu(login("zr1", "123456"), 1, BusinessArchivesActivity.class);
		click(da, R.id.dyhz);
		badDrillDown(next(da, TjMrhzActivity.class), android.R.id.list, 0, R.id.item1, "appStatic/geographicStatistics/datagrid", "orgid");
		click(da, R.id.zqlhz);
		badDrillDown(next(da, TjSbzqlActivity.class), R.id.lv, 0, R.id.tjmc, "appStatic/reportCategory/datagrid", "orgid");
		click(da, R.id.meiritongji);
		// In the daily table the drill-down is on row 2's name and uses the orgId spelling of the
		// parameter.
		badDrillDown(next(da, TjMrgxdjActivity.class), R.id.lv, 2, R.id.tjmc, "appStatic/dailyStatistics/datagrid", "orgId");
	}

	@Test
	public void aFailureAfterTheScreenIsLeftShowsNoDialog() throws Exception {
		login("ld1", "123456");
		// Both replaced handlers block on this latch, up to 10 seconds each, and then answer null,
		// a failed request.
		CountDownLatch left = new CountDownLatch(1);
		String[] paths = { "appStatic/dailyStatistics/datagrid", "appStatic/dailyStatistics/ysbdatagrid" };
		for (String path : paths) {
			replace(path, req -> {
				left.await(10, TimeUnit.SECONDS);
				return null;
			});
		}
		// Each screen is left through its back button while its request is still blocked.
		click(start(TjMrgxdjActivity.class, new Intent().putExtra("hzDate", "")), R.id.mButtBak);
		click(start(TjMrgxdYsbActivity.class, new Intent().putExtra("seachDay", "").putExtra("orgid", "X1")), R.id.leftButt);
		// Releasing the latch lets both failures arrive after the screens are gone.
		left.countDown();
		settle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// At most a progress dialog: neither left screen may show an error.
		assertTrue(d == null || d instanceof ProgressDialog);
	}
}
