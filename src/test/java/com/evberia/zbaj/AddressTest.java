/*
 * Robolectric tests of the address book reached through the 档案 menu. Each test logs in, drives the
 * search, list, detail and SMS screens as a user would, and compares what they show with rows of
 * the seeded server store that AppTest resets before every test. search opens the search screen
 * for a login, choose and list operate its spinners and buttons, and namesUnder computes the names
 * a subtree search should show. The assertions therefore follow the data rather than fixed values.
 */
package com.evberia.zbaj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddressTest extends AppTest {

	/**
	 * Text of the TextView with that id inside the given view or row.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static TxlSearchActivity search(String loginName) throws Exception {
		// Every login here uses password 123456, and menu cell 1 is the archive screen.
		BusinessArchivesActivity archives = menu(login(loginName, "123456"), 1, BusinessArchivesActivity.class);
		click(archives, R.id.txl);
		return next(archives, TxlSearchActivity.class);
	}

	/**
	 * Selects the option whose typeName equals name, first waiting for pending requests and then
	 * until the option is loaded; if several match, the last one wins because the scan does not
	 * stop.
	 */
	@SuppressWarnings("unchecked")
	private static void choose(Spinner sp, String name) throws Exception {
		settle();
		// A one-element array, because the lambda can only capture effectively final locals.
		int[] at = { -1 };
		until(() -> {
			for (int i = 0; sp.getAdapter() != null && i < sp.getAdapter().getCount(); i++) {
				if (name.equals(((Map<String, String>) sp.getAdapter().getItem(i)).get("typeName"))) {
					at[0] = i;
				}
			}
			return at[0] >= 0;
		});
		sp.setSelection(at[0]);
		// Idling the main looper lets the selection's listener run before the test continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** clicks the search button and returns the list with the names it shows */
	private static TxlListActivity list(TxlSearchActivity s, int button, List<String> names) throws Exception {
		// Rows are built fresh with getView and their names appended to the caller's list, so a
		// caller reusing the list must clear it first.
		click(s, button);
		TxlListActivity a = next(s, TxlListActivity.class);
		ListView list = (ListView) a.findViewById(R.id.lvList);
		until(() -> list.getAdapter() != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(text(list.getAdapter().getView(i, null, list), R.id.txlName));
		}
		return a;
	}

	/** names of the users and address entries whose org is in the subtree */
	private static List<String> namesUnder(String orgId) {
		// Users come before address entries, each in store order, so the result equals the
		// screen's list only if the screen uses that same order.
		List<String> names = new ArrayList<String>();
		for (Map<String, String> u : server.store.rows("users")) {
			if (server.store.orgsUnder(orgId).contains(u.get("orgId"))) {
				names.add(u.get("realName"));
			}
		}
		for (Map<String, String> p : server.store.rows("address")) {
			if (server.store.orgsUnder(orgId).contains(p.get("orgId"))) {
				names.add(p.get("name"));
			}
		}
		return names;
	}

	/** 档案 → 通讯录: a town leader picks a town and a village, the list shows that village's people; a row opens the person; 打电话 calls */
	@Test
	public void searchListPersonAndCall() throws Exception {
		TxlSearchActivity s = search("ld1");
		assertEquals(View.VISIBLE, s.findViewById(R.id.cxxtxl).getVisibility());
		choose((Spinner) s.findViewById(R.id.txlxz), "马尚镇");
		choose((Spinner) s.findViewById(R.id.txlcz), "东村");
		List<String> names = new ArrayList<String>();
		TxlListActivity a = list(s, R.id.button, names);
		assertEquals(namesUnder("C1"), names);
		Map<String, String> p = server.store.find("address", "name", "孙村长");
		// Position of the person in the shown list, used to rebuild that exact row.
		int i = names.indexOf(p.get("name"));
		ListView list = (ListView) a.findViewById(R.id.lvList);
		assertEquals(p.get("mobile"), text(list.getAdapter().getView(i, null, list), R.id.txlMobile));
		assertEquals("东村", text(list.getAdapter().getView(i, null, list), R.id.txlOrgName));
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		TxlDetailActivity d = next(a, TxlDetailActivity.class);
		assertEquals(p.get("name"), text(d.getWindow().getDecorView(), R.id.user_name));
		assertEquals(p.get("sex"), text(d.getWindow().getDecorView(), R.id.user_sex));
		click(d, R.id.user_dx);
		// The confirm dialog names the number; its negative button is the one that places the
		// call.
		assertTrue(dialogMessage().contains(p.get("mobile")));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Intent[] started = new Intent[1];
		// The call intent is started asynchronously, so the test polls for it.
		until(() -> (started[0] = shadowOf(d).getNextStartedActivity()) != null);
		Intent call = started[0];
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + p.get("mobile"), call.getDataString());
	}

	private static TxlDxDetailActivity sms(String name) throws Exception {
		// wgy1 searches by the name typed into txlmc, and the first result is opened.
		TxlSearchActivity s = search("wgy1");
		((EditText) s.findViewById(R.id.txlmc)).setText(name);
		List<String> names = new ArrayList<String>();
		TxlListActivity a = list(s, R.id.button, names);
		ListView list = (ListView) a.findViewById(R.id.lvList);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		TxlDetailActivity d = next(a, TxlDetailActivity.class);
		click(d, R.id.user_wx);
		return next(d, TxlDxDetailActivity.class);
	}

	/** 发短信 → 发送 sends the text to the person's mobile */
	@Test
	public void smsIsSentToThePersonsMobile() throws Exception {
		TxlDxDetailActivity dx = sms("孙村长");
		String mobile = server.store.find("address", "name", "孙村长").get("mobile");
		assertEquals(mobile, text(dx.getWindow().getDecorView(), R.id.dx_phone));
		// settle lets the screen's own loading requests finish first.
		settle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);// no error dialog after the loading one
		((EditText) dx.findViewById(R.id.dx_content)).setText("明早八点村委开会");
		click(dx, R.id.ywhdbtndx_submit);
		assertEquals(mobile, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("明早八点村委开会", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(dx.isFinishing());
	}

	/** past 70 characters the text goes in parts; an empty text is refused */
	@SuppressWarnings("unchecked")
	@Test
	public void longSmsGoesInPartsAndAnEmptyOneIsRefused() throws Exception {
		// a phone's SMS service, which SmsManager.divideMessage asks for the subscription
		Class<?> iSms = Class.forName("com.android.internal.telephony.ISms");
		// Registers a proxy for the hidden ISms interface under "isms": asBinder returns a new
		// Binder, methods returning int answer 1, boolean ones false, and all others null.
		ShadowServiceManager.addBinderService("isms", (Class<? extends IInterface>) iSms, (IInterface) Proxy.newProxyInstance(
				iSms.getClassLoader(), new Class<?>[] { iSms }, (p, m, args) -> m.getName().equals("asBinder") ? new Binder()
						: m.getReturnType() == int.class ? 1 : m.getReturnType() == boolean.class ? false : null));
		ShadowServiceManager.setServiceAvailability("isms", true);
		TxlDxDetailActivity dx = sms("孙村长");
		click(dx, R.id.ywhdbtndx_submit);
		assertEquals("短信内容不能为空", ShadowToast.getTextOfLatestToast());
		// An empty text sends nothing at all.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		StringBuilder text = new StringBuilder();
		// The sentence is 23 characters long, so the loop stops after four rounds at 92
		// characters, past the 70 limit.
		while (text.length() <= 70) {
			text.append("请各村居网格员于本周五前完成辖区安全隐患排查。");
		}
		((EditText) dx.findViewById(R.id.dx_content)).setText(text);
		click(dx, R.id.ywhdbtndx_submit);
		List<String> parts = SmsManager.getDefault().divideMessage(text.toString());
		assertTrue(parts.size() > 1);
		// The last text message sent must equal the last part that divideMessage makes from the
		// same text.
		assertEquals(parts.get(parts.size() - 1), shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	/** a person without a mobile: 发送 is refused with a message, the screen stays */
	@Test
	public void smsToAPersonWithoutMobileIsRefused() throws Exception {
		// Blanking the mobile in the store changes what the detail screen loads; the reseed before
		// each test restores it.
		server.store.find("address", "name", "孙村长").put("mobile", "");
		TxlDxDetailActivity dx = sms("孙村长");
		((EditText) dx.findViewById(R.id.dx_content)).setText("明早八点村委开会");
		click(dx, R.id.ywhdbtndx_submit);
		assertEquals("您没有预留电话，暂时无法发送！", ShadowToast.getTextOfLatestToast());
		assertTrue(!dx.isFinishing());
	}

	/** a grid member sees no org choice, finds only people of the own village chain and the departments; the 部门 choice filters */
	@Test
	public void gridMemberSearchesWithinTheOwnOrgsAndByDepartment() throws Exception {
		TxlSearchActivity s = search("wgy1");
		assertEquals(View.GONE, s.findViewById(R.id.cxxtxl).getVisibility());
		((EditText) s.findViewById(R.id.txlmc)).setText("网格");
		List<String> names = new ArrayList<String>();
		list(s, R.id.button, names);
		// The name fragment must find exactly one user, U001.
		assertEquals(List.of(server.store.user("U001").get("realName")), names);
		((EditText) s.findViewById(R.id.txlmc)).setText("");
		// The name field was cleared, so only the department choice filters this search.
		choose((Spinner) s.findViewById(R.id.txlbm), server.store.find("depts", "id", "D2").get("name"));
		// list appends, so the first search's names are dropped first.
		names.clear();
		list(s, R.id.button, names);
		assertEquals(List.of(server.store.find("address", "deptId", "D2").get("name")), names);
	}

	/** 查询协调管理组 lists the coordination group of the chosen district */
	@Test
	public void coordinationGroupOfTheChosenDistrict() throws Exception {
		TxlSearchActivity s = search("zr1");
		choose((Spinner) s.findViewById(R.id.txlqzf), "张店区");
		List<String> names = new ArrayList<String>();
		list(s, R.id.button_xtglz, names);
		List<String> group = new ArrayList<String>();
		// Expected group: address entries flagged xtglz "1" whose org lies in the Q1 subtree, in
		// store order.
		for (Map<String, String> p : server.store.where("address", "xtglz", "1")) {
			if (server.store.orgsUnder("Q1").contains(p.get("orgId"))) {
				group.add(p.get("name"));
			}
		}
		assertEquals(group, names);
	}
}
