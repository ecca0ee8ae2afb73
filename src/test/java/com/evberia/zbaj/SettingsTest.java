/*
 * Runs the settings screen's password change, the update check and both ways to exit against
 * server.store. Password tests go through passwordScreen and then save, which fills the three
 * fields and presses save, and afterwards read the dialog or the stored user. newVersion puts a
 * version row and its APK bytes in the store so the update check finds a newer code, and
 * assertStopped drains the stopped-service queue to prove both login services ended, in order.
 */
package com.evberia.zbaj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.evberia.utils.service.GPSservice;
import com.evberia.utils.service.InformationService;
import com.evberia.utils.util.FileUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** issue 6: 设置 (password, update check) and exit */
public class SettingsTest extends AppTest {

	/** the newest dialog, once it shows this message */
	private static AlertDialog dialog(String message) throws Exception {
		// Uses contains, so a longer message holding the text also matches, unlike the exact match
		// elsewhere.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(message));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void newVersion(String code, String file, byte[] apk) {
		Map<String, String> v = new HashMap<String, String>();
		v.put("versionCode", code);
		v.put("file", file);
		server.store.insert("versions", v);
		// The APK is stored under update/ with the same name the version row gives.
		server.store.putFile("update/" + file, apk);
	}

	private static PasswordActivity passwordScreen() throws Exception {
		// Main menu entry 3 is the settings screen.
		SystemSetActivity set = menu(login("wgy1", "123456"), 3, SystemSetActivity.class);
		click(set, R.id.sys_password);
		return next(set, PasswordActivity.class);
	}

	private static void save(PasswordActivity p, String old, String pw, String confirm) {
		((EditText) p.findViewById(R.id.old_password)).setText(old);
		((EditText) p.findViewById(R.id.new_password)).setText(pw);
		((EditText) p.findViewById(R.id.confirm_password)).setText(confirm);
		click(p, R.id.save_button);
	}

	@Test
	public void changedPasswordIsTheOneTheNextLoginNeeds() throws Exception {
		PasswordActivity p = passwordScreen();
		// Old password right, new and confirm equal: the change is accepted.
		save(p, "123456", "654321", "654321");
		dialog("提交成功").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Closing the success dialog finishes the screen.
		until(p::isFinishing);
		assertEquals("654321", server.store.user("U001").get("password"));
		login("wgy1", "654321");// the next login (login() fails unless the main menu opens)
	}

	@Test
	public void theNewPasswordIsTheOldOneTheNextTimeTheScreenOpens() throws Exception {
		SystemSetActivity set = menu(login("wgy1", "123456"), 3, SystemSetActivity.class);
		// The second round's old password is the first round's new one, so it passes only if the
		// first change was stored.
		for (String[] pw : new String[][] { { "123456", "654321" }, { "654321", "111111" } }) {
			click(set, R.id.sys_password);
			save(next(set, PasswordActivity.class), pw[0], pw[1], pw[1]);
			// Without settling first, dialog could match the previous round's success dialog,
			// which stays the latest until a new one appears.
			settle();
			dialog("提交成功").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		}
		assertEquals("111111", server.store.user("U001").get("password"));
	}

	@Test
	public void refusedChangeShowsTheServersMessage() throws Exception {
		PasswordActivity p = passwordScreen();
		server.store.user("U001").put("password", "999999");// changed meanwhile on another phone
		save(p, "123456", "654321", "654321");
		settle();
		// The server refuses the stale old password and its message is shown.
		assertEquals("旧密码输入错误！", dialogMessage());
		server.store.user("U001").put("password", "123456");
		server.store.user("U001").put("appToken", "elsewhere");// logged in on another phone
		save(p, "123456", "654321", "654321");
		settle();
		assertEquals("用户信息有误，请重新登录！", dialogMessage());
		// Neither refused attempt changed the stored password.
		assertEquals("123456", server.store.user("U001").get("password"));
	}

	@Test
	public void noDialogOnceTheScreenIsLeft() throws Exception {
		PasswordActivity p = passwordScreen();
		save(p, "123456", "654321", "654321");
		// Leaving right after save, so the answer comes to a closed screen.
		click(p, R.id.titleBack);
		settle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// At most a progress dialog may remain; no result or error dialog for the left screen.
		assertTrue(d == null || d instanceof ProgressDialog);
	}

	@Test
	public void passwordChecksShowTheirMessagesAndSendNothing() throws Exception {
		PasswordActivity p = passwordScreen();
		// Each case is old, new, confirm and the expected message: a wrong old password is
		// reported ahead of the other checks, then an empty new, an empty confirm and a mismatch.
		String[][] cases = { { "12345", "a", "a", "旧密码输入错误！" }, { "123456", "", "", "新密码不能为空！" },
				{ "123456", "a", "", "确认密码不能为空！" }, { "123456", "a", "b", "新密码和确认密码不同！" } };
		for (String[] c : cases) {
			save(p, c[0], c[1], c[2]);
			assertEquals(c[3], dialogMessage());
		}
		// None of them reached the stored password.
		assertEquals("123456", server.store.user("U001").get("password"));
	}

	@Test
	public void newerVersionAtTheMainMenuIsDownloadedAndGivenToTheInstaller() throws Exception {
		// Any bytes do as the APK; only the copy on the phone is compared.
		byte[] apk = "新安装包".getBytes(StandardCharsets.UTF_8);
		// Version code 2 is offered at the main menu and shown as 2.0.
		newVersion("2", "zbaj-2.apk", apk);
		MainUIActivity main = login("wgy1", "123456");
		// The positive button starts the download.
		dialog("新的版本号: 2.0").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final Intent[] install = new Intent[1];
		// The intent is kept inside the wait because getNextStartedActivity removes what it
		// returns.
		until(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null);
		File file = new File(FileUtil.UPDATE_FOLDER, "zbaj-2.apk");
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The installer points at the downloaded file in FileUtil.UPDATE_FOLDER, whose bytes must
		// equal the served ones.
		assertEquals(file.getPath(), install[0].getData().getPath());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void checkFromSettingsSaysLatestForTheSameCodeAndOffersANewerOne() throws Exception {
		SystemSetActivity set = menu(login("wgy1", "123456"), 3, SystemSetActivity.class);
		click(set, R.id.sys_update);
		// Before any version row is added, the check reports the app as current.
		dialog("当前已经是最新版本！");
		// Code 3 is then offered from the same screen without reopening it.
		newVersion("3", "zbaj-3.apk", new byte[] { 1 });
		click(set, R.id.sys_update);
		assertTrue(dialog("新的版本号: 3.0").isShowing());
	}

	@Test
	public void exitFromSettingsStopsServicesClearsNotificationsAndClosesAllScreens() throws Exception {
		MainUIActivity main = login("wgy1", "123456");
		SystemSetActivity set = menu(main, 3, SystemSetActivity.class);
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Login has posted notifications, so the later check that exit clears them means
		// something.
		assertFalse(shadowOf(nm).getAllNotifications().isEmpty());
		click(set, R.id.sys_exit);
		dialog("确定要退出吗").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(main::isFinishing);
		// Exit finishes the settings screen and the main menu beneath it.
		assertTrue(set.isFinishing());
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		assertStopped();
	}

	@Test
	public void backOnTheMainMenuAsksFirstThenExits() throws Exception {
		MainUIActivity main = login("wgy1", "123456");
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The negative answer cancels: the dialog closes and the main menu stays.
		dialog("确定要退出吗").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		until(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The positive answer exits as the settings entry does, stopping both services.
		dialog("确定要退出吗").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(main::isFinishing);
		assertStopped();
	}

	/** both services the login started were stopped */
	private static void assertStopped() {
		String stopped = "";
		// Each stopped intent is read once, in the order of stopping.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null;) {
			stopped += i.getComponent().getClassName() + ";";
		}
		// Exactly InformationService then GPSservice, each once and nothing else.
		assertEquals(InformationService.class.getName() + ";" + GPSservice.class.getName() + ";", stopped);
	}
}
