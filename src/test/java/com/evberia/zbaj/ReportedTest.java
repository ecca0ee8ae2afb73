/*
 * Robolectric tests of the reported-issue screens: a grid member's lists by evaluation state,
 * marking a returned report read along with its badge, withdrawing an unevaluated report, a
 * leader's cascading search and browsing its results, and each search criterion on its own.
 * `stored` computes the expected report ids from the store, newest first, and `shown` reads the
 * ids a list displays. Each check compares the two.
 */
package com.evberia.zbaj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evberia.utils.util.MyApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class ReportedTest extends AppTest {

	private static MyApp app() {
		return (MyApp) RuntimeEnvironment.getApplication();
	}

	/** the report ids a list shows, once its reply has been handled */
	private static List<String> shown(ListView list) throws Exception {
		until(() -> list.getAdapter() != null);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// List items carry their id under "ID", while store rows use "id".
			ids.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("ID").toString());
		}
		return ids;
	}

	/** the ids of the stored reports that match, newest first as the lists show them */
	private static List<String> stored(Predicate<Map<String, String>> match) {
		List<Map<String, String>> rows = server.store.rows("reports");
		// Keeps only the rows that match and drops the rest.
		rows.removeIf(match.negate());
		// Newest first by string comparison of `addTime`, which agrees with time order for the
		// zero-padded timestamps used here.
		rows.sort((a, b) -> b.get("addTime").compareTo(a.get("addTime")));
		List<String> ids = new ArrayList<String>();
		rows.forEach(r -> ids.add(r.get("id")));
		return ids;
	}

	private static OperationUpActivity reported() throws Exception {
		OperationActivity op = menu(login("wgy1", "123456"), 0, OperationActivity.class);
		click(op, R.id.zc_ysb);
		return next(op, OperationUpActivity.class);
	}

	private static ListView open(OperationUpActivity up, int button) throws Exception {
		click(up, button);
		return (ListView) next(up, ReportedListActivity.class).findViewById(R.id.reportedList);
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs the work the click posted before the test reads its effects.
		ShadowLooper.idleMainLooper();
	}

	private static int drawable(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.isReadda)).getBackground()).getCreatedFromResId();
	}

	@Test
	public void reportedListsByStateAndOpeningAReturnedOneMarksItRead() throws Exception {
		OperationUpActivity up = reported();
		Predicate<Map<String, String>> mine = r -> "U001".equals(r.get("userCode")) && "0".equals(r.get("is_weifa"));
		// Unread means a returned (YTH) report of U001 whose `isView` is anything but "1". The
		// badge waits for that number.
		int unread = stored(mine.and(r -> "YTH".equals(r.get("state")) && !"1".equals(r.get("isView")))).size();
		until(() -> app().getNotReadythNum() == unread);
		assertEquals("" + unread, app().getYthBadge().getText().toString());
		// Each button's list holds U001's reports with that `pg` value, leaving out returned ones.
		for (Object[] t : new Object[][] { { R.id.btn_ypg, "YPG" }, { R.id.btn_wpg, "WPG" }, { R.id.btn_wxpg, "WXPG" } }) {
			assertEquals(stored(mine.and(r -> t[1].equals(r.get("pg")) && !"YTH".equals(r.get("state")))),
					shown(open(up, (Integer) t[0])));
		}

		ListView list = open(up, R.id.btn_yth);
		assertEquals(stored(mine.and(r -> "YTH".equals(r.get("state")))), shown(list));
		int at = shown(list).indexOf("R3");
		View row = list.getAdapter().getView(at, null, list);
		assertEquals("已退回", ((TextView) row.findViewById(R.id.text3)).getText().toString());
		// R3's row starts with the unread icon.
		assertEquals(R.drawable.weidu, drawable(row));
		list.performItemClick(row, at, at);
		IllegalManageDetailActivity detail = next((Activity) list.getContext(), IllegalManageDetailActivity.class);
		assertEquals(server.store.find("reports", "id", "R3").get("problem"),
				((TextView) detail.findViewById(R.id.problem)).getText().toString());
		// The same row view turns to the read icon as soon as it is tapped.
		assertEquals(R.drawable.yidu, drawable(row));
		until(() -> "1".equals(server.store.find("reports", "id", "R3").get("isView")));
		assertEquals(unread - 1, app().getNotReadythNum());
		assertEquals("" + (unread - 1), app().getYthBadge().getText().toString());
		// A freshly built row is read as well, so the adapter's data changed too, not just the
		// tapped view.
		assertEquals(R.drawable.yidu, drawable(list.getAdapter().getView(at, null, list)));
	}

	@Test
	public void withdrawingAnUnevaluatedReportTakesItOutOfThePendingList() throws Exception {
		OperationUpActivity up = reported();
		ListView list = open(up, R.id.btn_wpg);
		int at = shown(list).indexOf("R2");
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		ReportedDetailActivity detail = next((Activity) list.getContext(), ReportedDetailActivity.class);
		click(detail, R.id.rightbtnQRY);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		until(() -> "撤回成功".equals(dialogMessage()));
		assertEquals("1", server.store.find("reports", "id", "R2").get("withdrawn"));
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(detail.isFinishing());
		// After withdrawal R2 no longer appears in the pending list.
		assertTrue(!shown(open(up, R.id.btn_wpg)).contains("R2"));
	}

	private static void choose(Spinner spinner, String name) throws Exception {
		settle();
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (name.equals(((Map<?, ?>) spinner.getAdapter().getItem(i)).get("typeName"))) {
				spinner.setSelection(i);
				// Calls the listener directly as well as setting the selection, so the dependent
				// spinner's load starts here.
				spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, i);
				return;
			}
		}
		// A missing option fails the test rather than leaving the spinner unchanged.
		throw new AssertionError(name + " not offered");
	}

	private static List<String> options(Spinner spinner) {
		List<String> names = new ArrayList<String>();
		// Starts at 1 to skip the placeholder entry.
		for (int i = 1; i < spinner.getAdapter().getCount(); i++) {
			names.add(((Map<?, ?>) spinner.getAdapter().getItem(i)).get("typeName").toString());
		}
		return names;
	}

	private static void date(Activity search, int id, int year, int month, int day) {
		click(search, id);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 12 is passed as 11.
		picker.updateDate(year, month - 1, day);
		press(picker, DatePickerDialog.BUTTON_POSITIVE);
	}

	@Test
	public void leaderSearchesThroughTheCascadeAndBrowsesTheResults() throws Exception {
		// Copies R1 thirteen times at 08:10 to 08:22 on 2026-12-02. The minutes are always two
		// digits, so the sort stays in time order.
		for (int i = 0; i < 13; i++) {// with R1 and R3, 15 reports match the search below
			Map<String, String> r = new HashMap<String, String>(server.store.find("reports", "id", "R1"));
			r.remove("id");
			r.put("addTime", "2026-12-02 08:" + (10 + i) + ":00");
			r.put("problem", "问题" + i);
			server.store.insert("reports", r);
		}
		OperationActivity op = menu(login("zr1", "123456"), 0, OperationActivity.class);
		assertEquals(View.VISIBLE, op.findViewById(R.id.TableLayout03).getVisibility());
		click(op, R.id.zy_zhcx);
		LeaderIllegalSearchActivity search = next(op, LeaderIllegalSearchActivity.class);
		Spinner qzf = (Spinner) search.findViewById(R.id.qzf), xz = (Spinner) search.findViewById(R.id.xz);
		Spinner cz = (Spinner) search.findViewById(R.id.cz);
		choose(qzf, "张店区");
		// Choosing a district loads its towns, and choosing a town then loads its villages.
		until(() -> xz.getAdapter() != null && options(xz).equals(List.of("马尚镇", "四宝山街道")));
		choose(xz, "马尚镇");
		until(() -> cz.getAdapter() != null && options(cz).equals(List.of("东村", "西村")));
		choose(cz, "东村");
		choose((Spinner) search.findViewById(R.id.hyly), "网格员巡查");
		date(search, R.id.starttime, 2026, 12, 1);
		date(search, R.id.endtime, 2026, 12, 6);
		assertEquals("2026-12-01", ((TextView) search.findViewById(R.id.starttime)).getText().toString());
		click(search, R.id.goSearch);
		LeaderIllegalListActivity result = next(search, LeaderIllegalListActivity.class);
		// The inclusive end date 2026-12-06 becomes `addTime` < "2026-12-07", which keeps every
		// time on the 6th.
		List<String> expected = stored(r -> "C1".equals(r.get("orgId")) && "0".equals(r.get("is_weifa"))
				&& "H1".equals(r.get("hyly")) && r.get("addTime").compareTo("2026-12-07") < 0
				&& r.get("addTime").compareTo("2026-12-01") >= 0);
		ListView list = (ListView) result.findViewById(R.id.lvList);
		assertEquals(expected, shown(list));
		assertEquals(15, expected.size());
		assertEquals("共" + expected.size() + "条", ((TextView) result.findViewById(R.id.text01)).getText().toString());

		until(() -> app().getNotReadffwgNum() > 0);
		int unread = app().getNotReadffwgNum();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AccidentReportDetailActivity first = next(result, AccidentReportDetailActivity.class);
		// Opening a result lowers the unread count at once. The server's read mark for U005
		// follows.
		assertEquals(unread - 1, app().getNotReadffwgNum());
		until(() -> server.store.isRead("ffwg", expected.get(0), "U005"));
		// reportdown opens the next result in list order; reportup goes back one.
		click(first, R.id.reportdown);
		AccidentReportDetailActivity second = next(first, AccidentReportDetailActivity.class);
		assertEquals(server.store.find("reports", "id", expected.get(1)).get("problem"),
				((TextView) second.findViewById(R.id.problem)).getText().toString());
		until(() -> server.store.isRead("ffwg", expected.get(1), "U005"));
		click(second, R.id.reportup);
		assertEquals(server.store.find("reports", "id", expected.get(0)).get("problem"), ((TextView) next(second,
				AccidentReportDetailActivity.class).findViewById(R.id.problem)).getText().toString());
		click(first, R.id.reportup);
		// reportup on the first result opens nothing.
		assertNull(shadowOf(first).getNextStartedActivity());
		list.performItemClick(list.getAdapter().getView(9, null, list), 9, 9);
		AccidentReportDetailActivity tenth = next(result, AccidentReportDetailActivity.class);
		// From index 9, reportdown reaches index 10, beyond the tenth row.
		click(tenth, R.id.reportdown);
		assertEquals(server.store.find("reports", "id", expected.get(10)).get("problem"), ((TextView) next(tenth,
				AccidentReportDetailActivity.class).findViewById(R.id.problem)).getText().toString());
	}

	/** the list the search screen opens, with the criteria it sends */
	private static List<String> search(String... criteria) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LeaderIllegalListActivity.class);
		// `iswfTypeId` defaults to empty, and a criterion given later overrides it.
		intent.putExtra("iswfTypeId", "");
		// Criteria come as name and value pairs. An odd count makes `criteria[i + 1]` throw.
		for (int i = 0; i < criteria.length; i += 2) {
			intent.putExtra(criteria[i], criteria[i + 1]);
		}
		return shown((ListView) start(LeaderIllegalListActivity.class, intent).findViewById(R.id.lvList));
	}

	@Test
	public void eachSearchCriterionNarrowsTheLeadersScope() throws Exception {
		login("ld1", "123456");
		// ld1's scope is every org under X1.
		Predicate<Map<String, String>> town = r -> server.store.orgsUnder("X1").contains(r.get("orgId"));
		assertEquals(stored(town), search());
		assertEquals(stored(town.and(r -> "C2".equals(r.get("orgId")))), search("czTypeId", "C2"));
		// X2 lies outside ld1's scope, so it finds nothing.
		assertEquals(List.of(), search("xzTypeId", "X2"));
		assertEquals(stored(town.and(r -> "0".equals(r.get("is_weifa")))), search("iswfTypeId", "0"));
		// A `clztTypeId` of 1 selects YCL reports, and 2 selects YTH reports.
		assertEquals(stored(town.and(r -> "YCL".equals(r.get("state")))), search("clztTypeId", "1"));
		assertEquals(stored(town.and(r -> "YTH".equals(r.get("state")))), search("clztTypeId", "2"));
		assertEquals(stored(town.and(r -> "1".equals(r.get("punishTag")))), search("isccTypeId", "1"));
		// An `isJsccTypeId` of "0" selects reports with a non-empty `chuli`.
		assertEquals(stored(town.and(r -> r.get("chuli") != null && !r.get("chuli").isEmpty())), search("isJsccTypeId", "0"));
		assertEquals(stored(town.and(r -> "H2".equals(r.get("hyly")))), search("hylyTypeId", "H2"));
		// The same start and end day covers that whole day.
		assertEquals(stored(town.and(r -> r.get("addTime").startsWith("2026-12-05"))),
				search("start", "2026-12-05", "end", "2026-12-05"));

		// a department's leader finds its department's reports, and reading one lowers its 处置 count for good
		OperationActivity op = menu(login("bmld1", "123456"), 0, OperationActivity.class);
		click(op, R.id.zy_zhcx_ld);
		LeaderIllegalSearchActivity s = next(op, LeaderIllegalSearchActivity.class);
		click(s, R.id.goSearch);
		LeaderIllegalListActivity found = next(s, LeaderIllegalListActivity.class);
		ListView list = (ListView) found.findViewById(R.id.lvList);
		// Wrapping in commas makes ",D1," match only the whole id, so "D10" would not count.
		assertEquals(stored(r -> ("," + r.get("deptIds") + ",").contains(",D1,")), shown(list));
		settle();
		int cz = app().getNotReadczNum(), at = shown(list).indexOf("R2");
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		next(found, AccidentReportDetailActivity.class);
		assertEquals(cz - 1, app().getNotReadczNum());
		until(() -> server.store.isRead("ffwg", "R2", "U003"));
		// Logging in again reloads the count, and it stays lowered, so the read mark was saved on
		// the server.
		login("bmld1", "123456");
		settle();
		assertEquals(cz - 1, app().getNotReadczNum());
		// a grid member has no search
		op = menu(login("wgy1", "123456"), 0, OperationActivity.class);
		// A grid member sees neither search table.
		assertEquals(View.GONE, op.findViewById(R.id.TableLayout03).getVisibility());
		assertEquals(View.GONE, op.findViewById(R.id.TableLayoutbmld).getVisibility());
	}
}
