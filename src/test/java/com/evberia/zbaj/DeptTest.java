/*
 * Drives the department's report screens end to end against the test server: log in, open a menu
 * cell, wait for a list's adapter, click a row, then check what the next activity shows. The
 * report and reports helpers seed and query server.store, so each expected value comes from the
 * same rows the app loads. The list, row and text helpers read an adapter's views. The swipe and
 * pages helpers feed touch events to test paging, and dialog and open wait on dialogs and started
 * intents. Tests change the shared store, so expected lists are read only after seeding.
 */
package com.evberia.zbaj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** issue 8: the department's lists and handling, the case lists, the case detail with its steps */
public class DeptTest extends AppTest {

	@Test
	public void departmentListsShowTheirReportsAndOpenTheReadOnlyDetail() throws Exception {
		// Seeds a YTH report with a known chuli text so the returned list's detail has a handling
		// to check further down.
		report("YTH", "2026-12-09 08:00:00").put("chuli", "不属于本部门职责");
		OperationActivity op = menu(login("bm1", "123456"), 0, OperationActivity.class);
		click(op, R.id.zc_ycl);
		IllegalManageYCLlistActivity ycl = next(op, IllegalManageYCLlistActivity.class);
		// reports() sorts newest first, the list's own order, so index 0 matches the first row.
		Map<String, String> r = reports("YCL").get(0);
		ListView lv = list(ycl, reports("YCL").size());
		View row = row(lv, 0);
		assertEquals(server.store.user(r.get("userCode")).get("realName"), text(row, R.id.text1));
		assertEquals(r.get("addTime"), text(row, R.id.text2));
		assertEquals("已处理", text(row, R.id.text3));
		ImageView thumb = (ImageView) row.findViewById(R.id.dbImg);
		// The click waits until the row's thumbnail has become a TransitionDrawable.
		until(() -> thumb.getDrawable() instanceof TransitionDrawable);
		lv.performItemClick(row, 0, 0);
		IllegalManageDetailActivity detail = next(ycl, IllegalManageDetailActivity.class);
		assertEquals(r.get("problem"), text(detail.getWindow().getDecorView(), R.id.problem));
		assertEquals("是", text(detail.getWindow().getDecorView(), R.id.is_weifa));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tp).getVisibility());
		ListView behaviours = (ListView) detail.findViewById(R.id.expandableListView);
		// There is one behaviour row per comma-separated id, so "a,b" gives two rows.
		assertEquals(r.get("behaviourIds").split(",").length, behaviours.getAdapter().getCount());
		assertEquals(r.get("chuli"), text(row(behaviours, 0), R.id.rowDeal));
		// The back button is clicked on the list, not on the detail, and it finishes the list.
		click(ycl, R.id.btn_back);
		assertTrue(ycl.isFinishing());

		click(op, R.id.zc_thbm);
		IllegalManageYTHlistActivity yth = next(op, IllegalManageYTHlistActivity.class);
		lv = list(yth, reports("YTH").size());
		row = row(lv, 0);
		assertEquals("已退回", text(row, R.id.text3));
		assertEquals(View.VISIBLE, row.findViewById(R.id.typeImg1).getVisibility());
		lv.performItemClick(row, 0, 0);
		detail = next(yth, IllegalManageDetailActivity.class);
		assertEquals("不属于本部门职责", text(row((ListView) detail.findViewById(R.id.expandableListView), 0), R.id.rowDeal));
		click(yth, R.id.btn_back);
		assertTrue(yth.isFinishing());
	}

	@Test
	public void handledReportLeavesUnhandledForHandledAfterTheReload() throws Exception {
		OperationActivity op = menu(login("bm1", "123456"), 0, OperationActivity.class);
		click(op, R.id.zc_wcl);
		// The list is built through a controller rather than next(), so its lifecycle can be
		// cycled later to force a reload.
		ActivityController<IllegalManageWCLlistActivity> c = open(op, IllegalManageWCLlistActivity.class);
		List<Map<String, String>> todo = reports("WCL");
		ListView lv = list(c.get(), todo.size());
		lv.performItemClick(row(lv, 0), 0, 0);
		IllegalManageExeActivity exe = next(c.get(), IllegalManageExeActivity.class);
		// r is the store's map, so the server's writes after submit show up in it directly.
		Map<String, String> r = todo.get(0);
		((EditText) exe.findViewById(R.id.deal)).setText("已责令整改");
		// Only noTimely is clicked, and the expected tags come out as punish 1, solve 1, timely 0.
		click(exe, R.id.noTimely);
		click(exe, R.id.btnSubmit);
		// The negative button of the success dialog is the one that closes the handling screen.
		dialog("处理成功").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		until(() -> exe.isFinishing());
		assertEquals("YCL", r.get("state"));
		assertEquals("已责令整改", r.get("chuli"));
		// U002 is bm1's user code, as LoginTest also asserts.
		assertEquals("U002", r.get("dealUser"));
		assertEquals(Arrays.asList("1", "1", "0"), Arrays.asList(r.get("punishTag"), r.get("solveTag"), r.get("timelyTag")));

		// Restarting makes the list load again, and the handled report must be gone, leaving one
		// row fewer.
		c.pause().stop().restart().start().resume();
		lv = list(c.get(), todo.size() - 1);
		for (int i = 0; i < lv.getCount(); i++) {
			// Adapter rows key the id as "ID", while store rows use "id".
			assertTrue(!r.get("id").equals(((Map<?, ?>) lv.getAdapter().getItem(i)).get("ID")));
		}
		click(c.get(), R.id.ivGoBack);
		assertTrue(c.get().isFinishing());
		click(op, R.id.zc_ycl);
		IllegalManageYCLlistActivity ycl = next(op, IllegalManageYCLlistActivity.class);
		assertEquals(r.get("id"), ((Map<?, ?>) list(ycl, reports("YCL").size()).getAdapter().getItem(0)).get("ID"));

		// the reporter finds it evaluated, with the handling's tags
		OperationActivity wgy = menu(login(server.store.user(r.get("userCode")).get("loginName"), "123456"), 0, OperationActivity.class);
		// Logs in as the reporter, found through the report's userCode.
		click(wgy, R.id.zc_ysb);
		OperationUpActivity up = next(wgy, OperationUpActivity.class);
		click(up, R.id.btn_ypg);
		ReportedListActivity ypg = next(up, ReportedListActivity.class);
		ListView rows = (ListView) ypg.findViewById(R.id.reportedList);
		// The evaluated list must show this report first.
		until(() -> rows.getAdapter() != null && r.get("id").equals(((Map<?, ?>) rows.getAdapter().getItem(0)).get("ID")));
		rows.performItemClick(row(rows, 0), 0, 0);
		View shown = next(ypg, IllegalManageDetailActivity.class).getWindow().getDecorView();
		// The tags 1, 1, 0 are expected to show as 是, 是, 否.
		assertEquals(Arrays.asList("是", "是", "否"), Arrays.asList(text(shown, R.id.punishTag), text(shown, R.id.solveTag), text(shown, R.id.timelyTag)));
	}

	@Test
	public void handlingIsRefusedWhenEmptyOrNoLongerUnhandled() throws Exception {
		OperationActivity op = menu(login("bm1", "123456"), 0, OperationActivity.class);
		click(op, R.id.zc_wcl);
		IllegalManageWCLlistActivity wcl = next(op, IllegalManageWCLlistActivity.class);
		ListView lv = list(wcl, reports("WCL").size());
		Map<String, String> r = reports("WCL").get(0);
		lv.performItemClick(row(lv, 0), 0, 0);
		IllegalManageExeActivity exe = next(wcl, IllegalManageExeActivity.class);
		// Submitting with an empty deal field must bring up the prompt to fill it in.
		click(exe, R.id.btnSubmit);
		dialog("请填写处理情况");
		// Moving the row out of WCL behind the open screen makes the server refuse the next
		// submit.
		r.put("state", "YTH");
		((EditText) exe.findViewById(R.id.deal)).setText("已处理");
		click(exe, R.id.btnSubmit);
		dialog("该事件不在本部门未处理列表中");
		// The refused submit writes no chuli, and the screen stays open.
		assertEquals(null, r.get("chuli"));
		assertTrue(!exe.isFinishing());
	}

	@Test
	public void swipesPageTheListsWithinTheirPagesAndMarkOverdueOnes() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (String state : new String[] { "WCL", "YCL", "YTH" }) {
			// Thirteen recent reports per state, one minute apart, give every list more than one
			// page of 10.
			for (int i = 1; i <= 13; i++) {
				report(state, f.format(new Date(System.currentTimeMillis() - i * 60000L)));
			}
		}
		// The report dated 2020 is the oldest WCL row and is expected to carry the overdue mark.
		report("WCL", "2020-01-01 08:00:00");
		int total = reports("WCL").size();
		MainUIActivity main = login("bmld1", "123456");
		OperationActivity op = menu(main, 0, OperationActivity.class);
		click(op, R.id.zc_wcl);
		IllegalManageWCLlistActivity wcl = next(op, IllegalManageWCLlistActivity.class);
		ListView lv = list(wcl, 10);
		// The newest row is not overdue.
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.typeImg2).getVisibility());
		pages(wcl, lv, total);
		// Page 2 holds total - 10 rows, so the 2020 report sits at index total - 11; with a total
		// of 15, page 2 has 5 rows and it is at index 4.
		assertEquals(View.VISIBLE, row(lv, total - 11).findViewById(R.id.typeImg2).getVisibility());
		click(op, R.id.zc_ycl);
		IllegalManageYCLlistActivity ycl = next(op, IllegalManageYCLlistActivity.class);
		pages(ycl, list(ycl, 10), reports("YCL").size());
		click(op, R.id.zc_thbm);
		IllegalManageYTHlistActivity yth = next(op, IllegalManageYTHlistActivity.class);
		pages(yth, list(yth, 10), reports("YTH").size());
		// Cell 6 lists this user's WCL reports, so the same total applies.
		CaseDbListActivity cases = menu(main, 6, CaseDbListActivity.class);
		pages(cases, list(cases, 10), total);

		OperationActivity wgy = menu(login("wgy1", "123456"), 0, OperationActivity.class);
		click(wgy, R.id.zc_ysb);
		OperationUpActivity up = next(wgy, OperationUpActivity.class);
		click(up, R.id.btn_yth);
		ReportedListActivity returned = next(up, ReportedListActivity.class);
		ListView rows = (ListView) returned.findViewById(R.id.reportedList);
		until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 10);
		// report() copies R2, which U001 reported, so U001's YTH count includes the thirteen
		// seeded ones.
		pages(returned, rows, server.store.where("reports", "userCode", "U001").stream().filter(r -> "YTH".equals(r.get("state"))).count());
	}

	@Test
	public void failedLoadsNeitherBreakSwipesNorShowOnAClosedList() throws Exception {
		// The latch holds all three list replies until the lists have been closed.
		CountDownLatch reply = new CountDownLatch(1);
		for (String path : new String[] { "getWCLData", "getYCLData", "getYTHData" }) {
			replace("appStatic/dailywork/" + path, req -> {
				reply.await(10, TimeUnit.SECONDS);
				return null;// 404: the app's request fails
			});
		}
		MainUIActivity main = login("bm1", "123456");
		OperationActivity op = menu(main, 0, OperationActivity.class);
		// Any error dialog from a closed list would replace this latest dialog.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		click(op, R.id.zc_ycl);
		click(next(op, IllegalManageYCLlistActivity.class), R.id.btn_back);
		click(op, R.id.zc_thbm);
		click(next(op, IllegalManageYTHlistActivity.class), R.id.btn_back);
		// The replies are released only after both lists have finished.
		reply.countDown();
		settle();
		// Still the same dialog, so no closed list showed an error.
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		CaseDbListActivity cases = menu(main, 6, CaseDbListActivity.class);
		// The latch is already open, so the case list's request fails at once with the network
		// message.
		assertEquals("网络异常，请稍候再试或联系管理员", dialogMessage());
		// Swiping a list that never loaded must not throw.
		swipe(cases, 400, 100);
		swipe(cases, 100, 400);
	}

	@Test
	public void aRecycledRowShowsNoPictureForAReportWithout() throws Exception {
		noStalePicture(menu(login("wgy1", "123456"), 5, CaseDbListActivity.class));
		OperationActivity op = menu(login("bm1", "123456"), 0, OperationActivity.class);
		click(op, R.id.zc_wcl);
		noStalePicture(next(op, IllegalManageWCLlistActivity.class));
	}

	@Test
	public void caseListsShowTheUsersCasesAndOpenByRole() throws Exception {
		CaseDbListActivity ysb = menu(login("wgy1", "123456"), 5, CaseDbListActivity.class);
		List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : server.store.where("reports", "userCode", "U001")) {
			// The same filter as reports(), but with no state or department condition.
			if ("0".equals(r.get("is_weifa")) && !"1".equals(r.get("withdrawn"))) {
				mine.add(r);
			}
		}
		// addTime strings in this format compare in time order, so b before a gives newest first.
		mine.sort((a, b) -> b.get("addTime").compareTo(a.get("addTime")));
		ListView lv = list(ysb, mine.size());
		for (int i = 0; i < mine.size(); i++) {
			View row = row(lv, i);
			Map<String, String> r = mine.get(i);
			assertEquals(server.store.find("categories", "id", r.get("categoryId")).get("name"), text(row, R.id.text1));
			assertEquals("YTH".equals(r.get("state")), row.findViewById(R.id.typeImg1).getVisibility() == View.VISIBLE);
			assertEquals("1".equals(r.get("isSupervise")), row.findViewById(R.id.typeImg3).getVisibility() == View.VISIBLE);
		}
		// The second row is opened, so this user needs at least two cases.
		lv.performItemClick(row(lv, 1), 1, 1);
		IllegalManageDetailActivity detail = next(ysb, IllegalManageDetailActivity.class);
		assertEquals(mine.get(1).get("problem"), text(detail.getWindow().getDecorView(), R.id.problem));
		assertEquals(mine.get(1).get("behaviourIds").split(",").length, ((ListView) detail.findViewById(R.id.secondIllegalBehaviorLv)).getAdapter().getCount());

		// For cell 6, a row opens the handling screen for bm1 and the read-only detail for bmld1.
		String[][] roles = { { "bm1", IllegalManageExeActivity.class.getName() }, { "bmld1", IllegalManageDetailActivity.class.getName() } };
		for (String[] role : roles) {
			CaseDbListActivity wcl = menu(login(role[0], "123456"), 6, CaseDbListActivity.class);
			lv = list(wcl, reports("WCL").size());
			lv.performItemClick(row(lv, 0), 0, 0);
			Intent in = shadowOf(wcl).getNextStartedActivity();
			assertEquals(role[1], in.getComponent().getClassName());
			// The intent carries the report id under "ID".
			assertEquals(reports("WCL").get(0).get("id"), in.getStringExtra("ID"));
		}
	}

	@Test
	public void reportDetailOpensTheStepsOfTheCase() throws Exception {
		CaseDbListActivity ysb = menu(login("wgy1", "123456"), 5, CaseDbListActivity.class);
		Map<String, String> r = server.store.find("reports", "id", "R1");
		ListView cases = (ListView) ysb.findViewById(R.id.lvList);
		until(() -> cases.getAdapter() != null);
		int at = 0;
		// Scans for R1's row index; if R1 is absent, getItem runs past the end and fails.
		while (!r.get("id").equals(((Map<?, ?>) cases.getAdapter().getItem(at)).get("ID"))) {
			at++;
		}
		cases.performItemClick(row(cases, at), at, at);
		IllegalManageDetailActivity report = next(ysb, IllegalManageDetailActivity.class);
		click(report, R.id.rightbtnQRY);
		CaseDetailActivity detail = next(report, CaseDetailActivity.class);
		assertEquals(r.get("problem"), text(detail.getWindow().getDecorView(), R.id.caseDesc));
		assertEquals(server.store.find("categories", "id", r.get("categoryId")).get("name"), text(detail.getWindow().getDecorView(), R.id.bigType));
		// The case has two steps: the report, then the handling.
		ListView lv = list(detail, 2);
		assertEquals("上报", text(row(lv, 0), R.id.text1));
		assertEquals(r.get("addTime"), text(row(lv, 0), R.id.text2));
		lv.performItemClick(row(lv, 1), 1, 1);
		CaseHuanjieInfoActivity step = next(detail, CaseHuanjieInfoActivity.class);
		assertEquals("处理", ((TextView) step.findViewById(R.id.caseNodeName)).getText().toString());
		assertEquals(server.store.user(r.get("dealUser")).get("realName"), ((TextView) step.findViewById(R.id.processorName)).getText().toString());
		assertEquals(r.get("chuli"), ((TextView) step.findViewById(R.id.extraContent)).getText().toString());
	}

	/** a violation like R2 (reported by U001 to D1) in that state */
	private static Map<String, String> report(String state, String addTime) {
		// The map is copied so the stored R2 is not changed; removing id keeps the copy from
		// carrying R2's id.
		Map<String, String> r = new HashMap<String, String>(server.store.find("reports", "id", "R2"));
		r.remove("id");
		r.put("state", state);
		r.put("addTime", addTime);
		return server.store.insert("reports", r);
	}

	/** D1's violations in that state, newest first */
	private static List<Map<String, String>> reports(String state) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : server.store.where("reports", "state", state)) {
			// deptIds is split and matched exactly, so "D1,D2" counts but "D10" does not.
			if ("0".equals(r.get("is_weifa")) && !"1".equals(r.get("withdrawn")) && Arrays.asList(r.get("deptIds").split(",")).contains("D1")) {
				list.add(r);
			}
		}
		// Sorts newest first by the addTime string.
		list.sort((a, b) -> b.get("addTime").compareTo(a.get("addTime")));
		return list;
	}

	private static ListView list(Activity a, int count) throws Exception {
		ListView lv = (ListView) a.findViewById(R.id.lvList);
		// Waiting for the exact count also waits past an earlier adapter of another size.
		until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
		return lv;
	}

	private static View row(ListView lv, int i) {
		// A null convertView builds a new row on each call.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** a finger pressed at y1 and lifted at y2; waits for what it loads */
	private static void swipe(Activity a, float y1, float y2) throws Exception {
		// Both events use down time 0 and x 10; only y differs between press and lift.
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y1, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y2, 0));
		// Runs the main looper for one second so that a click following a tap is handled.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);// a tap's click follows it
		settle();
	}

	/** on page 1 of 2 taps (one above the last release, one drifting up) and a swipe down keep the page; swipes page, none past the last; ends on page 2 */
	private static void pages(Activity a, ListView lv, long total) throws Exception {
		// The page-1 adapter is kept so that later checks can prove no page change happened.
		ListAdapter first = lv.getAdapter();
		// Taps: one at 400 above the last release, one at 100, and one drifting up by 3.
		swipe(a, 400, 400);
		swipe(a, 100, 100);
		swipe(a, 300, 297);
		// Swiping down on page 1 must leave the page as it is.
		swipe(a, 100, 400);
		assertSame(first, lv.getAdapter());
		// Swiping up loads page 2, which holds the remaining total - 10 rows.
		swipe(a, 400, 100);
		until(() -> lv.getAdapter().getCount() == total - 10);
		ListAdapter last = lv.getAdapter();
		// Swiping up on the last page must keep its adapter.
		swipe(a, 400, 100);
		assertSame(last, lv.getAdapter());
		swipe(a, 100, 400);
		until(() -> lv.getAdapter().getCount() == 10);
		swipe(a, 400, 100);
		until(() -> lv.getAdapter().getCount() == total - 10);
		// Drains the intents started by tapped rows so they don't reach later next() calls.
		while (shadowOf(a).getNextStartedActivity() != null) {
			// a tap opened a row
		}
	}

	/** a row showing a loaded picture, bound again to a report without one, shows none */
	private static void noStalePicture(Activity a) throws Exception {
		ListView lv = (ListView) a.findViewById(R.id.lvList);
		until(() -> lv.getAdapter() != null);
		// Keeps the last index of each kind; both kinds must be present, since each index
		// otherwise stays 0.
		int with = 0, without = 0;
		for (int i = 0; i < lv.getCount(); i++) {
			// A picShort of "nullimg" marks a report without a picture.
			if ("nullimg".equals(((Map<?, ?>) lv.getAdapter().getItem(i)).get("picShort"))) {
				without = i;
			} else {
				with = i;
			}
		}
		View row = row(lv, with);
		ImageView thumb = (ImageView) row.findViewById(R.id.dbImg);
		until(() -> thumb.getDrawable() instanceof TransitionDrawable);
		// The loaded row is bound again, as convertView, to a report without a picture, so its
		// thumbnail must be cleared.
		lv.getAdapter().getView(without, row, lv);
		assertNull(thumb.getDrawable());
	}

	private static AlertDialog dialog(String message) throws Exception {
		// String.valueOf turns the shadow's message into a string for an exact comparison.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) throws Exception {
		Intent[] in = new Intent[1];
		// The one-slot array lets the lambda hand back the intent it caught.
		until(() -> (in[0] = shadowOf(from).getNextStartedActivity()) != null);
		// setup() runs the activity through create, start and resume.
		return Robolectric.buildActivity(cls, in[0]).setup();
	}
}
