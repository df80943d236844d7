package com.jaltara.taskman.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Host setup: lets the real TabHost.TabSpec run, see ShadowTabHost.
 */
@Implements(TabHost.TabSpec.class)
public class ShadowTabSpec {
}
