// Stand-in for Umeng's update service (com.umeng.update.UmengUpdateAgent), which no registry
// serves: it checks for no update and only logs the call it gets.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "update " + context.getClass().getName());
	}
}
