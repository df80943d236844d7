/*
 * Makes the sandbox check on SDK 34 and above always answer false, so a tab's intent goes down the
 * ordinary activity launch under Robolectric.
 */
package com.jaltara.taskman.host;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host setup: on SDK 35 a tab's launch asks this class, which has no system context under
 * Robolectric. No intent here is an SDK sandbox activity.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false, minSdk = 34)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Both arguments are ignored and no context is read.
		return false;
	}
}
