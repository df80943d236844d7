/*
 * Tests the status notification, the home-screen widget's kill button and the boot receiver, each
 * started as the system would start it. @Before installs Mail and Notes, marks them as running
 * along with an uninstalled package and a bare system process, and sets 256MB free. Each test
 * writes the notify setting to the default preferences before it acts. After clicks and
 * broadcasts, idling the main looper lets queued receivers run before the asserts.
 */
package com.jaltara.taskman.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.jaltara.taskman.Device;
import com.jaltara.taskman.R;
import com.jaltara.taskman.dao.DBProvider;
import com.jaltara.taskman.host.ShadowKillingActivityManager;
import com.jaltara.taskman.tabActivity.NetManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The status notification, the widget and boot, each as the system delivers it.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

	private final Context context = Device.context();

	@Before
	public void device() {
		Device.install("org.example.mail", "Mail", 10041, 0);
		Device.install("org.example.notes", "Notes", 10042, 0);
		// org.example.sync runs without being installed, yet it counts among the running apps and
		// the widget kills it. The bare "system" process counts for neither.
		Device.run("org.example.mail", "org.example.notes", "org.example.sync", "system");
		Device.memory(256L * 1024 * 1024);
	}

	private void notifySetting(boolean on) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(context.getString(R.string.settings_notify_key), on).commit();
	}

	@Test
	public void resumePostsTheNotificationWhenTheSettingIsOn() {
		notifySetting(true);
		Device.start();
		Notification notification = Device.notification();
		// Three apps are Mail, Notes and sync, with "system" not counted.
		assertEquals("Running: 3 apps, free memory: 256MB", shadowOf(notification).getContentText().toString());
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Tapping the notification sends a broadcast with this action, not an activity start.
		Intent click = shadowOf(notification.contentIntent).getSavedIntent();
		assertTrue(shadowOf(notification.contentIntent).isBroadcast());
		assertEquals("com.jaltara.taskMan", click.getAction());
	}

	@Test
	public void resumePostsNothingWhenTheSettingIsOff() {
		notifySetting(false);
		Device.start();
		assertNull(Device.notification());
	}

	@Test
	public void widgetClickKillsAllButTheIgnored() {
		notifySetting(true);
		DBProvider db = new DBProvider(context);
		db.open();
		// Puts Notes in the ignore table, so the widget kills only Mail and sync: 2 * 8MB = 16MB
		// freed, 256 + 16 = 272MB free, and one app left running.
		db.insert("org.example.notes");
		db.close();
		AppWidgetManager widgets = AppWidgetManager.getInstance(context);
		int id = shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.widget);
		shadowOf(widgets).getViewFor(id).findViewById(R.id.kill_all_image).performClick();
		// The kill happens in work queued by the click, so the looper must run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("org.example.mail", "org.example.sync"), ShadowKillingActivityManager.killed);
		assertEquals("Killed: 2 apps, memory freed: 16MB", ShadowToast.getTextOfLatestToast());
		assertEquals("Running: 1 apps, free memory: 272MB", shadowOf(Device.notification()).getContentText().toString());
	}

	@Test
	public void bootAppliesSavedRulesWithRootAndPostsTheNotification() throws IOException {
		File log = new File(System.getenv("IPTABLES_LOG"));
		File denied = new File(System.getenv("SU_DENIED"));
		notifySetting(true);
		// Only Mail (10041) is allowed on Wi-Fi, and mobile has no allowed uid.
		context.getSharedPreferences(NetManager.PREFS_NAME, 0).edit().putString("AllowedUidsWifi", "10041|")
				.putString("AllowedUids3G", "").commit();

		// The first boot has no root, so no log may be written, yet the notification is still
		// posted. The finally gives root back even if delivery throws.
		denied.createNewFile();
		log.delete();
		try {
			context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			denied.delete();
		}
		assertTrue(!log.exists());
		assertTrue(Device.notification() != null);

		// The second boot has root and applies the saved rules, which writes Mail's Wi-Fi ACCEPT
		// line.
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Files.readAllLines(log.toPath()).contains("-A taskman -o wlan+ -m owner --uid-owner 10041 -j ACCEPT"));
	}
}
