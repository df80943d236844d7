/*
 * Tests the network tab: which installed apps are listed, how the Wi-Fi and mobile boxes react,
 * and what Save writes to the database, the preferences and the firewall rule log. Root is
 * simulated by files named in environment variables. While the SU_DENIED file exists, root is
 * refused; applied rules are read back from the IPTABLES_LOG file. @Before installs three apps and
 * deletes the log, and @After deletes the denial file so the next test has root again.
 */
package com.jaltara.taskman.tabActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltara.taskman.Device;
import com.jaltara.taskman.R;
import com.jaltara.taskman.TaskMan;
import com.jaltara.taskman.common.HolderView;
import com.jaltara.taskman.dao.DBProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetManagerTest {

	/**
	 * Only apps declaring this permission are expected in the list. Notes is installed without it
	 * and never appears.
	 */
	private static final String INTERNET = "android.permission.INTERNET";
	/**
	 * Both paths come from the environment. If either variable is unset, getenv gives null and new
	 * File(null) throws NullPointerException while the test instance is built.
	 */
	private final File log = new File(System.getenv("IPTABLES_LOG"));
	private final File noRoot = new File(System.getenv("SU_DENIED"));
	private ActivityController<TaskMan> taskMan;
	private NetManager net;

	@Before
	public void device() {
		Device.install("org.example.browser", "Browser", 10041, 0, INTERNET);
		Device.install("org.example.notes", "Notes", 10042, 0);
		Device.install("org.example.mail", "Mail", 10043, 0, INTERNET);
		// Each test starts with no log, so a test can show that nothing was applied by checking
		// that the file does not exist.
		log.delete();
	}

	@After
	public void giveRootBack() {
		noRoot.delete();
	}

	private void startNetTab() {
		taskMan = Device.start();
		taskMan.get().findViewById(R.id.main_net_button).performClick();
		net = (NetManager) taskMan.get().getCurrentActivity();
	}

	private void loaded() {
		// The list is filled while a progress dialog shows, not at start. This waits until the
		// adapter exists and every item has a row view.
		Device.idleUntil(() -> list().getAdapter() != null && list().getChildCount() == list().getAdapter().getCount());
	}

	private ListView list() {
		return (ListView) net.findViewById(R.id.listView1);
	}

	private HolderView row(int position) {
		return Device.rows(list()).get(position);
	}

	// Each row as "title wifi 3g", with the boxes as 1 or 0.
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (HolderView row : Device.rows(list())) {
			rows.add(row.title.getText() + " " + (row.cBox.isChecked() ? 1 : 0) + " " + (row.cBox1.isChecked() ? 1 : 0));
		}
		return rows;
	}

	private List<String> netTable() {
		// Opens its own DBProvider to read what Save stored. Columns 1 to 3 give lines such as
		// "org.example.mail.Main 1 1".
		DBProvider db = new DBProvider(net);
		db.open();
		List<String> rows = new ArrayList<String>();
		Cursor c = db.fetchNet();
		while (c.moveToNext()) {
			rows.add(c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
		}
		c.close();
		db.close();
		return rows;
	}

	@Test
	public void listsInternetAppsSavedChoicesFirst() {
		DBProvider db = new DBProvider(Device.context());
		db.open();
		// A saved choice for Mail, keyed by its launcher class name: Wi-Fi on, mobile off. Saved
		// choices come first, so Mail is listed above Browser here, while the other tests list
		// Browser first.
		db.insertNet("org.example.mail.Main", true, false);
		db.close();
		startNetTab();
		// Captured before loaded(), so the dialog is seen while loading is still pending and then
		// seen to close once the list is filled.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		loaded();
		assertFalse(progress.isShowing());
		assertEquals(Arrays.asList("Mail 1 0", "Browser 0 0"), rows());
		assertEquals("Apps using the network: 2", ((TextView) net.findViewById(R.id.net_app_count)).getText());
	}

	@Test
	public void rowTapSetsBothBoxesAndABoxTogglesAlone() {
		startNetTab();
		loaded();
		// cBox1 is the mobile box, the third field in rows(). This is the only click that toasts:
		// after the row tap and the Wi-Fi click below, exactly one toast has been shown.
		row(0).cBox1.performClick();
		assertEquals(net.getString(R.string.net_tip_tip), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Browser 0 1", "Mail 0 0"), rows());
		// A row tap turns both boxes on rather than toggling them, so the mobile box that is
		// already on stays on.
		list().performItemClick(list().getChildAt(0), 0, 0);
		assertEquals(Arrays.asList("Browser 1 1", "Mail 0 0"), rows());
		row(1).cBox.performClick();
		assertEquals(Arrays.asList("Browser 1 1", "Mail 1 0"), rows());
		assertEquals(1, shadowOf(net.getApplication()).getShownToasts().size());
	}

	@Test
	public void saveWithRootStoresAppliesAndReloads() throws IOException {
		startNetTab();
		loaded();
		// The tap turns on both of Mail's boxes. Save is clicked twice, yet the table ends with
		// one row per listed app, Browser included at 0 0, so a second save does not duplicate
		// rows.
		list().performItemClick(list().getChildAt(1), 1, 0);
		net.findViewById(R.id.net_save).performClick();
		net.findViewById(R.id.net_save).performClick();

		assertEquals(Arrays.asList("org.example.browser.Main 0 0", "org.example.mail.Main 1 1"), netTable());
		SharedPreferences prefs = net.getSharedPreferences(NetManager.PREFS_NAME, 0);
		// Allowed uids are stored each followed by "|". Only Mail (10043) was allowed, on both
		// networks.
		assertEquals("10043|", prefs.getString("AllowedUidsWifi", null));
		assertEquals("10043|", prefs.getString("AllowedUids3G", null));
		List<String> rules = Files.readAllLines(log.toPath());
		// wlan+ is Wi-Fi and rmnet+ is mobile. Allowed uids get ACCEPT on the taskman chain and
		// other Wi-Fi traffic is rejected, so Browser (10041) has no ACCEPT line.
		assertTrue(rules.contains("-A taskman -o wlan+ -m owner --uid-owner 10043 -j ACCEPT"));
		assertTrue(rules.contains("-A taskman -o rmnet+ -m owner --uid-owner 10043 -j ACCEPT"));
		assertTrue(rules.contains("-A taskman -o wlan+ -j REJECT"));
		assertFalse(rules.contains("-A taskman -o wlan+ -m owner --uid-owner 10041 -j ACCEPT"));
		assertEquals(net.getString(R.string.net_tip_save_success), ShadowToast.getTextOfLatestToast());

		// After pause and resume the list is rebuilt from the table, with Mail now first as a
		// saved choice.
		taskMan.pause().resume();
		loaded();
		assertEquals(Arrays.asList("Mail 1 1", "Browser 0 0"), rows());
	}

	@Test
	public void withoutRootEachResumeAsksAndSaveOnlyTells() throws IOException {
		// Root stays refused until @After deletes the file.
		noRoot.createNewFile();
		startNetTab();
		loaded();
		List<Dialog> asked = rootDialogs();
		assertEquals(1, asked.size());
		assertTrue(asked.get(0).isShowing());
		asked.get(0).findViewById(R.id.has_root_submit).performClick();
		assertFalse(asked.get(0).isShowing());

		net.findViewById(R.id.net_save).performClick();
		assertEquals(net.getString(R.string.net_tip_need_root), ShadowToast.getTextOfLatestToast());
		// Without root, Save neither stores rows nor applies rules: the table is empty and no log
		// file exists.
		assertTrue(netTable().isEmpty());
		assertFalse(log.exists());

		taskMan.pause().resume();
		// A second root dialog after resume shows that the question is asked on every resume, not
		// once.
		assertEquals(2, rootDialogs().size());
	}

	private static List<Dialog> rootDialogs() {
		List<Dialog> asked = new ArrayList<Dialog>();
		// getShownDialogs also holds the progress dialog, which is left out because it has no
		// has_root_submit view.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.findViewById(R.id.has_root_submit) != null) {
				asked.add(dialog);
			}
		}
		return asked;
	}
}
