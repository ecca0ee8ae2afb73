/*
 * Location work here is driven by calls, not by run. setUserId registers one listener with
 * whichever of the GPS and network providers exist. Each fix that arrives while isRunning is true
 * is stored in MyApp and posted to the server with the user code and app token. finishGps removes
 * the listener. No run override appears in this class or in BaseThread.
 */
package com.evberia.utils.service.thread;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.evberia.utils.util.HttpUtil;
import com.evberia.utils.util.MyApp;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * GPS定位：监听位置变化，记入MyApp并上传服务器
 */
public class GPSuploadThread extends BaseThread {

	/**
	 * Passed to each provider as the minimum time and distance between updates.
	 */
	private static final long MIN_TIME = 60 * 1000L;	//最短定位间隔
	private static final float MIN_DISTANCE = 10;		//最小位移(米)

	private String userId = "";
	private LocationManager locationManager;
	private boolean listening = false;

	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (isRunning() && location != null) {
				upload(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public GPSuploadThread(Context context) {
		mContext = context;
	}

	/**
	 * 设置用户并开始定位
	 */
	public void setUserId(String userId) {
		this.userId = userId;
		// Later calls only change the user code sent with the next upload; the listener is
		// registered once.
		if (listening) {
			return;
		}
		locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		try {
			// Both providers share one listener, so when both exist each may deliver fixes, and
			// every fix is uploaded.
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				if (locationManager.getAllProviders().contains(provider)) {
					locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, locationListener);
					// Set per registered provider. If neither provider exists it stays false, and
					// a later setUserId tries again.
					listening = true;
				}
			}
		} catch (SecurityException e) {
			Log.d("GPSuploadThread", "没有定位权限");
		}
	}

	/**
	 * 停止定位
	 */
	public void finishGps() {
		if (locationManager != null && listening) {
			locationManager.removeUpdates(locationListener);
		}
		// Cleared even when nothing was registered, so the next setUserId registers again.
		listening = false;
	}

	/**
	 * 记录位置并上传
	 */
	private void upload(Location location) {
		// The application object must be MyApp. The position is stored before sending, so it is
		// kept even if the upload fails.
		MyApp myApp = (MyApp) mContext.getApplicationContext();
		myApp.setLongitude(location.getLongitude());
		myApp.setLatitude(location.getLatitude());

		RequestParams params = new RequestParams();
		params.addBodyParameter("userCode", userId);
		params.addBodyParameter("appToken", myApp.getAppToken());
		params.addBodyParameter("longitude", location.getLongitude() + "");
		params.addBodyParameter("latitude", location.getLatitude() + "");
		HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
		// Sent with a null callback, so the response and any failure are not handled.
		http.send(HttpRequest.HttpMethod.POST, HttpUtil.SERVER_ADDRESS + "appStatic/gps/upload", params, null);
	}
}
