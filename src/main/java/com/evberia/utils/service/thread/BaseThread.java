/*
 * Thread base class that keeps a context for subclasses and a volatile running flag that other
 * threads can read and clear.
 */
package com.evberia.utils.service.thread;

import android.content.Context;

/**
 * 后台线程基类，running为false时线程结束循环
 */
public class BaseThread extends Thread {

	protected Context mContext;
	private volatile boolean running = true;

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}
}
