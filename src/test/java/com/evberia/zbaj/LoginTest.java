/*
 * Checks the login screen and the main menu. Empty fields and a wrong password show their
 * messages. A token changed on the server makes the next request report bad user info. A good
 * login fills MyApp's user fields and prefills the next login screen. Each of the eleven menu
 * cells opens its screen.
 */
package com.evberia.zbaj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;

import com.evberia.utils.util.MyApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {

	@Test
	public void emptyNameOrPasswordIsRefusedOnTheScreen() throws Exception {
		// Only the password is filled, which leaves the name empty.
		zftActivity login = start(zftActivity.class, new Intent(Intent.ACTION_MAIN));
		((EditText) login.findViewById(R.id.EditTextPwd)).setText("123456");
		click(login, R.id.logButton);
		assertEquals("用户名或密码不能为空！", dialogMessage());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		zftActivity login = start(zftActivity.class, new Intent(Intent.ACTION_MAIN));
		((EditText) login.findViewById(R.id.EditTextUsernm)).setText("wgy1");
		((EditText) login.findViewById(R.id.EditTextPwd)).setText("wrong");
		click(login, R.id.logButton);
		assertEquals("用户名或密码错误！", dialogMessage());

		MainUIActivity main = login("wgy1", "123456");
		server.store.user("U001").put("appToken", "elsewhere");// the same user logs in on another phone
		menu(main, 5, CaseDbListActivity.class);
		// The next request is made with the old token and brings up the message to log in again.
		until(() -> "用户信息有误，请重新登录！".equals(dialogMessage()));
	}

	@Test
	public void seededUserReachesTheMainMenuAndIsRemembered() throws Exception {
		MainUIActivity main = login("bm1", "123456");
		assertNotNull(main);
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		assertEquals("U002", app.getUserCode());
		assertEquals("bmfzr", app.getRoleStr());
		assertEquals("D1", app.getOrgId());
		assertEquals(true, app.isIsaj());

		// A new login screen shows the saved name and password.
		zftActivity again = start(zftActivity.class, new Intent(Intent.ACTION_MAIN));
		assertEquals("bm1", ((EditText) again.findViewById(R.id.EditTextUsernm)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.EditTextPwd)).getText().toString());
	}

	@Test
	public void everyMenuCellOpensItsScreen() throws Exception {
		MainUIActivity main = login("zr1", "123456");
		Class<?>[] screens = { OperationActivity.class, BusinessArchivesActivity.class, YcInformationListActivity.class,
				SystemSetActivity.class, OnlineActivity.class, CaseDbListActivity.class, CaseDbListActivity.class,
				TjCjsblActivity.class, TjSblbActivity.class, TjCljgActivity.class, TjWgyActivity.class };
		for (int cell = 0; cell < screens.length; cell++) {
			android.app.Activity screen = menu(main, cell, screens[cell].asSubclass(android.app.Activity.class));
			// Cells 5 and 6 open the same class and differ only in the "type" extra.
			if (cell == 5 || cell == 6) {
				assertEquals(cell == 5 ? "ysb" : "wcl", screen.getIntent().getStringExtra("type"));
			}
		}
	}
}
