/*
 * Robolectric tests of the archive screens opened from menu cell 1: bulletins, laws with their
 * attachments, and accident reports with their search. Each test logs in under a role, walks from
 * list to detail, and checks the screens, the MyApp unread counts and badges, and the read marks
 * the server store records. Expected values come from the seeded store, mostly through newest,
 * which orders rows the way the lists show them. The role test checks which archive rows and
 * badges each login sees.
 */
package com.evberia.zbaj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evberia.utils.util.MyApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArchiveTest extends AppTest {

	private static MyApp app() {
		// The application Robolectric runs is the app's MyApp, which holds the unread counts and
		// badge views checked below.
		return (MyApp) RuntimeEnvironment.getApplication();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static View row(ListView list, int i) {
		// A fresh row view for position i, built without reuse so its fields reflect that item
		// only.
		return list.getAdapter().getView(i, null, list);
	}

	private static ListView loaded(android.app.Activity a) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.lvList);
		// The adapter is set once the list's data arrives.
		until(() -> list.getAdapter() != null);
		return list;
	}

	private static void tap(ListView list, int i) {
		list.performItemClick(row(list, i), i, i);
	}

	/** the table's rows, newest first by the key */
	private static List<Map<String, String>> newest(String table, String key) {
		List<Map<String, String>> rows = server.store.rows(table);
		// Keys are compared as strings, which is newest first for fixed-width timestamps written
		// year first.
		rows.sort((a, b) -> b.get(key).compareTo(a.get(key)));
		return rows;
	}

	private static void swipeUp(android.app.Activity a) {
		long t = SystemClock.uptimeMillis();
		// A press at y=500 released at y=100 50 ms later: a 400-pixel upward drag with no move
		// events between.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void bulletinListOpensItsDetail() throws Exception {
		List<Map<String, String>> informs = newest("informs", "addtime");
		BusinessArchivesActivity archives = menu(login("wgy1", "123456"), 1, BusinessArchivesActivity.class);
		click(archives, R.id.qktb);
		InfromActivity a = next(archives, InfromActivity.class);
		ListView list = loaded(a);
		assertEquals(informs.size(), list.getAdapter().getCount());
		int i = 0;
		// Finds the first bulletin with several photos joined by ';'; the seeded data must contain
		// one, or the index runs past the end.
		while (informs.get(i).get("photos").indexOf(';') < 0) {
			i++;
		}
		Map<String, String> inf = informs.get(i);
		// The row at the same index is checked, which holds because the list shows bulletins
		// newest first.
		assertEquals(inf.get("title"), text(row(list, i), R.id.text1));
		assertEquals(inf.get("adduser"), text(row(list, i), R.id.text2));
		tap(list, i);
		InfromDetailActivity d = next(a, InfromDetailActivity.class);
		assertEquals(inf.get("happentime"), text(d, R.id.happentime_qktb));
		assertEquals(inf.get("happenplace"), text(d, R.id.happenplace_qktb));
		assertEquals(inf.get("opinion"), text(d, R.id.opinion_qktb));
		assertEquals(server.store.find("orgs", "id", inf.get("orgId")).get("name"), text(d, R.id.orgName));
		// The gallery's first child holds one view per photo, so "a.png;b.png" expects 2.
		assertEquals(inf.get("photos").split(";").length, ((ViewGroup) ((ViewGroup) d.findViewById(R.id.galley)).getChildAt(0)).getChildCount());
	}

	@Test
	public void bulletinsLoadTheNextPageOnSwipeUp() throws Exception {
		// Twelve copies of the first bulletin with the id removed and distinct addtime values give
		// the list more than one page.
		for (int n = 0; n < 12; n++) {
			Map<String, String> r = new HashMap<String, String>(server.store.rows("informs").get(0));
			r.remove("id");
			r.put("addtime", "2025-01-" + (10 + n) + " 08:00:00");
			server.store.insert("informs", r);
		}
		int all = server.store.rows("informs").size();
		BusinessArchivesActivity archives = menu(login("wgy1", "123456"), 1, BusinessArchivesActivity.class);
		click(archives, R.id.qktb);
		InfromActivity a = next(archives, InfromActivity.class);
		ListView list = loaded(a);
		// The first page holds ten bulletins.
		assertEquals(10, list.getAdapter().getCount());
		swipeUp(a);
		until(() -> list.getAdapter().getCount() > 10);
		// The second page adds up to ten more, so 3 seeded plus 12 added gives 15, not 20.
		assertEquals(Math.min(all, 20), list.getAdapter().getCount());
	}

	@Test
	public void lawsShowUnreadAndATapMarksItReadThenDownloadsTheAttachment() throws Exception {
		List<Map<String, String>> laws = newest("laws", "creatDate");
		// Only the newest law is marked read for U004, the user the ld1 login acts as in this
		// test, so every other law counts as unread.
		server.store.markRead("flfg", laws.get(0).get("id"), "U004");
		BusinessArchivesActivity archives = menu(login("ld1", "123456"), 1, BusinessArchivesActivity.class);
		// Lets the count requests started by the archive screen finish before the counts are
		// checked.
		settle();
		int unread = laws.size() - 1;
		assertEquals(unread, app().getNotReadDaNum());
		assertEquals("" + unread, app().getDaBadge2().getText().toString());
		click(archives, R.id.law);
		LawListActivity a = next(archives, LawListActivity.class);
		ListView list = loaded(a);
		assertEquals(laws.size(), list.getAdapter().getCount());
		// Row 0, the law marked read, shows the yidu icon, and row 1 shows weidu.
		assertEquals(R.drawable.yidu, shadowOf(((ImageView) row(list, 0).findViewById(R.id.isReadda)).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.weidu, shadowOf(((ImageView) row(list, 1).findViewById(R.id.isReadda)).getBackground()).getCreatedFromResId());
		Map<String, String> law = laws.get(1);
		tap(list, 1);
		// Tapping marks the law read on the server; the wait ends once the store records it, and
		// the badge then shows one less.
		until(() -> server.store.isRead("flfg", law.get("id"), "U004"));
		assertEquals("" + (unread - 1), app().getDaBadge2().getText().toString());
		LawDetailActivity d = next(a, LawDetailActivity.class);
		assertEquals(law.get("title"), text(d, R.id.title));
		String page = shadowOf((WebView) d.findViewById(R.id.wv)).getLastLoadedUrl();
		// The detail page is loaded from the server by law id and fetched again over HTTP to check
		// that it contains the title.
		assertTrue(page, page.endsWith("appStatic/lawmobile/readLaw?lawId=" + law.get("id")));
		try (InputStream in = new URL(page).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(law.get("title")));
		}

		// The download is confirmed with the dialog's positive button.
		click(d, R.id.download);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] view = new Intent[1];
		until(() -> (view[0] = shadowOf(d).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		assertEquals("application/pdf", view[0].getType());
		// The saved file sits in a zcaj folder under the law's realName and is opened as a PDF
		// view intent; its bytes must equal the server's copy in upload/uploaddoc.
		assertTrue(view[0].getData().getPath().endsWith("/zcaj/" + law.get("realName")));
		assertEquals(new String(server.store.file("upload/uploaddoc/" + law.get("fileName")), StandardCharsets.UTF_8),
				new String(Files.readAllBytes(new java.io.File(view[0].getData().getPath()).toPath()), StandardCharsets.UTF_8));
	}

	/** an attachment the server does not have: the progress closes, the user is told, nothing is saved or opened */
	@Test
	public void aMissingAttachmentIsNeitherSavedNorOpened() throws Exception {
		// Logging in first gives MyApp a session, and the detail screen is then started directly
		// for a file the store lacks.
		login("ld1", "123456");
		LawDetailActivity d = start(LawDetailActivity.class, new Intent().putExtra("id", "L1").putExtra("fileName", "none.doc").putExtra("realName", "none.doc"));
		click(d, R.id.download);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The progress dialog is captured right after confirming, before the failure arrives.
		Dialog progress = ShadowDialog.getLatestDialog();
		until(() -> "网络异常，请稍候再试或联系管理员".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!progress.isShowing());
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	/** binds a row with a picture, then reuses its view for a row without one: no picture is left on it */
	private static void noStalePicture(ListView list, int withPicture, int without) throws Exception {
		View row = list.getAdapter().getView(withPicture, null, list);
		ImageView img = (ImageView) row.findViewById(R.id.dbImg);
		// Waits until the loaded picture is on the image view, where it appears as a
		// TransitionDrawable.
		until(() -> img.getDrawable() instanceof TransitionDrawable);
		// Passing the old row as convertView makes the adapter rebind it, as a scrolling list
		// would.
		list.getAdapter().getView(without, row, list);
		assertNull(img.getDrawable());
	}

	@Test
	public void aReusedRowWithoutPictureKeepsNoneOfTheLastRows() throws Exception {
		// L2 gets an image path and L3 none, so the law list has one row with a picture and one
		// without.
		server.store.find("laws", "id", "L2").put("realName", "upload/img/inf1a.png");
		server.store.find("laws", "id", "L3").put("realName", "");
		BusinessArchivesActivity archives = menu(login("bm1", "123456"), 1, BusinessArchivesActivity.class);
		click(archives, R.id.qktb);
		noStalePicture(loaded(next(archives, InfromActivity.class)), 1, 0);// I2 has a photo, I3 none
		click(archives, R.id.law);
		noStalePicture(loaded(next(archives, LawListActivity.class)), 1, 0);
		click(archives, R.id.sgbg);
		AccidentReportSearchActivity s = next(archives, AccidentReportSearchActivity.class);
		click(s, R.id.search);
		noStalePicture(loaded(next(s, AccidentReportListActivity.class)), 1, 0);// A3 has a photo, A4 none
	}

	@Test
	public void accidentReportsListMarkReadAndStepThroughDetails() throws Exception {
		List<Map<String, String>> acc = newest("accidents", "addTime");
		BusinessArchivesActivity archives = menu(login("bm1", "123456"), 1, BusinessArchivesActivity.class);
		// Every accident starts unread for bm1, so the badge shows the full count.
		assertEquals("" + acc.size(), app().getAccidentReportBadge().getText().toString());
		click(archives, R.id.sgbg);
		AccidentReportSearchActivity s = next(archives, AccidentReportSearchActivity.class);
		click(s, R.id.search);
		AccidentReportListActivity a = next(s, AccidentReportListActivity.class);
		ListView list = loaded(a);
		// The heading states the total as 共N条.
		assertEquals("共" + acc.size() + "条", text(a, R.id.text01));
		assertEquals(acc.get(0).get("user"), text(row(list, 0), R.id.text1));
		tap(list, 0);
		// Tapping row 0 marks it read for U002 on the server and lowers the badge by one.
		until(() -> server.store.isRead("sgbg", acc.get(0).get("id"), "U002"));
		assertEquals("" + (acc.size() - 1), app().getAccidentReportBadge().getText().toString());
		AccidentReportDetailActivity d = next(a, AccidentReportDetailActivity.class);
		assertEquals(acc.get(0).get("problem"), text(d, R.id.problem));
		// timelyTag "1" shows as 是, and any other value as 否.
		assertEquals("1".equals(acc.get(0).get("timelyTag")) ? "是" : "否", text(d, R.id.timelyTag));
		// The category name is shown numbered, starting at 1、.
		assertEquals("1、" + server.store.find("categories", "id", acc.get(0).get("categoryId")).get("name"), text(d, R.id.fristillegalname));
		// reportdown opens the next older report, and reportup returns to the newer one.
		click(d, R.id.reportdown);
		AccidentReportDetailActivity d2 = next(d, AccidentReportDetailActivity.class);
		assertEquals(acc.get(1).get("problem"), text(d2, R.id.problem));
		click(d2, R.id.reportup);
		assertEquals(acc.get(0).get("problem"), text(next(d2, AccidentReportDetailActivity.class), R.id.problem));
	}

	/** selects the spinner's option of that name once it is there */
	private static void choose(Spinner sp, String name) throws Exception {
		// settle first, so the requests that fill the spinners have finished.
		settle();
		until(() -> index(sp, name) >= 0);
		sp.setSelection(index(sp, name));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Position of the first option whose typeName matches, or -1 while the adapter is unset or
	 * lacks it.
	 */
	@SuppressWarnings("unchecked")
	private static int index(Spinner sp, String name) {
		for (int i = 0; sp.getAdapter() != null && i < sp.getAdapter().getCount(); i++) {
			if (name.equals(((Map<String, String>) sp.getAdapter().getItem(i)).get("typeName"))) {
				return i;
			}
		}
		return -1;
	}

	/** the accidents' ids in the org's subtree, newest first */
	private static List<String> accidentsUnder(String orgId) {
		List<String> ids = new ArrayList<String>();
		// Kept newest first so the ids compare equal, in order, to the search result.
		for (Map<String, String> r : newest("accidents", "addTime")) {
			if (server.store.orgsUnder(orgId).contains(r.get("orgId"))) {
				ids.add(r.get("id"));
			}
		}
		return ids;
	}

	private static List<String> search(AccidentReportSearchActivity s) throws Exception {
		click(s, R.id.search);
		AccidentReportListActivity a = next(s, AccidentReportListActivity.class);
		ListView list = loaded(a);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each item is a map whose ID key holds the accident id.
			ids.add(((Map<String, String>) list.getAdapter().getItem(i)).get("ID"));
		}
		// The count label must agree with the number of rows.
		assertEquals("共" + ids.size() + "条", text(a, R.id.text01));
		return ids;
	}

	@Test
	public void accidentSearchFiltersByTheChosenOrgs() throws Exception {
		BusinessArchivesActivity archives = menu(login("bm1", "123456"), 1, BusinessArchivesActivity.class);
		click(archives, R.id.sgbg);
		AccidentReportSearchActivity s = next(archives, AccidentReportSearchActivity.class);
		// A district alone narrows the result to the Q2 subtree.
		choose((Spinner) s.findViewById(R.id.qzf), "淄川区");
		assertEquals(accidentsUnder("Q2"), search(s));
		choose((Spinner) s.findViewById(R.id.qzf), "张店区");
		// District then town narrows to X1, and the village then narrows to C2; each choice waits
		// for its options to load.
		choose((Spinner) s.findViewById(R.id.xz), "马尚镇");
		assertEquals(accidentsUnder("X1"), search(s));
		choose((Spinner) s.findViewById(R.id.cz), "西村");
		assertEquals(accidentsUnder("C2"), search(s));
	}

	private static boolean shown(BusinessArchivesActivity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void archiveRowsAndBadgesFollowTheRole() throws Exception {
		BusinessArchivesActivity a = menu(login("wgy1", "123456"), 1, BusinessArchivesActivity.class);
		// wgy1 sees none of the three rows.
		assertTrue(!shown(a, R.id.TableRow_diyu_zql) && !shown(a, R.id.TableRow_mrtj) && !shown(a, R.id.TableRow_mrtj_sgbg));
		a = menu(login("ld1", "123456"), 1, BusinessArchivesActivity.class);
		assertTrue(shown(a, R.id.TableRow_diyu_zql) && shown(a, R.id.TableRow_mrtj) && !shown(a, R.id.TableRow_mrtj_sgbg));
		// a department's leader in the accident office: the 事故报告 button shown carries the badge
		a = menu(login("bmld1", "123456"), 1, BusinessArchivesActivity.class);
		assertTrue(shown(a, R.id.TableRow_diyu_zql) && !shown(a, R.id.TableRow_mrtj) && shown(a, R.id.TableRow_mrtj_sgbg));
		assertTrue(app().getAccidentReportBadge().isShown());
		// The badge must sit in the same container as the sgbg button.
		assertTrue(app().getAccidentReportBadge().getParent() == a.findViewById(R.id.sgbg).getParent());
		// With isaj false, the bm1 login, user U002, sees the same rows as ld1; the reseed before
		// the next test restores the flag.
		server.store.user("U002").put("isaj", "false");
		a = menu(login("bm1", "123456"), 1, BusinessArchivesActivity.class);
		assertTrue(shown(a, R.id.TableRow_diyu_zql) && shown(a, R.id.TableRow_mrtj) && !shown(a, R.id.TableRow_mrtj_sgbg));
	}
}
