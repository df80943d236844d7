package com.jaltara.taskman.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/**
 * Host setup: lets the real TabActivity run, see ShadowTabHost.
 */
@Implements(TabActivity.class)
public class ShadowTabActivity extends ShadowActivityGroup {
}
