// Stand-in for Umeng's analytics service (com.umeng.analytics.MobclickAgent), which no registry
// serves with these calls: it sends nothing and only logs each call it gets.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	/**
	 * Umeng's own onError turns on reporting of uncaught exceptions. This stub installs no
	 * handler, so crashes are not caught here.
	 */
	public static void onError(Context context) {
		Log.i(TAG, "onError " + context.getClass().getName());
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getName());
	}
}
