package com.evberia.zbaj;

import android.app.Activity;
import android.os.Bundle;

/**
 * 常驻通知的点击目标：什么也不做，立即关闭
 */
public class DonothingActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
