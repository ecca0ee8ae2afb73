/*
 * Holds one lazily created, shared list of the activities that register in onCreate; exit finishes
 * each one that is not already finishing and then empties the list.
 */
package com.evberia.zbaj;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的Activity，退出时全部关闭
 */
public class MyApplicationExit {

	private static MyApplicationExit instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	private MyApplicationExit() {
	}

	public static synchronized MyApplicationExit getInstance() {
		if (instance == null) {
			instance = new MyApplicationExit();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
