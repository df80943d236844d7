/*
 * Static helpers that put the Robolectric device into a known state: installed packages, running
 * processes, free memory, battery level and storage. start() then launches TaskMan, and the
 * remaining helpers read what it shows: list rows, popups, menu entries and the notification. The
 * tests call the state setters before start(), so the tabs see that state on their first load.
 * Every helper uses the single application from RuntimeEnvironment, so the state carries across
 * calls within one test.
 */
package com.jaltara.taskman;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaltara.taskman.common.HolderView;
import com.jaltara.taskman.host.ShadowKillingActivityManager;


import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Test helper: the device's part, set through Robolectric's shadows.
 */
public class Device {

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Installs pkg with one launcher activity, pkg + ".Main", from an APK file of 1536 bytes.
	 */
	public static void install(String pkg, String label, int uid, int flags, String... permissions) {
		ApplicationInfo app = new ApplicationInfo();
		try {
			// A real temporary file is written so that sourceDir names something whose length can
			// be read. deleteOnExit removes it when the JVM ends.
			File apk = File.createTempFile(pkg, ".apk");
			apk.deleteOnExit();
			Files.write(apk.toPath(), new byte[1536]);
			app.sourceDir = apk.getPath();
			app.publicSourceDir = apk.getPath();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		app.packageName = pkg;
		// nonLocalizedLabel gives the app a title without needing a string resource.
		app.nonLocalizedLabel = label;
		app.uid = uid;
		app.flags = flags;
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.versionName = "1.0";
		info.applicationInfo = app;
		info.requestedPermissions = permissions;
		shadowOf(context().getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		// Registering the activity with a MAIN/LAUNCHER filter lets launcher-intent queries find
		// the package.
		shadowOf(context().getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context().getPackageManager()).addIntentFilterForActivity(main, launcher);
	}

	public static void run(String... processNames) {
		List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
		for (String name : processNames) {
			// Pids are assigned in order from 100, so three names get 100, 101 and 102. Each
			// process lists only its own name as its package.
			processes.add(new RunningAppProcessInfo(name, processes.size() + 100, new String[] { name }));
		}
		shadowOf(activityManager()).setProcesses(processes);
		// Clearing the killed list makes kills counted after this call belong only to the current
		// setup.
		ShadowKillingActivityManager.killed.clear();
	}

	public static void memory(long availMem) {
		MemoryInfo info = new MemoryInfo();
		info.availMem = availMem;
		shadowOf(activityManager()).setMemoryInfo(info);
	}

	public static void battery(int level) {
		// Because the broadcast is sticky, a receiver registered later still gets this level. Only
		// the "level" extra is set.
		context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
	}

	/**
	 * How many receivers of the battery level are registered.
	 */
	public static long batteryReceivers() {
		// This counts registered receivers whose filter includes the battery action. It lets a
		// test check that one was registered or removed.
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.getIntentFilter().hasAction(Intent.ACTION_BATTERY_CHANGED)).count();
	}

	/**
	 * Phone storage and, when mounted, an SD card, each in blocks of 4096 bytes.
	 */
	public static void storage(int romBlocks, int romAvailable, int sdBlocks, int sdAvailable, boolean mounted) {
		// Free and available blocks are given the same count. For example, 262144 total blocks
		// with 65536 free gives 1 GiB total and 256 MiB free.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), romBlocks, romAvailable, romAvailable);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), sdBlocks, sdAvailable, sdAvailable);
		// Reporting MEDIA_REMOVED makes SystemInfo.getSDCardMemory return zeros even though card
		// stats are registered.
		ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
	}

	public static ActivityManager activityManager() {
		return (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
	}

	/**
	 * Starts TaskMan as the launcher does and lets its tabs finish their first loads.
	 */
	public static ActivityController<TaskMan> start() {
		// setup() takes the activity through create, start, post-create, resume and becoming
		// visible. Idling for a second then runs posted and delayed work due in that time.
		ActivityController<TaskMan> taskMan = Robolectric.buildActivity(TaskMan.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return taskMan;
	}

	/**
	 * The status notification, id 0, or null when none is posted.
	 */
	public static Notification notification() {
		return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0);
	}

	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * The text of the view id in the popup that opened last.
	 */
	public static String popupText(int id) {
		return ((TextView) popup().getContentView().findViewById(id)).getText().toString();
	}

	/**
	 * The rows a list shows, once the main looper has laid it out.
	 */
	public static List<HolderView> rows(ListView list) {
		// Idling first applies pending adapter and layout changes. Only rows that are laid out as
		// children are returned, not every adapter item.
		shadowOf(Looper.getMainLooper()).idle();
		List<HolderView> rows = new ArrayList<HolderView>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each row view is expected to carry a HolderView as its tag. Any other tag throws a
			// ClassCastException here.
			rows.add((HolderView) list.getChildAt(i).getTag());
		}
		return rows;
	}

	public static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (HolderView row : rows(list)) {
			titles.add(row.title.getText().toString());
		}
		return titles;
	}

	/**
	 * Picks the entry at position in the menu popup that is open.
	 */
	public static void menu(int position) {
		GridView grid = (GridView) popup().getContentView().findViewById(R.id.menu_more_window);
		// The click passes a null view, and only the position selects the entry. The idle
		// afterwards runs whatever the click posted.
		grid.performItemClick(null, position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until done holds, for work that a background thread hands back to it.
	 */
	public static void idleUntil(BooleanSupplier done) {
		// There is a 10-second deadline. Each pass drains the main looper, checks the condition,
		// then sleeps 10 ms so background threads can post their results.
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}
}
