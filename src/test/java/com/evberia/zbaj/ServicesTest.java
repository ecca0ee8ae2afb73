/*
 * Checks the two services that login starts, each built by Robolectric from the very intent the
 * login started it with. InformationService is expected to post one notification for unread
 * notices and one for unread accident reports, with counts worked out here from server.store, and
 * to keep the accident count in MyApp; GPSservice is expected to save each position to the store
 * and MyApp while it runs and nothing after destroy. started drains the application's
 * started-service queue, so each service class can be taken once per test.
 */
package com.evberia.zbaj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.evberia.utils.service.GPSservice;
import com.evberia.utils.service.InformationService;
import com.evberia.utils.util.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** issue 6: the two services the login starts */
public class ServicesTest extends AppTest {

	/** the intent the login started the service with */
	private static Intent started(Class<?> cls) {
		Application app = RuntimeEnvironment.getApplication();
		// getNextStartedService removes each intent it returns, so intents of other services
		// passed over here are gone for later calls.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (i.getComponent().getClassName().equals(cls.getName())) {
				return i;
			}
		}
		// Reaching the end of the queue means the login never started this service.
		throw new AssertionError(cls.getName() + " was not started");
	}

	private static void row(String table, String... kv) {
		Map<String, String> r = new HashMap<String, String>();
		// kv alternates key and value; an odd count fails at kv[i + 1].
		for (int i = 0; i < kv.length; i += 2) {
			r.put(kv[i], kv[i + 1]);
		}
		server.store.insert(table, r);
	}

	@Test
	public void informationServiceNotifiesUnreadNoticesAndAccidentReportsWithItsSound() throws Exception {
		// One unread notice for U001 plus accidents in C1 and C4; the expected counts below come
		// from the store, so seeded rows count too.
		row("noticeReceivers", "noticeId", "N9", "userCode", "U001", "isView", "0");
		row("accidents", "orgId", "C1");
		row("accidents", "orgId", "C4");
		int notices = 0, accidents = 0;
		for (Map<String, String> n : server.store.where("noticeReceivers", "userCode", "U001")) {
			// Unread means isView "0".
			notices += "0".equals(n.get("isView")) ? 1 : 0;
		}
		Set<String> scope = server.store.scope("U001");
		for (Map<String, String> a : server.store.rows("accidents")) {
			// An accident counts when its org is in U001's scope and U001 has not read it under
			// "sgbg"; whether C4 is in scope is left to scope().
			accidents += scope.contains(a.get("orgId")) && !server.store.isRead("sgbg", a.get("id"), "U001") ? 1 : 0;
		}
		// the sound plays only from the app's R.raw.msg: without it no notification is posted
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.evberia.zbaj/" + R.raw.msg),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		login("wgy1", "123456");
		// The service gets the login's intent and one start command, as the system would give it.
		ServiceController<InformationService> service = Robolectric.buildService(InformationService.class,
				started(InformationService.class)).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only 1019 is waited for; 1006 is read right after, so it must be posted by then as well.
		until(() -> shadowOf(nm).getNotification(1019) != null);
		service.destroy();

		Notification n = shadowOf(nm).getNotification(1006);
		assertEquals("您有" + notices + "条未查看的通知", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notices notification opens YcInformationListActivity, the accident one
		// AccidentReportSearchActivity.
		assertEquals(YcInformationListActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		n = shadowOf(nm).getNotification(1019);
		assertEquals("您有" + accidents + "条未查看事故报告", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(AccidentReportSearchActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// MyApp keeps the same unread accident count for the rest of the app.
		assertEquals(accidents, ((MyApp) RuntimeEnvironment.getApplication()).getNotReadaccidentReportNum());
	}

	@Test
	public void gpsServiceKeepsThePositionInMyAppAndTheStoreUntilItStops() throws Exception {
		// Granted before login, so the service starts with location access.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		login("wgy1", "123456");
		ServiceController<GPSservice> service = Robolectric.buildService(GPSservice.class, started(GPSservice.class))
				.create().startCommand(0, 1);
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location at = new Location(LocationManager.GPS_PROVIDER);
		// Both coordinates are exact binary fractions (118 + 1/16 and 36 + 13/16), so they survive
		// the store's string form unchanged and can be compared with delta 0.
		at.setLongitude(118.0625);
		at.setLatitude(36.8125);
		at.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(at);
		// Waits until the service has stored the first fix for U001.
		until(() -> !server.store.where("positions", "userCode", "U001").isEmpty());
		Map<String, String> stored = server.store.where("positions", "userCode", "U001").get(0);
		assertEquals(118.0625, Double.parseDouble(stored.get("longitude")), 0);
		assertEquals(36.8125, Double.parseDouble(stored.get("latitude")), 0);
		assertEquals(118.0625, app.getLongitude(), 0);
		assertEquals(36.8125, app.getLatitude(), 0);

		// After destroy, a later fix two minutes on with another longitude must change neither the
		// store nor MyApp.
		service.destroy();
		Location later = new Location(at);
		later.setLongitude(119);
		later.setTime(at.getTime() + 120000);
		shadowOf(lm).simulateLocation(later);
		// Lets any queued delivery of the fix run before the checks.
		ShadowLooper.idleMainLooper();
		List<Map<String, String>> positions = server.store.where("positions", "userCode", "U001");
		// Still exactly one position row and the first longitude.
		assertTrue(positions.size() == 1 && app.getLongitude() == 118.0625);
	}
}
