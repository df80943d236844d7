/*
 * Builds a fixed device with four apps, three running plus a "system" process, 256 MiB free, 80%
 * battery and both kinds of storage. It then starts TaskMan, clicks each tab's radio in turn and
 * waits a fixed time. After each click it prints the visible view tree of that tab's activity, so
 * the output shows what each tab displays for this setup.
 */
package com.jaltara.taskman;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts TaskMan the way Android's launcher does, on a device with a few apps, and prints what
 * each tab shows. Run it with: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		Device.install("org.example.mail", "Mail", 10041, 0, "android.permission.INTERNET");
		Device.install("org.example.notes", "Notes", 10042, 0);
		Device.install("org.example.browser", "Browser", 10043, 0, "android.permission.INTERNET");
		// Clock is marked as a system app with uid 1000, unlike the three user apps.
		Device.install("org.example.clock", "Clock", 1000, ApplicationInfo.FLAG_SYSTEM);
		Device.run("org.example.mail", "org.example.notes", "org.example.clock", "system");
		Device.memory(256L * 1024 * 1024);
		Device.battery(80);
		// The phone has 262144 blocks × 4096 bytes, which is 1 GiB, with 256 MiB free. The card is
		// 2 GiB with 1.5 GiB free.
		Device.storage(262144, 65536, 524288, 393216, true);

		TaskMan taskMan = Device.start().get();
		int[] radios = { R.id.main_running_button, R.id.main_uninstall_button, R.id.main_net_button,
				R.id.main_info_button };
		for (int radio : radios) {
			taskMan.findViewById(radio).performClick();
			// the lists are filled by background work that posts back to the main thread
			long end = System.currentTimeMillis() + 300;
			// The condition is based only on time, so this always idles for about 300 ms and never
			// reaches the 10-second timeout.
			Device.idleUntil(() -> System.currentTimeMillis() > end);
			Activity tab = taskMan.getCurrentActivity();
			System.out.println("== " + ((TextView) taskMan.findViewById(radio)).getText() + " ("
					+ tab.getClass().getSimpleName() + ")");
			print(tab.getWindow().getDecorView(), "  ");
		}
	}

	private static void print(View view, String indent) {
		// A view that isn't visible is skipped along with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			// Rows are built straight from the adapter with no convertView, so every item is
			// printed, not just the rows laid out on screen. A missing adapter prints nothing.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				System.out.println(indent + "row " + i + ":");
				print(list.getAdapter().getView(i, null, list), indent + "  ");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		} else if (view instanceof CheckBox) {
			System.out.println(indent + (((CheckBox) view).isChecked() ? "[x] " : "[ ] ")
					+ ((CheckBox) view).getText());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ProgressBar) {
			System.out.println(indent + "bar " + ((ProgressBar) view).getProgress() + "%");
		}
	}
}
