package com.jaltara.taskman.common;

import android.os.Build;
import android.widget.TabHost;

public class Constant {

	/**
	 * Set by TaskMan.onCreate; onCheckedChanged switches tabs through it.
	 */
	public static TabHost tabHost;

	/**
	 * 获取当前SDK的版本. A non-numeric SDK string gives 0.
	 */
	public static int getAndroidSDKVersion() {
		int version = 0;
		try {
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {

		}
		return version;
	}
}
