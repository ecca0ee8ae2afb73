// Stand-in replacing the ICT device-management library: logs the call and contacts no address.
package com.sdunisi.ict;

import android.content.Context;
import android.util.Log;

public class ICT {
	public static void mdm(Context context, String ip, String appId, String userCode, String flag) {
		Log.i("ICT", "mdm appId=" + appId + " userCode=" + userCode + " flag=" + flag);
	}
}
