/*
 * Tests the running-apps tab, which TaskMan shows first: the list, select-all, killing through
 * ShadowKillingActivityManager, and the row menu. @Before installs four packages, marks them and a
 * bare "system" process as running, sets 256MB free and 80% battery, and starts TaskMan, so every
 * test begins from this state. Only the three example apps are expected in the list; Settings and
 * the system process are never shown.
 */
package com.jaltara.taskman.tabActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltara.taskman.Device;
import com.jaltara.taskman.R;
import com.jaltara.taskman.TaskMan;
import com.jaltara.taskman.host.ShadowKillingActivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RunManagerTest {

	private RunManager run;
	private ActivityController<TaskMan> taskMan;

	@Before
	public void startOnDevice() {
		Device.install("org.example.mail", "Mail", 10041, 0);
		Device.install("org.example.notes", "Notes", 10042, 0);
		Device.install("org.example.clock", "Clock", 10043, 0);
		Device.install("com.android.settings", "Settings", 1000, 0);
		// Five running processes, of which the list shows Mail, Notes and Clock and the Apps count
		// is 3.
		Device.run("org.example.mail", "org.example.notes", "org.example.clock", "com.android.settings", "system");
		Device.memory(256L * 1024 * 1024);
		Device.battery(80);
		taskMan = Device.start();
		run = (RunManager) taskMan.get().getCurrentActivity();
	}

	private ListView list(int id) {
		return (ListView) run.findViewById(id);
	}

	private List<String> titles(ListView list) {
		return Device.titles(list);
	}

	private CheckBox box(int row) {
		// Rows of the run list in display order: 0 Mail, 1 Notes, 2 Clock.
		return Device.rows(list(R.id.run_list)).get(row).cBox;
	}

	private void tapRow(ListView list, int row) {
		list.performItemClick(list.getChildAt(row), row, 0);
	}

	private String text(int id) {
		return ((TextView) run.findViewById(id)).getText().toString();
	}

	@Test
	public void listsRunningLauncherAppsWithMemoryAndBattery() {
		assertEquals(Arrays.asList("Mail", "Notes", "Clock"), titles(list(R.id.run_list)));
		assertEquals("Free memory: 256MB  Apps: 3", text(R.id.mem_info_running));
		int used = ((ProgressBar) run.findViewById(R.id.mem_ram_run_bar)).getProgress();
		assertTrue(used > 0);
		assertEquals("Used: " + used + "% ", text(R.id.mem_ram_run_info));
		assertEquals("Battery: 80%", text(R.id.battery_run_info));
		assertEquals(80, ((ProgressBar) run.findViewById(R.id.battary_run_bar)).getProgress());
	}

	@Test
	public void leavingReleasesTheBatteryReceiver() {
		taskMan.destroy();
		assertEquals(0, Device.batteryReceivers());
	}

	@Test
	public void rowsAndSelectAllFollowEachOther() {
		CheckBox all = (CheckBox) run.findViewById(R.id.select_all_running);
		// Every row starts checked, and so does select-all.
		assertTrue(all.isChecked() && box(0).isChecked() && box(1).isChecked() && box(2).isChecked());
		// Unchecking one row clears select-all, and checking it again sets select-all again.
		box(1).performClick();
		assertFalse(all.isChecked());
		box(1).performClick();
		assertTrue(all.isChecked());
		all.performClick();
		assertFalse(box(0).isChecked() || box(1).isChecked() || box(2).isChecked());
		all.performClick();
		assertTrue(box(0).isChecked() && box(1).isChecked() && box(2).isChecked());
	}

	@Test
	public void killKillsCheckedRowsAndReloads() {
		PreferenceManager.getDefaultSharedPreferences(run).edit()
				.putBoolean(run.getString(R.string.settings_notify_key), true).commit();
		// Unchecks Notes, so only Mail and Clock are killed, in list order. Each kill frees 8MB,
		// for 16MB in all, and free memory rises from 256MB to 272MB.
		box(1).performClick();
		run.findViewById(R.id.kill_running).performClick();
		assertEquals(Arrays.asList("org.example.mail", "org.example.clock"), ShadowKillingActivityManager.killed);
		assertEquals("Killed: 2 apps, memory freed: 16MB", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Notes"), titles(list(R.id.run_list)));
		// The notification follows the reloaded list, which now has one app.
		assertEquals("Running: 1 apps, free memory: 272MB",
				shadowOf(Device.notification()).getContentText().toString());
	}

	@Test
	public void killWithNothingFreedSaysSo() {
		// Select-all starts on, so one click unchecks every row. The kill then asks for no package
		// and shows the nothing-killed tip.
		run.findViewById(R.id.select_all_running).performClick();
		run.findViewById(R.id.kill_running).performClick();
		assertTrue(ShadowKillingActivityManager.killed.isEmpty());
		assertEquals(run.getString(R.string.kill_running_no_tip), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapAndLongPressOpenTheRowMenu() {
		tapRow(list(R.id.run_list), 1);
		assertEquals("Notes", Device.popupText(R.id.dialog_name));
		ListView runList = list(R.id.run_list);
		// The long-press listener is called directly and opens the same popup as a tap, here for
		// Clock.
		runList.getOnItemLongClickListener().onItemLongClick(runList, runList.getChildAt(2), 2, 0);
		assertEquals("Clock", Device.popupText(R.id.dialog_name));
	}

	@Test
	public void ignoreMovesTheAppToTheDrawerAndBack() {
		tapRow(list(R.id.run_list), 0);
		// For a running row, item 0 is Ignore, which moves Mail to the ignore list. On the ignore
		// list, item 0 moves it back, and the original order returns.
		Device.menu(0);
		assertEquals(Arrays.asList("Notes", "Clock"), titles(list(R.id.run_list)));
		assertEquals(Arrays.asList("Mail"), titles(list(R.id.ignore_list)));

		tapRow(list(R.id.ignore_list), 0);
		Device.menu(0);
		assertEquals(Arrays.asList("Mail", "Notes", "Clock"), titles(list(R.id.run_list)));
		assertEquals(0, list(R.id.ignore_list).getAdapter().getCount());
	}

	@Test
	public void stopOnThisSdkShowsTheTip() {
		tapRow(list(R.id.run_list), 0);
		// Item 1 is Stop, which at this SDK only shows the clean-up tip.
		Device.menu(1);
		assertEquals(run.getString(R.string.clean_up_tip), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailShowsLabelledDetails() {
		tapRow(list(R.id.run_list), 0);
		Device.menu(2);
		// Version and size follow from the package Device.install made. The install dir and time
		// depend on the host, so only their shape is checked.
		String[] lines = Device.popupText(R.id.detail_dialog_message).split("\n");
		assertEquals("Version: 1.0", lines[0]);
		assertEquals("Size: 1.00KB", lines[1]);
		assertTrue(lines[2], lines[2].startsWith("Install dir: /") && lines[2].endsWith(".apk"));
		assertTrue(lines[3], lines[3].length() > "Install time: ".length());
	}

	@Test
	public void runStartsTheAppsLauncherActivity() {
		tapRow(list(R.id.run_list), 2);
		// Item 3 is Run. The activity started is the package name followed by .Main, as the
		// assertion shows.
		Device.menu(3);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("org.example.clock.Main", started.getComponent().getClassName());
	}
}
