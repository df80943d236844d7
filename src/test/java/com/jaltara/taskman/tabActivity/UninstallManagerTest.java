/*
 * Tests the uninstall tab: the installed list, the system list, checking rows to uninstall several
 * apps, and each list's row menu. @Before installs two user apps, an updated system app (Maps) and
 * a plain system app (Clock), then opens the tab and waits until its list has rows. Uninstalls and
 * launches are seen as activities started on the application and read back through its shadow.
 */
package com.jaltara.taskman.tabActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltara.taskman.Device;
import com.jaltara.taskman.R;
import com.jaltara.taskman.TaskMan;
import com.jaltara.taskman.common.HolderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UninstallManagerTest {

	private ActivityController<TaskMan> taskMan;
	private UninstallManager uninstall;
	/**
	 * Shadow of the application, from which deleted() and the launch checks read started
	 * activities.
	 */
	private final ShadowApplication device = shadowOf(RuntimeEnvironment.getApplication());

	@Before
	public void startOnDevice() {
		Device.install("org.example.mail", "Mail", 10041, 0);
		Device.install("org.example.notes", "Notes", 10042, 0);
		// Maps is both system and updated, so it shows on the installed list and on the system
		// list. Clock is system only and shows on the system list alone.
		Device.install("org.example.maps", "Maps", 1001, ApplicationInfo.FLAG_SYSTEM
				| ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
		Device.install("org.example.clock", "Clock", 1000, ApplicationInfo.FLAG_SYSTEM);
		taskMan = Device.start();
		taskMan.get().findViewById(R.id.main_uninstall_button).performClick();
		uninstall = (UninstallManager) taskMan.get().getCurrentActivity();
		Device.idleUntil(() -> list().getChildCount() > 0);
	}

	private ListView list() {
		return (ListView) uninstall.findViewById(R.id.uninstall_list);
	}

	private HolderView row(int position) {
		return Device.rows(list()).get(position);
	}

	private List<String> titles() {
		return Device.titles(list());
	}

	private String tip() {
		return ((TextView) uninstall.findViewById(R.id.info_uninstall)).getText().toString();
	}

	private void tapRow(int position) {
		list().performItemClick(list().getChildAt(position), position, 0);
	}

	// The deletes started, in order; Robolectric hands the latest first.
	private List<String> deleted() {
		List<String> packages = new ArrayList<String>();
		// Each call takes an intent off the queue, and the loop ends at null, so a second call
		// gives an empty list. Inserting at index 0 turns the latest-first order back into start
		// order.
		for (Intent intent; (intent = device.getNextStartedActivity()) != null;) {
			assertEquals(Intent.ACTION_DELETE, intent.getAction());
			// The data is a package URI, such as package:org.example.mail.
			packages.add(0, intent.getData().toString());
		}
		return packages;
	}

	@Test
	public void listsInstalledAppsOnceAcrossResumes() {
		// Titles are sorted, and Clock, a system app that was never updated, is absent.
		assertEquals(Arrays.asList("Mail", "Maps", "Notes"), titles());
		assertEquals("Installed apps: 3", tip());
		// Resume must not add the apps again: the list still has three rows, not six.
		taskMan.pause().resume();
		Device.idleUntil(() -> true);
		assertEquals(Arrays.asList("Mail", "Maps", "Notes"), titles());
		assertEquals("Installed apps: 3", tip());
	}

	@Test
	public void systemListAndBack() {
		uninstall.findViewById(R.id.sys_uninstall).performClick();
		assertEquals(Arrays.asList("Clock", "Maps"), titles());
		assertEquals("System apps: 2", tip());
		// On the system list, rows have no checkbox and the bulk uninstall button is gone.
		assertEquals(View.GONE, row(0).cBox.getVisibility());
		assertEquals(View.GONE, uninstall.findViewById(R.id.end_uninstall).getVisibility());

		uninstall.findViewById(R.id.installed_uninstall).performClick();
		assertEquals(Arrays.asList("Mail", "Maps", "Notes"), titles());
		assertEquals("Installed apps: 3", tip());
		assertEquals(View.VISIBLE, row(0).cBox.getVisibility());
	}

	@Test
	public void uninstallStartsADeleteForEachCheckedApp() {
		assertFalse(row(0).cBox.isChecked() || row(1).cBox.isChecked() || row(2).cBox.isChecked());
		// Rows 0 and 2 are Mail and Notes, while Maps in row 1 stays unchecked, so exactly two
		// deletes start.
		row(0).cBox.performClick();
		row(2).cBox.performClick();
		uninstall.findViewById(R.id.end_uninstall).performClick();
		assertEquals(Arrays.asList("package:org.example.mail", "package:org.example.notes"), deleted());
	}

	@Test
	public void installedRowMenu() {
		tapRow(0);
		// Installed-row menu order: 0 uninstall, 1 details, 2 run, 3 stop, which only shows the
		// clean-up tip.
		Device.menu(0);
		assertEquals(Arrays.asList("package:org.example.mail"), deleted());

		tapRow(0);
		Device.menu(1);
		String[] lines = Device.popupText(R.id.detail_dialog_message).split("\n");
		assertEquals("Version: 1.0", lines[0]);
		assertEquals("Size: 1.00KB", lines[1]);
		assertTrue(lines[2], lines[2].startsWith("Install dir: /") && lines[2].endsWith(".apk"));
		// 14 is the length of "Install time: ", so some time text must follow.
		assertTrue(lines[3], lines[3].startsWith("Install time: ") && lines[3].length() > 14);

		tapRow(2);
		Device.menu(2);
		assertEquals("org.example.notes.Main", device.getNextStartedActivity().getComponent().getClassName());

		tapRow(2);
		Device.menu(3);
		assertEquals(uninstall.getString(R.string.clean_up_tip), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void systemRowMenu() {
		uninstall.findViewById(R.id.sys_uninstall).performClick();
		titles();
		tapRow(0);
		// The system-row menu has no uninstall item: 0 details, 1 run, 2 stop.
		Device.menu(0);
		assertEquals("Version: 1.0", Device.popupText(R.id.detail_dialog_message).split("\n")[0]);

		tapRow(0);
		Device.menu(1);
		assertEquals("org.example.clock.Main", device.getNextStartedActivity().getComponent().getClassName());

		tapRow(0);
		Device.menu(2);
		assertEquals(uninstall.getString(R.string.clean_up_tip), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void formatFileSizeKeepsTwoDecimalsOfTheLargestUnit() {
		// 1536 / 1024 = 1.5 gives 1.50KB. Below 1024 the size stays in plain bytes with no
		// decimals. 1610612736 = 1.5 * 1024^3 gives 1.50GB.
		assertEquals("1.50KB", UninstallManager.formatFileSize(1536));
		assertEquals("1023B", UninstallManager.formatFileSize(1023));
		assertEquals("1.50GB", UninstallManager.formatFileSize(1610612736L));
	}
}
