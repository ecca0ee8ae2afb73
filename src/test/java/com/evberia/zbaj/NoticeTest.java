/*
 * Robolectric tests of the notice screens: the list with its read and unread counts, opening a
 * notice so it is marked read, loading further pages by swiping up, and the send form with its
 * checks and receiver picker. Each test builds its expected values from the backend store through
 * `noticesOf`, then compares them with what the screens render, read back through `row`, `text`
 * and `icon`. The send test also checks the rows the form writes into that store.
 */
package com.evberia.zbaj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evberia.utils.tree.EditTextWithAdd;
import com.evberia.utils.tree.TreeActivity;
import com.evberia.utils.util.MyApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeTest extends AppTest {

	/** the user's notices as the store holds them, newest first */
	private static List<Map<String, String>> noticesOf(String userCode) {
		// Joins each receiver row of the user to its notice row. Each notice map is copied before
		// `isView` is put into it, so the row that `find` returned is not written to.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : server.store.where("noticeReceivers", "userCode", userCode)) {
			Map<String, String> n = new HashMap<String, String>(server.store.find("notices", "id", r.get("noticeId")));
			n.put("isView", r.get("isView"));
			list.add(n);
		}
		// Descending string order on `addTime`. This matches time order only because the times are
		// written as zero-padded "yyyy-MM-dd HH:mm:ss", as the paging test builds them.
		list.sort((a, b) -> b.get("addTime").compareTo(a.get("addTime")));
		return list;
	}

	private static YcInformationListActivity openList(String loginName) throws Exception {
		YcInformationListActivity a = menu(login(loginName, "123456"), 2, YcInformationListActivity.class);
		// The condition holds once the list has an adapter, so callers read loaded rows rather
		// than an empty list.
		until(() -> ((ListView) a.findViewById(R.id.lvList)).getAdapter() != null);
		return a;
	}

	private static View row(ListView list, int i) {
		// A null convertView makes the adapter build a fresh row on each call, so a row fetched
		// before a change does not show that change.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int icon(View row) {
		// The resource id that the row's background drawable was created from, for comparison with
		// `R.drawable.yidu` or `R.drawable.weidu`.
		return shadowOf(((ImageView) row.findViewById(R.id.isRead)).getBackground()).getCreatedFromResId();
	}

	@Test
	public void listShowsTheUsersNoticesWithReadCounts() throws Exception {
		List<Map<String, String>> mine = noticesOf("U001");
		// Only an `isView` of "0" counts as unread; every other notice counts as read. With 5
		// notices and 2 of them at "0", the header should read "已读：3条；未读：2条".
		int unread = 0;
		for (Map<String, String> n : mine) {
			unread += "0".equals(n.get("isView")) ? 1 : 0;
		}
		YcInformationListActivity a = openList("wgy1");
		assertEquals("已读：" + (mine.size() - unread) + "条；未读：" + unread + "条", ((TextView) a.findViewById(R.id.text0)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.lvList);
		assertEquals(mine.size(), list.getAdapter().getCount());
		for (int i = 0; i < mine.size(); i++) {
			assertEquals(mine.get(i).get("name"), text(row(list, i), R.id.text1));
			// The icon check treats only "1" as read, while the header count treats everything but
			// "0" as read.
			assertEquals("1".equals(mine.get(i).get("isView")) ? R.drawable.yidu : R.drawable.weidu, icon(row(list, i)));
		}
	}

	@Test
	public void tappingAnUnreadNoticeShowsItAndMarksItRead() throws Exception {
		YcInformationListActivity a = openList("wgy1");
		ListView list = (ListView) a.findViewById(R.id.lvList);
		List<Map<String, String>> mine = noticesOf("U001");
		int i = 0;
		// Finds the first unread notice. If U001 has none, `get` runs past the end and throws, so
		// the fixture must give U001 an unread notice.
		while (!"0".equals(mine.get(i).get("isView"))) {
			i++;
		}
		Map<String, String> n = mine.get(i);
		String counts = ((TextView) a.findViewById(R.id.text0)).getText().toString();
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		// The badge is captured before the tap so the decrement can be checked afterwards.
		int badge = app.getNotReadInformationNum();
		list.performItemClick(row(list, i), i, i);

		YcInformationActivity detail = next(a, YcInformationActivity.class);
		assertEquals(n.get("name"), ((TextView) detail.findViewById(R.id.informationName)).getText().toString());
		assertEquals(n.get("limitedDate"), ((TextView) detail.findViewById(R.id.limitedDate)).getText().toString());
		assertEquals(server.store.user(n.get("sender")).get("realName"), ((TextView) detail.findViewById(R.id.userName)).getText().toString());
		String url = shadowOf((WebView) detail.findViewById(R.id.wv)).getLastLoadedUrl();
		// The detail shows its body through the WebView, so the test follows the loaded URL to
		// check the content it serves.
		assertTrue(url, url.endsWith("getInformationContent?id=" + n.get("id")));
		try (InputStream in = new URL(url).openStream()) {
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// Only the first line of the stored content is searched for in the served body.
			assertTrue(body, body.contains(n.get("content").split("\n")[0]));
		}
		// `indexOf` finds `n` again by map equality. This works because marking a notice read does
		// not change its `addTime`, so the order stays the same.
		until(() -> "1".equals(noticesOf("U001").get(mine.indexOf(n)).get("isView")));

		// the list counts one more read, the row's icon and the badge go down; a second tap changes nothing
		String after = ((TextView) a.findViewById(R.id.text0)).getText().toString();
		// Only asks that the header changed, not the new numbers it shows.
		assertTrue(counts + " → " + after, !after.equals(counts));
		assertEquals(R.drawable.yidu, icon(row(list, i)));
		assertEquals(badge - 1, app.getNotReadInformationNum());
		// A second tap on the now-read row must leave both the header and the badge where they
		// were.
		list.performItemClick(row(list, i), i, i);
		assertEquals(after, ((TextView) a.findViewById(R.id.text0)).getText().toString());
		assertEquals(badge - 1, app.getNotReadInformationNum());
	}

	@Test
	public void swipingUpLoadsTheNextPageAndTapsOpenTheRowShown() throws Exception {
		for (int k = 0; k < 12; k++) {
			Map<String, String> n = new HashMap<String, String>();
			n.put("name", "分页通知" + k);
			n.put("type", "1");
			n.put("content", "内容" + k);
			n.put("sender", "U004");
			// `%02d` gives 2025-01-01 through 2025-01-12, so string order and date order agree.
			n.put("addTime", String.format("2025-01-%02d 10:00:00", k + 1));
			server.store.insert("notices", n);
			Map<String, String> r = new HashMap<String, String>();
			// Reads `n`'s id right after the insert, so the insert is expected to fill the id into
			// the map it is given.
			r.put("noticeId", n.get("id"));
			r.put("userCode", "U006");
			r.put("isView", "0");
			server.store.insert("noticeReceivers", r);
		}
		List<Map<String, String>> mine = noticesOf("U006");
		YcInformationListActivity a = openList("wgy2");
		ListView list = (ListView) a.findViewById(R.id.lvList);
		assertTrue(list.getAdapter().getCount() < mine.size());
		// Each pass swipes from y=400 up to y=100 and waits for the row count to grow. The loop
		// ends once every stored notice is shown.
		while (list.getAdapter().getCount() < mine.size()) {
			int shown = list.getAdapter().getCount();
			long t = SystemClock.uptimeMillis();
			a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
			until(() -> list.getAdapter().getCount() > shown);
		}
		assertEquals(mine.size(), list.getAdapter().getCount());
		for (int i = 0; i < mine.size(); i++) {
			assertEquals(mine.get(i).get("name"), text(row(list, i), R.id.text1));
		}
		int last = mine.size() - 1;
		list.performItemClick(row(list, last), last, last);
		// Tapping a row starts the detail with the notice's id and name as extras.
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals(mine.get(last).get("id"), opened.getStringExtra("id"));
		assertEquals(mine.get(last).get("name"), opened.getStringExtra("informationName"));
	}

	/** touches the receivers field's + (add) or × (remove) icon */
	private static void touchIcon(EditTextWithAdd field, boolean add) {
		// Aims at the centre of a 36dp icon at the right edge: + sits 1.5 icon widths in, × sits
		// 0.5. At width 720 and density 2 an icon is 72px, so + is at x=612 and × at x=684.
		float x = field.getWidth() - (add ? 1.5f : 0.5f) * (36 * field.getResources().getDisplayMetrics().density);
		long t = SystemClock.uptimeMillis();
		field.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
	}

	/** 保存, then the message of the dialog that follows (not the progress dialog) */
	private static String save(YcInformationSendActivity send) throws Exception {
		// Clearing the dialogs first keeps a message from an earlier save from being read as this
		// one's.
		ShadowAlertDialog.reset();
		click(send, R.id.ButtonSave);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog == false
				&& ShadowAlertDialog.getLatestAlertDialog() != null);
		return dialogMessage();
	}

	@Test
	public void sentNoticeReachesTheChosenReceiversAfterTheFormsChecks() throws Exception {
		YcInformationListActivity a = openList("ld1");
		click(a, R.id.ButtAdd);
		YcInformationSendActivity send = next(a, YcInformationSendActivity.class);
		Spinner types = (Spinner) send.findViewById(R.id.informationTypeSpinner);
		until(() -> types.getAdapter() != null);
		// One entry per stored info type plus the "请选择" placeholder at position 0.
		assertEquals(server.store.rows("infoTypes").size() + 1, types.getAdapter().getCount());
		assertEquals("请选择", types.getAdapter().getItem(0));

		// The form reports its checks one at a time, in order: name, type, date, content, then
		// receivers. Filling each field uncovers the next check.
		assertEquals("通知名称不能为空!", save(send));
		((EditText) send.findViewById(R.id.informationName)).setText("防火检查");
		assertEquals("通知类型不能为空!", save(send));
		types.setSelection(2);
		until(() -> types.getSelectedItemPosition() == 2);
		assertEquals("有效期限不能为空!", save(send));
		((EditText) send.findViewById(R.id.limitedDate)).setText("2030-01-31");
		assertEquals("通知内容不能为空!", save(send));
		((EditText) send.findViewById(R.id.informationContent)).setText("请排查辖区防火隐患。");
		assertEquals("接收人不能为空!", save(send));

		// + opens the tree; the receiver chosen there comes back into the field
		EditTextWithAdd receivers = (EditTextWithAdd) send.findViewById(R.id.selectUserNames);
		touchIcon(receivers, true);
		TreeActivity tree = next(send, TreeActivity.class);
		ListView nodes = (ListView) tree.findViewById(R.id.treeList);
		until(() -> nodes.getAdapter() != null);
		Map<String, String> bm1 = server.store.find("users", "loginName", "bm1");
		int i = 0;
		// Scans the tree rows for bm1's real name. The scan runs past the end and throws if bm1 is
		// not listed.
		while (!bm1.get("realName").equals(text(row(nodes, i), R.id.treeText))) {
			i++;
		}
		nodes.performItemClick(row(nodes, i), i, i);
		click(tree, R.id.btnSure);
		// Hands the tree's result back to the send screen, which is how the chosen receiver
		// reaches its field.
		shadowOf(send).receiveResult(tree.getIntent(), shadowOf(tree).getResultCode(), shadowOf(tree).getResultIntent());
		assertEquals(bm1.get("realName"), receivers.getText().toString());

		// × removes the receivers again
		touchIcon(receivers, false);
		assertEquals("", receivers.getText().toString());
		// Typing the name by hand still fails the receivers check and stores no notice.
		receivers.setText(bm1.get("realName"));
		assertEquals("接收人不能为空!", save(send));
		assertTrue(server.store.where("notices", "name", "防火检查").isEmpty());

		touchIcon(receivers, true);
		tree = next(send, TreeActivity.class);
		ListView again = (ListView) tree.findViewById(R.id.treeList);
		// Reuses position `i` from the first tree, so the second tree is expected to list its
		// nodes in the same order.
		again.performItemClick(row(again, i), i, i);
		click(tree, R.id.btnSure);
		shadowOf(send).receiveResult(tree.getIntent(), shadowOf(tree).getResultCode(), shadowOf(tree).getResultIntent());
		assertEquals("通知发送成功", save(send));
		Map<String, String> n = server.store.find("notices", "name", "防火检查");
		assertEquals(server.store.rows("infoTypes").get(1).get("value"), n.get("type"));
		// The sender is the logged-in ld1, stored as U004.
		assertEquals("U004", n.get("sender"));
		List<Map<String, String>> got = server.store.where("noticeReceivers", "noticeId", n.get("id"));
		assertEquals(1, got.size());
		assertEquals(bm1.get("userCode"), got.get(0).get("userCode"));

		// the receiver finds it unread at the top of the list
		ListView list = (ListView) openList("bm1").findViewById(R.id.lvList);
		assertEquals("防火检查", text(row(list, 0), R.id.text1));
		assertEquals(R.drawable.weidu, icon(row(list, 0)));
	}
}
