package com.evberia.utils.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.evberia.utils.service.thread.GPSuploadThread;
import com.evberia.utils.util.MyApp;

import java.util.Timer;

/**
 * 上传GPS线程服务
 * 
 */
public class GPSservice extends Service {

	public final String TAG = "HelloTwoDService_TAG";
	public Timer timer;
	GPSuploadThread thread;

	private MyApp myApp;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		thread = new GPSuploadThread(GPSservice.this);
		myApp = (MyApp) getApplicationContext();
		Log.d(TAG, "onCreate thread");
	}

	@Override
	public void onStart(Intent intent, int startId) {

		Log.d(TAG, "onCreate mytest");

		thread.setUserId(myApp.getUserCode());

		Log.d(TAG, "onCreate end");

	}

	@Override
	public void onDestroy() {
		thread.setRunning(false);
		thread.finishGps();
		super.onDestroy();
		Log.d(TAG, "onCreate thread");
	}
}
