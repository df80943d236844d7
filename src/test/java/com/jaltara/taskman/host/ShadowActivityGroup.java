package com.jaltara.taskman.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * Host setup: lets the real ActivityGroup and its LocalActivityManager run, see ShadowTabHost.
 */
@Implements(ActivityGroup.class)
public class ShadowActivityGroup extends ShadowHostedActivity {
}
