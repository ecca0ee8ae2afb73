/*
 * Starts the launcher activity the manifest declares, as a phone would, and prints HttpUtil's
 * server address, the screen's class and its visible text tree, so the first screen can be seen
 * without a device.
 */
package com.evberia.zbaj;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evberia.utils.util.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on this machine (see README): starts the manifest's MAIN/LAUNCHER activity as a
 * phone does, under Robolectric, pointed at the server the setting zbaj.server names, and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) takes the first match and throws when there is none.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		Activity screen = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		System.out.println("server: " + HttpUtil.SERVER_ADDRESS);
		System.out.println("screen: " + screen.getClass().getName());
		print(screen.getWindow().getDecorView(), "");
	}

	private static void print(View v, String indent) {
		// A hidden or gone view is skipped with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextViews too, so their text and hint are printed.
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			System.out.println(indent + v.getClass().getSimpleName() + " [" + t.getText() + "]"
					+ (t.getHint() != null ? " hint [" + t.getHint() + "]" : ""));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Two more spaces per level show the nesting.
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
