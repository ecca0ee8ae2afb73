package com.evberia.zbaj;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import com.lidroid.xutils.HttpUtils;

import backend.BackendServer;
import backend.Store;

/** Runs the app against the backend stand-in, started once in this JVM on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static BackendServer server;

	static {
		try {
			server = new BackendServer(Store.seeded());
			System.setProperty("zbaj.server", server.start(0));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** the stand-in's routes a test replaced, put back after it */
	private static final Map<String, BackendServer.Route> replaced = new HashMap<String, BackendServer.Route>();

	@Before
	public void reseed() throws Exception {
		server.store.reseed();
	}

	@After
	public void restoreRoutes() {
		replaced.forEach(server::route);
		replaced.clear();
	}

	/** answers the path with the route until the test ends */
	public static void replace(String path, BackendServer.Route route) {
		replaced.putIfAbsent(path, server.route(path));
		server.route(path, route);
	}

	/** runs the main looper until the condition holds (the stand-in answers on other threads) */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
	}

	/**
	 * waits until no request of the app is left and their callbacks have run (a reply may send the next request);
	 * a request just handed to a pool thread is neither active nor queued yet, so that must hold twice in a row
	 */
	public static void settle() throws Exception {
		ThreadPoolExecutor http = (ThreadPoolExecutor) HttpUtils.EXECUTOR;
		int[] quiet = { 0 };
		until(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			boolean idle = http.getActiveCount() == 0 && http.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
			quiet[0] = idle ? quiet[0] + 1 : 0;
			return quiet[0] > 1;
		});
	}

	/** starts the activity the way the intent asks */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** the screen the activity started next, started */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
		final Activity a = from;
		final Intent[] started = new Intent[1];
		until(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(cls.getName()));
		return start(cls, started[0]);
	}

	/** logs in through the login screen as the launcher shows it and returns the main menu */
	public static MainUIActivity login(String loginName, String password) throws Exception {
		zftActivity login = start(zftActivity.class, new Intent(Intent.ACTION_MAIN));
		((EditText) login.findViewById(R.id.EditTextUsernm)).setText(loginName);
		((EditText) login.findViewById(R.id.EditTextPwd)).setText(password);
		login.findViewById(R.id.logButton).performClick();
		return next(login, MainUIActivity.class);
	}

	/** opens a cell of the main menu: 0 处置, 1 档案, 2 通知, 3 设置, 4 在线问答, 5 已上报, 6 未处理, 7 村居上报率, 8 类别汇总, 9 部门处理, 10 网格员评估 */
	public static <T extends Activity> T menu(MainUIActivity main, int cell, Class<T> cls) throws Exception {
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
		return next(main, cls);
	}

	/** the message of the newest dialog, once one shows */
	public static String dialogMessage() throws Exception {
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("no view " + a.getResources().getResourceEntryName(id), v != null);
		v.performClick();
	}

	/** the phone's media scanner, which Android asks for a camera intent's file:// output (targetSdkVersion 19) */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** lets screens start the camera as on a phone */
	public static void mediaScanner() {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}
}
