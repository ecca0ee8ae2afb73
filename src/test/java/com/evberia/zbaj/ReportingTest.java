/*
 * Drives the grid member's report flow through the app's screens and checks what lands in
 * server.store: the nothing-found report and its 16:00 gate, violation reports with ticked
 * behaviours, text and photos, the call to a behaviour's department, row reuse in the behaviour
 * list, and a failed list load. The helpers chain: reportScreen logs in and opens the report
 * screen, behaviours goes on through the category list to category 1's behaviours, and tick
 * toggles rows there. clockAt shifts the default time zone so the app's time-of-day check sees a
 * chosen hour, and restoreZone puts the saved zone back after every test.
 */
package com.evberia.zbaj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evberia.utils.adapter.SecondIllegalBehaviorListAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.stream.IntStream;

import backend.Store;

public class ReportingTest extends AppTest {

	/**
	 * Captured when the test instance is built, before any clockAt call; JUnit builds a fresh
	 * instance per test, so each test restores the zone it started with.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		// Without this the shifted zone would leak into later tests and into every time the app
		// formats there.
		TimeZone.setDefault(zone);
	}

	/** the phone's clock reads h:m:s now: the 16:00 gate reads the time of day in the default time zone */
	private static void clockAt(int h, int m, int s) {
		long day = 86400000L;
		// The offset that turns the current UTC time of day into h:m:s, brought into 0..day-1 by
		// the add-and-mod, since Java's % keeps the sign of a negative left side. Example: target
		// 17:00 is 61,200,000; at 20:00 UTC (72,000,000) the difference is -10,800,000, which
		// becomes 75,600,000, that is +21 h.
		long offset = ((((h * 60L + m) * 60 + s) * 1000 - System.currentTimeMillis() % day) % day + day) % day;
		// Offsets above 14 h are taken back a day, so +21 h becomes -3 h, still 17:00 local, and
		// the offset stays within the -12..+14 h span real zones use; the int cast cannot overflow
		// below one day. The clock keeps running, so h:m:s holds only at this moment.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > 14 * 3600000L ? offset - day : offset), "test"));
	}

	/** waits for the dialog with this message and returns it */
	private static AlertDialog dialog(String message) throws Exception {
		// Waits until the newest dialog's message equals the text exactly; String.valueOf turns a
		// null message into "null", so a dialog without message never matches.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static List<Map<String, String>> reports(String userCode) {
		// The tests take the last element of this list as the report just submitted.
		return server.store.where("reports", "userCode", userCode);
	}

	private static IllegalManageUpActivity reportScreen() throws Exception {
		// Main menu entry 0 of the grid member wgy1 leads to OperationActivity, whose zc_ffsb
		// opens the report screen.
		OperationActivity op = menu(login("wgy1", "123456"), 0, OperationActivity.class);
		click(op, R.id.zc_ffsb);
		return next(op, IllegalManageUpActivity.class);
	}

	/** the behaviours of category 1 (安全生产) as the second-level screen lists them, started as 是 → category list starts it */
	private static SecondIllegalBehaviorListActivity behaviours() throws Exception {
		IllegalManageUpActivity up = reportScreen();
		// yesButton means a violation was found and leads on to the first-level category list.
		click(up, R.id.yesButton);
		FirstIllegalBehaviorListActivity first = next(up, FirstIllegalBehaviorListActivity.class);
		ListView cats = (ListView) first.findViewById(R.id.lvList);
		// The adapter appears only once the categories have loaded, so the rows are read after
		// that.
		until(() -> cats.getAdapter() != null);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < cats.getAdapter().getCount(); i++) {
			// Each row is rendered with a fresh view, so its name can be read whether or not the
			// list has laid it out.
			names.add(((TextView) cats.getAdapter().getView(i, null, cats).findViewById(R.id.name)).getText().toString());
		}
		// The list must show every stored category, no more and no fewer.
		assertEquals(server.store.rows("categories").size(), names.size());
		// The row is found by category 1's stored name, so the test does not depend on the order
		// the list uses.
		int f1 = names.indexOf(server.store.find("categories", "id", "1").get("name"));
		cats.performItemClick(cats.getAdapter().getView(f1, null, cats), f1, f1);
		SecondIllegalBehaviorListActivity second = next(first, SecondIllegalBehaviorListActivity.class);
		ListView list = (ListView) second.findViewById(R.id.lvList);
		until(() -> list.getAdapter() != null);
		// Category 1's list holds exactly the behaviours stored with parentId 1.
		assertEquals(server.store.where("behaviours", "parentId", "1").size(), list.getAdapter().getCount());
		return second;
	}

	/** ticks the row that shows this behaviour */
	private static void tick(SecondIllegalBehaviorListActivity second, String behaviourId) {
		ListView list = (ListView) second.findViewById(R.id.lvList);
		String name = server.store.find("behaviours", "id", behaviourId).get("name");
		// All rows must be laid out as children; otherwise a behaviour below the visible ones
		// could not be found and the tick would do nothing.
		assertEquals(list.getAdapter().getCount(), list.getChildCount());
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
				// Clicking the check box toggles it, so calling tick twice for one behaviour
				// unticks it; every row with a matching name is clicked.
				row.findViewById(R.id.ckselected).performClick();
			}
		}
	}

	@Test
	public void nothingFoundIsReportedAfterFourAndReturnsToOperation() throws Exception {
		IllegalManageUpActivity up = reportScreen();
		// The screen starts with the no-violation choice checked, so submitting needs no other
		// input.
		assertTrue(((CheckBox) up.findViewById(R.id.noButton)).isChecked());
		// After the 16:00 gate, so the submit goes through.
		clockAt(17, 0, 0);
		click(up, R.id.btn_submit);
		// Pressing the success dialog's negative button must return to OperationActivity and
		// finish the report screen.
		dialog("提交成功").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertNotNull(next(up, OperationActivity.class));
		assertTrue(up.isFinishing());
		List<Map<String, String>> mine = reports("U001");
		// The newest report of U001 stores is_weifa "1" for nothing found, the user's org C1 and a
		// fixed problem text.
		Map<String, String> r = mine.get(mine.size() - 1);
		assertEquals("1", r.get("is_weifa"));
		assertEquals("C1", r.get("orgId"));
		assertEquals("没有发现非法违法行为", r.get("problem"));
	}

	@Test
	public void nothingFoundIsRefusedBeforeFour() throws Exception {
		IllegalManageUpActivity up = reportScreen();
		// Counted before both submits so that the refused one can be shown to store nothing.
		int before = server.store.rows("reports").size();
		// One minute before the gate the submit is refused with the after-16:00 message.
		clockAt(15, 59, 0);
		click(up, R.id.btn_submit);
		dialog("不存在非法违法行为情况的请于工作日16时后上报！");
		// Exactly 16:00 already passes, so the gate includes its boundary.
		clockAt(16, 0, 0);
		click(up, R.id.btn_submit);
		dialog("提交成功");
		// Only the second submit added a row.
		assertEquals(before + 1, server.store.rows("reports").size());
	}

	@Test
	public void violationWithBehavioursTextAndPhotoIsStoredForItsDepartments() throws Exception {
		SecondIllegalBehaviorListActivity second = behaviours();
		// Two behaviours of category 1 are ticked; both must end up in behaviourIds.
		tick(second, "B11");
		tick(second, "B12");
		((EditText) second.findViewById(R.id.problem)).setText("河边有人私挖矿石");
		mediaScanner();
		click(second, R.id.tvSkuPic);
		// Item 0 of the photo source dialog is the camera.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Intent camera = shadowOf(second).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The app names the target file through EXTRA_OUTPUT; the test writes a red picture there,
		// creating its folders, as a camera app would.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		Files.write(shot.toPath(), Store.picture(Color.RED));
		// The result carries no data intent, so the app has to take the photo from the path it
		// chose.
		shadowOf(second).receiveResult(camera, Activity.RESULT_OK, null);
		click(second, R.id.btnSubmit);
		dialog("提交成功").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertNotNull(next(second, OperationActivity.class));
		assertTrue(second.isFinishing());

		List<Map<String, String>> mine = reports("U001");
		Map<String, String> r = mine.get(mine.size() - 1);
		// is_weifa "0" marks a violation; the new report is stored as WCL with pg WPG and
		// department list D1.
		assertEquals("0", r.get("is_weifa"));
		assertEquals("河边有人私挖矿石", r.get("problem"));
		assertEquals("1", r.get("categoryId"));
		// The order of the ids is not fixed, so either order passes.
		assertTrue(r.get("behaviourIds").matches("B11,B12|B12,B11"));
		assertEquals("D1", r.get("deptIds"));
		assertEquals("WCL", r.get("state"));
		assertEquals("WPG", r.get("pg"));
		// fileNames holds the uploaded name, and the picture must be stored under upload/img/.
		assertNotNull(server.store.file("upload/img/" + r.get("fileNames")));

		login("ld1", "123456");// the leaders' search finds it under 线索来源 网格员巡查
		// The leaders' list is opened directly with an empty iswfTypeId and hylyTypeId H1; one of
		// its items must carry the report's id under the upper-case key ID.
		ListView found = (ListView) start(LeaderIllegalListActivity.class, new Intent(second, LeaderIllegalListActivity.class)
				.putExtra("iswfTypeId", "").putExtra("hylyTypeId", "H1")).findViewById(R.id.lvList);
		until(() -> found.getAdapter() != null);
		assertTrue(IntStream.range(0, found.getAdapter().getCount())
				.anyMatch(i -> r.get("id").equals(((Map<?, ?>) found.getAdapter().getItem(i)).get("ID"))));
	}

	@Test
	public void nothingTickedIsRefused() throws Exception {
		SecondIllegalBehaviorListActivity second = behaviours();
		int before = server.store.rows("reports").size();
		// Submitting with nothing ticked shows the choose-a-behaviour message and leaves the
		// report count unchanged.
		click(second, R.id.btnSubmit);
		dialog("请选择非法违法行为!");
		assertEquals(before, server.store.rows("reports").size());
	}

	@Test
	public void oneTickedBehaviourCallsItsDepartment() throws Exception {
		SecondIllegalBehaviorListActivity second = behaviours();
		// With B11 and B12 both ticked, the call button only shows the several-behaviours toast.
		tick(second, "B11");
		tick(second, "B12");
		click(second, R.id.btnTel);
		assertEquals("您选择了多个非法违法行为，暂时无法呼出！", ShadowToast.getTextOfLatestToast());
		// A second tick unticks B12, leaving B11 alone.
		tick(second, "B12");
		click(second, R.id.btnTel);
		String tel = server.store.find("behaviours", "id", "B11").get("tel");
		// The confirmation quotes the tel stored for B11, and its negative button places the call.
		dialog("您要呼叫是号码是'" + tel + "',是否确认呼出？").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs whatever the click queued on the main looper before the started activity is read.
		ShadowLooper.idleMainLooper();
		Intent call = shadowOf(second).getNextStartedActivity();
		// A direct CALL intent with a tel: URI of that number.
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:" + tel, call.getDataString());
	}

	@Test
	public void photosFromCameraAndGalleryShowInTheStripOpenFullAndAreAllUploaded() throws Exception {
		SecondIllegalBehaviorListActivity second = behaviours();
		// Two pictures are put in the public DCIM folder; the picker is then expected to list
		// exactly these two.
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dcim.mkdirs();
		Files.write(new File(dcim, "a.png").toPath(), Store.picture(Color.GREEN));
		Files.write(new File(dcim, "b.png").toPath(), Store.picture(Color.BLUE));
		click(second, R.id.tvSkuPic);
		// Item 1 of the photo source dialog is the gallery.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		ImageMainActivity pick = next(second, ImageMainActivity.class);
		GridView grid = (GridView) pick.findViewById(R.id.gvImages);
		assertEquals(2, grid.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			// Clicking each grid cell selects both pictures.
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		}
		click(pick, R.id.btnOk);
		// Robolectric does not deliver the picker's result by itself, so it is handed to the
		// report screen with the picker's intent and result intent.
		shadowOf(second).receiveResult(pick.getIntent(), Activity.RESULT_OK, shadowOf(pick).getResultIntent());

		// The thumbnails sit in the first child of the galley view, one per picture.
		ViewGroup strip = (ViewGroup) ((ViewGroup) second.findViewById(R.id.galley)).getChildAt(0);
		assertEquals(2, strip.getChildCount());
		// Clicking the second thumbnail must open it full size with a drawable set.
		strip.getChildAt(1).performClick();
		ImageviewActivity full = next(second, ImageviewActivity.class);
		assertNotNull(((ImageView) full.findViewById(R.id.imview)).getDrawable());

		tick(second, "B11");
		click(second, R.id.btnSubmit);
		dialog("提交成功");
		List<Map<String, String>> mine = reports("U001");
		// fileNames is comma-separated, one uploaded name per picture, and each name must exist
		// under upload/img/.
		String[] files = mine.get(mine.size() - 1).get("fileNames").split(",");
		assertEquals(2, files.length);
		for (String f : files) {
			assertNotNull(f, server.store.file("upload/img/" + f));
		}
	}

	@Test
	public void aRecycledRowShowsWhetherItsOwnBehaviourIsTicked() throws Exception {
		SecondIllegalBehaviorListActivity second = behaviours();
		ListView list = (ListView) second.findViewById(R.id.lvList);
		SecondIllegalBehaviorListAdapter adapter = (SecondIllegalBehaviorListAdapter) list.getAdapter();
		// Row 0's view is reused below for row 1 and then for row 0 again, as a scrolling list
		// reuses views.
		View row = list.getChildAt(0);
		row.findViewById(R.id.ckselected).performClick();
		// Rebinding to row 1 must clear the tick, so the box follows the row's own behaviour and
		// not the view's last state.
		assertFalse(((CheckBox) adapter.getView(1, row, list).findViewById(R.id.ckselected)).isChecked());
		assertTrue(((CheckBox) adapter.getView(0, row, list).findViewById(R.id.ckselected)).isChecked());
		// The adapter's selection map is keyed by behaviour id and holds only row 0's id.
		assertEquals(Collections.singleton(((JSONObject) adapter.getItem(0)).getString("id")), adapter.getSelectedhm().keySet());
	}

	@Test
	public void submitAndCallAnswerAfterTheBehavioursFailedToLoad() throws Exception {
		replace("appStatic/illegalmanage/getSecondIllegalBehaviorList", req -> null);// 404: the app's request fails
		login("wgy1", "123456");
		// The screen is started directly with parentId 1 and its category name as extras.
		SecondIllegalBehaviorListActivity second = start(SecondIllegalBehaviorListActivity.class, new Intent().putExtra("parentId", "1").putExtra("name", "安全生产"));
		dialog("网络异常，请稍候再试或联系管理员");
		// With no behaviours loaded, submit and call still answer with their no-selection
		// messages.
		click(second, R.id.btnSubmit);
		dialog("请选择非法违法行为!");
		click(second, R.id.btnTel);
		// The toast for no selection differs from the one for several.
		assertEquals("您没有选择非法违法行为，暂时无法呼出！", ShadowToast.getTextOfLatestToast());
	}
}
