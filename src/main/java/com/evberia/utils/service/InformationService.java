package com.evberia.utils.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.evberia.utils.service.thread.InformationThread;
import com.evberia.utils.util.MyApp;

import java.util.Timer;

/**
 *资讯通知
 * 
 */
public class InformationService extends Service {

	public final String TAG = "InformationfbService_TAG";
	 public Timer timer;
	 InformationThread thread;
	 
	 private MyApp myApp;
	 
	 @Override
	    public IBinder onBind(Intent intent) {
	        return null;
	    }
	 
	    @Override
	    public void onCreate() {
	        super.onCreate();
	        thread = new InformationThread(InformationService.this);
	        
	        myApp = (MyApp)getApplicationContext();
	        Log.d(TAG, "onCreate thread");
	    }
	 
	    
	    @Override
	    public void onStart(Intent intent, int startId) {
	     
	        Log.d(TAG, "onCreate mytest");
	       
	        //传入userCode为参数去获取后台数据
	        String userCode = myApp.getUserCode().toString();
	        thread.setUserCode(userCode); 
	        thread.setMyApp(myApp); 
	        thread.start();   
	        
	        Log.d(TAG, "onCreate end");
	        
	    }
	 
	    @Override
	    public void onDestroy() {
	    	
	    	 thread.setRunning(false);
	    	 
	        super.onDestroy();
	        Log.d(TAG, "onDestroy thread");
	    }
}
