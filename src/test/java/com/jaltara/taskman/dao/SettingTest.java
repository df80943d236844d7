/*
 * Opens the Setting preference screen with one app process plus "system" running and 256 MiB free.
 * It clicks the notify checkbox on and off, checking the toast, the checked state and whether
 * notification 0 is posted or cancelled.
 */
package com.jaltara.taskman.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.widget.ListView;

import com.jaltara.taskman.Device;
import com.jaltara.taskman.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Test
	public void theNotifyBoxPostsAndCancelsTheNotification() {
		// The expected text counts 1 app, so the "system" process, which has no installed package,
		// is left out.
		Device.run("org.example.mail", "system");
		Device.memory(256L * 1024 * 1024);
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		CheckBoxPreference notify = (CheckBoxPreference) setting
				.findPreference(setting.getString(R.string.settings_notify_key));
		ListView list = setting.getListView();

		// Item 0 of the list is the notify checkbox. Each click toggles it.
		list.performItemClick(null, 0, 0);
		assertTrue(notify.isChecked());
		assertEquals(setting.getString(R.string.settings_notify_tip_on), ShadowToast.getTextOfLatestToast());
		assertEquals("Running: 1 apps, free memory: 256MB", shadowOf(Device.notification()).getContentText().toString());

		list.performItemClick(null, 0, 0);
		assertEquals(setting.getString(R.string.settings_notify_tip_off), ShadowToast.getTextOfLatestToast());
		assertNull(Device.notification());
	}
}
