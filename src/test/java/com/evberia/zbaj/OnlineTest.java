/*
 * Robolectric tests of the online question screens: the list and its filters, asking with a
 * department and a photo, the department picker and clearing it, a department's reply as the asker
 * later sees it, row reuse in the list, and a picker whose load failed. `pickDepartment` and `tap`
 * drive the department field's + and × icons and hand the picker's result back. `find` locates a
 * tree node by value or a list row by id. Expected values come from the shared server store.
 */
package com.evberia.zbaj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evberia.utils.tree.OnlineTreeNode;
import com.evberia.utils.util.FileUtil;
import com.evberia.utils.util.MyApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import backend.Store;

public class OnlineTest extends AppTest {

	@Test
	public void listShowsQuestionsNewestFirstAndHonoursFilters() throws Exception {
		OnlineActivity list = menu(login("wgy1", "123456"), 4, OnlineActivity.class);
		List<Map<String, String>> stored = server.store.rows("online");
		ListView lv = loaded(list);
		assertEquals(stored.size(), lv.getAdapter().getCount());
		// The first row is expected to be the store's last question, so the list shows questions
		// newest first.
		assertEquals(stored.get(stored.size() - 1).get("title"), text(lv, 0, R.id.text1));
		assertEquals("环境保护局", text(lv, 0, R.id.text2));

		// The `orgid` and `tag` extras narrow the list to the single question OQ1.
		Intent in = new Intent().putExtra("orgid", "D1").putExtra("tag", "0");
		lv = loaded(start(OnlineActivity.class, in));
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("OQ1", row(lv, 0).get("id"));
	}

	@Test
	public void askWithDepartmentAndPhotoIsStoredAndListed() throws Exception {
		MainUIActivity main = login("wgy1", "123456");
		OnlineActivity list = menu(main, 4, OnlineActivity.class);
		click(list, R.id.ywzxwdan);
		OnlineAddActivity add = next(list, OnlineAddActivity.class);
		((EditText) add.findViewById(R.id.ywwtbt)).setText("加油站检查");
		((EditText) add.findViewById(R.id.ywnr)).setText("多久检查一次？");
		((EditText) add.findViewById(R.id.ywhyly)).setText("危化品");
		pickDepartment(add, "D2");
		// After picking, the field shows the department's name rather than its id.
		assertEquals("公安局", ((TextView) add.findViewById(R.id.ywselectIllegalBehavior)).getText().toString());

		mediaScanner();
		click(add, R.id.mPhoto);
		IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
		// The test writes the photo to `PHOTO_FOLDER/default.jpg` itself and returns RESULT_OK
		// with null data. The screen therefore has to take the picture from that path, not from
		// the result intent.
		File photo = new File(FileUtil.PHOTO_FOLDER, "default.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), Store.picture(Color.RED));
		shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// One thumbnail is expected inside the gallery's first child.
		assertEquals(1, ((ViewGroup) ((ViewGroup) add.findViewById(R.id.galley)).getChildAt(0)).getChildCount());

		click(add, R.id.mButtonSubmit);
		shows("提交成功");
		List<Map<String, String>> stored = server.store.rows("online");
		Map<String, String> q = stored.get(stored.size() - 1);
		assertEquals("D2", q.get("org"));
		assertEquals("U001", q.get("userCode"));
		assertEquals("危化品", q.get("industry"));
		// The uploaded picture is stored under upload/img with the name kept in `fileNames`.
		assertNotNull(server.store.file("upload/img/" + q.get("fileNames")));

		ListView lv = loaded(menu(main, 4, OnlineActivity.class));
		assertEquals("加油站检查", text(lv, 0, R.id.text1));
		assertEquals("公安局", text(lv, 0, R.id.text2));
	}

	@Test
	public void pickerGetsTheChosenDepartmentAndDeleteClearsIt() throws Exception {
		OnlineActivity list = menu(login("wgy1", "123456"), 4, OnlineActivity.class);
		click(list, R.id.ywzxwdan);
		OnlineAddActivity add = next(list, OnlineAddActivity.class);
		pickDepartment(add, "D3");
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		// After picking, the app holds the online department tree, and the other tree array stays
		// null.
		assertNotNull(app.getTreeOnlineJsonArray());
		assertNull(app.getTreeJsonArray());

		tap(add, true);
		OnlineBehaviorTreeActivity tree = start(OnlineBehaviorTreeActivity.class,
				shadowOf(add).getNextStartedActivityForResult().intent);
		ListView nodes = (ListView) tree.findViewById(R.id.code_list);
		// Reopening the picker shows the earlier choice D3 already checked.
		assertTrue(((OnlineTreeNode) nodes.getAdapter().getItem(find(nodes, "D3"))).isChecked());

		// × clears the department, so submitting with a title and content is rejected and no row
		// is added.
		tap(add, false);
		((EditText) add.findViewById(R.id.ywwtbt)).setText("标题");
		((EditText) add.findViewById(R.id.ywnr)).setText("内容");
		int before = server.store.rows("online").size();
		click(add, R.id.mButtonSubmit);
		assertEquals("咨询部门不能为空", dialogMessage());
		assertEquals(before, server.store.rows("online").size());
	}

	@Test
	public void addressedDepartmentRepliesAndTheAskerSeesIt() throws Exception {
		OnlineActivity list = menu(login("bm1", "123456"), 4, OnlineActivity.class);
		ListView lv = loaded(list);
		// As bm1, OQ2 opens the detail screen while OQ1 opens the reply screen.
		lv.performItemClick(null, find(lv, "OQ2"), 0);
		next(list, OnlineDetailActivity.class);
		lv.performItemClick(null, find(lv, "OQ1"), 0);
		OnlineReplyActivity reply = next(list, OnlineReplyActivity.class);
		ListView steps = (ListView) reply.findViewById(R.id.lvList);
		until(() -> steps.getAdapter() != null);
		assertEquals(1, steps.getAdapter().getCount());
		click(reply, R.id.buttomSubmit);
		// An empty reply is rejected before anything is sent.
		assertEquals("回复不能为空", dialogMessage());
		((EditText) reply.findViewById(R.id.ywhdzxdf)).setText("需配备灭火器和消防沙");
		click(reply, R.id.buttomSubmit);
		shows("提交成功");
		// The reply is recorded as coming from bm1's user code, U002.
		assertEquals("U002", server.store.find("online", "id", "OQ1").get("replyUserCode"));

		list = menu(login("wgy1", "123456"), 4, OnlineActivity.class);
		lv = loaded(list);
		lv.performItemClick(null, find(lv, "OQ1"), 0);
		OnlineDetailActivity detail = next(list, OnlineDetailActivity.class);
		assertEquals("需配备灭火器和消防沙", ((TextView) detail.findViewById(R.id.replyid)).getText().toString());
		assertEquals(1, ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.galley)).getChildAt(0)).getChildCount());
		ListView done = (ListView) detail.findViewById(R.id.lvList);
		until(() -> done.getAdapter() != null);
		// After the reply the asker sees two processing steps, the second by the replier.
		assertEquals(2, done.getAdapter().getCount());
		assertEquals("李处理", ((Map<?, ?>) done.getAdapter().getItem(1)).get("processorName"));
	}

	@Test
	public void aReusedRowWithoutPictureKeepsNoneOfTheLastRow() throws Exception {
		ListView lv = loaded(menu(login("wgy1", "123456"), 4, OnlineActivity.class));
		View row = lv.getAdapter().getView(find(lv, "OQ1"), null, lv);
		ImageView img = (ImageView) row.findViewById(R.id.dbImg);
		// Waits for OQ1's picture to land; it arrives as a TransitionDrawable.
		until(() -> img.getDrawable() instanceof TransitionDrawable);
		// Reusing that row for OQ2, which has no picture, must leave the image empty rather than
		// keep OQ1's.
		lv.getAdapter().getView(find(lv, "OQ2"), row, lv);
		assertNull(img.getDrawable());
	}

	/** 确定 while the departments failed to load: nothing is chosen and the picker stays open */
	@Test
	public void confirmingAnUnloadedPickerChoosesNothing() throws Exception {
		login("wgy1", "123456");
		// A handler that returns null makes the department load fail, which brings up the network
		// error dialog.
		replace("appStatic/online/getOrgDepartmentList", req -> null);
		OnlineBehaviorTreeActivity tree = start(OnlineBehaviorTreeActivity.class, new Intent().putExtra("selectedUserCodes", ""));
		assertEquals("网络异常，请稍候再试或联系管理员", dialogMessage());
		((GridView) ((ViewGroup) tree.findViewById(R.id.toolBar)).getChildAt(0)).performItemClick(null, 0, 0);
		assertTrue(!tree.isFinishing());
	}

	/** taps + (add) or × on the department field */
	private static void tap(OnlineAddActivity add, boolean plus) {
		View v = add.findViewById(R.id.ywselectIllegalBehavior);
		// Offsets from the right edge are 54dp for + and 10dp for ×. At width 600 and density 1.5
		// these give x=519 and x=585.
		float x = v.getWidth() - (plus ? 54 : 10) * v.getResources().getDisplayMetrics().density;
		// A lone ACTION_UP is enough for the field's icon handling.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
	}

	/** picks a department in the tree the field's + opens, and hands the result back */
	private static void pickDepartment(OnlineAddActivity add, String deptId) throws Exception {
		tap(add, true);
		IntentForResult f = shadowOf(add).getNextStartedActivityForResult();
		OnlineBehaviorTreeActivity tree = start(OnlineBehaviorTreeActivity.class, f.intent);
		ListView nodes = (ListView) tree.findViewById(R.id.code_list);
		until(() -> nodes.getAdapter() != null);
		int i = find(nodes, deptId);
		nodes.performItemClick(null, i, i);
		GridView bar = (GridView) ((ViewGroup) tree.findViewById(R.id.toolBar)).getChildAt(0);
		bar.performItemClick(null, 0, 0);
		// Confirming a choice finishes the picker, and its result is then fed back to the form.
		assertTrue(tree.isFinishing());
		shadowOf(add).receiveResult(f.intent, shadowOf(tree).getResultCode(), shadowOf(tree).getResultIntent());
	}

	/** the position of the tree node or list row with that value / id */
	private static int find(ListView lv, String id) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			// Tree nodes are matched on `getValue()` and list rows on their "id" entry. Any other
			// item type fails the cast.
			if (id.equals(o instanceof OnlineTreeNode ? ((OnlineTreeNode) o).getValue() : ((Map<?, ?>) o).get("id"))) {
				return i;
			}
		}
		// A missing id fails the test here instead of returning an invalid position.
		throw new AssertionError("no " + id);
	}

	private static ListView loaded(OnlineActivity a) throws Exception {
		ListView lv = (ListView) a.findViewById(R.id.lvList);
		until(() -> lv.getAdapter() != null);
		return lv;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> row(ListView lv, int i) {
		return (Map<String, String>) lv.getAdapter().getItem(i);
	}

	private static String text(ListView lv, int i, int id) {
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}

	private static void shows(String msg) throws Exception {
		until(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// `String.valueOf` turns a null message into "null", so a dialog with no message never
			// matches.
			return d != null && msg.equals(String.valueOf(shadowOf(d).getMessage()));
		});
	}
}
