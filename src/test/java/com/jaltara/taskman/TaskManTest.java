/*
 * Drives the main TaskMan activity through Robolectric. The tests cover which tab it starts on,
 * radio switching, options-menu actions, entries in the "More" popup, browser links with and
 * without a handler, and the first-run help dialog. device is the application's shadow, used to
 * pop started activities. Each test starts a new TaskMan through Device.start().
 */
package com.jaltara.taskman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;

import com.jaltara.taskman.dao.Setting;
import com.jaltara.taskman.tabActivity.InfoManager;
import com.jaltara.taskman.tabActivity.NetManager;
import com.jaltara.taskman.tabActivity.RunManager;
import com.jaltara.taskman.tabActivity.UninstallManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskManTest {

	private final ShadowApplication device = shadowOf(RuntimeEnvironment.getApplication());

	@Test
	public void startsOnRunningTabAndRadiosSwitchTabs() {
		TaskMan taskMan = Device.start().get();
		assertTrue(taskMan.getCurrentActivity() instanceof RunManager);

		// The order ends with the running tab to show that switching back to the first tab also
		// works.
		int[] radios = { R.id.main_uninstall_button, R.id.main_net_button, R.id.main_info_button,
				R.id.main_running_button };
		Class<?>[] tabs = { UninstallManager.class, NetManager.class, InfoManager.class, RunManager.class };
		for (int i = 0; i < radios.length; i++) {
			taskMan.findViewById(radios[i]).performClick();
			// Idling lets the tab change the click posted finish before the current activity is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			Activity current = taskMan.getCurrentActivity();
			assertTrue(current.getClass().getSimpleName(), tabs[i].isInstance(current));
		}
	}

	// Picks the options menu's item of that title, as the menu key shows it.
	private static void option(TaskMan taskMan, String title) {
		// A new RoboMenu is filled on each call, so the titles compared are the ones
		// onCreateOptionsMenu produces right now. An unknown title fails the test.
		Menu menu = new RoboMenu(taskMan);
		taskMan.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().equals(title)) {
				taskMan.onOptionsItemSelected(menu.getItem(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	@Test
	public void optionsMenu() {
		TaskMan taskMan = Device.start().get();
		option(taskMan, "Settings");
		// getNextStartedActivity removes the intent from the shadow's queue, so each check reads
		// the next one in order.
		assertEquals(Setting.class.getName(), device.getNextStartedActivity().getComponent().getClassName());

		option(taskMan, "Feedback");
		// Feedback is checked only through one log entry under the UMFeedbackService tag.
		assertEquals(1, ShadowLog.getLogsForTag("UMFeedbackService").size());

		option(taskMan, "Exit");
		assertTrue(taskMan.isFinishing());
	}

	@Test
	public void moreMenu() {
		TaskMan taskMan = Device.start().get();
		option(taskMan, "More");
		// Entry 0 opens the help dialog, and its submit button closes it.
		Device.menu(0);
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		help.findViewById(R.id.help_dialog_submit).performClick();
		assertFalse(help.isShowing());

		option(taskMan, "More");
		// Entry 3 opens the about popup, which shows the app name and the about message.
		Device.menu(3);
		assertEquals("TaskMan", Device.popupText(R.id.dialog_detail_name));
		assertEquals(taskMan.getString(R.string.dialog_about_message), Device.popupText(R.id.detail_dialog_message));
	}

	@Test
	public void moreMenuLinksOpenInABrowserOrTellThereIsNone() {
		// With activity checking on, startActivity throws when no activity resolves the intent.
		// That is how the no-browser case below is reached.
		device.checkActivities(true);
		Device.install("org.example.browser", "Browser", 10041, 0);
		// The browser is registered for VIEW on http with the default category, so link intents
		// resolve to it.
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
		TaskMan taskMan = Device.start().get();
		option(taskMan, "More");
		Device.menu(1);
		assertEquals("http://www.taskman.example/taskman/help.html", device.getNextStartedActivity().getDataString());
		option(taskMan, "More");
		Device.menu(2);
		assertEquals("http://www.taskman.example/taskman/more.html", device.getNextStartedActivity().getDataString());

		// Once the filter is removed nothing resolves http links, so entry 1 shows the
		// menu_more_tip toast instead of starting anything.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).clearIntentFilterForActivity(browser);
		option(taskMan, "More");
		Device.menu(1);
		assertEquals(taskMan.getString(R.string.menu_more_tip), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstRunHelpShowsUntilItsOkIsPressed() {
		ActivityController<TaskMan> taskMan = Device.start();
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing() && first.findViewById(R.id.title) != null);
		// Pausing and resuming while the dialog shows must not open a second one.
		taskMan.pause().resume();
		assertTrue(ShadowDialog.getLatestDialog() == first);
		// Dismissing without pressing OK doesn't count, so the next resume shows a new dialog.
		first.dismiss();
		taskMan.pause().resume();
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again != first && again.isShowing());

		// Pressing OK stores the first-run key as true and shows a toast. After that, a resume
		// opens no new dialog.
		again.findViewById(R.id.help_dialog_submit).performClick();
		assertFalse(again.isShowing());
		assertEquals(taskMan.get().getString(R.string.dialog_help_first_open), ShadowToast.getTextOfLatestToast());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(taskMan.get())
				.getBoolean(taskMan.get().getString(R.string.dialog_help_first_key), false));
		taskMan.pause().resume();
		assertTrue(ShadowDialog.getLatestDialog() == again);
	}
}
