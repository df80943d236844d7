package com.jaltara.taskman.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setup: Robolectric's own TabHost shadow never starts a tab's Intent. This one shadows no
 * method, so the real TabHost runs and the tab activities are created.
 */
@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {
}
