// Stand-in for Umeng's feedback service (com.umeng.fb.UMFeedbackService), which no registry
// serves: it opens no feedback screen and only logs the call it gets.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class UMFeedbackService {

	public static void openUmengFeedbackSDK(Context context) {
		Log.i("UMFeedbackService", "openUmengFeedbackSDK " + context.getClass().getName());
	}
}
