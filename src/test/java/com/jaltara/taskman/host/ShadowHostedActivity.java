/*
 * Robolectric uses this shadow for every Activity. getParent returns the shadow's own parent when
 * set, and otherwise the parent the real launch stored. This lets activities started inside the
 * tab host reach it.
 */
package com.jaltara.taskman.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host setup: Robolectric's ShadowActivity answers getParent() from its own field, so a tab's
 * activity would see no parent. This one also answers the parent that the real launch set, the
 * TabActivity that hosts the tab.
 */
@Implements(Activity.class)
public class ShadowHostedActivity extends ShadowActivity {

	@RealObject
	private Activity realActivity;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		// ReflectionHelpers reads the private field whatever its access. The result is null when
		// neither source has a parent.
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}
}
