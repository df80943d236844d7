/*
 * Drives the info tab through TaskMan on a simulated device and checks each line and bar that the
 * tab fills from memory, storage, battery, build and clock values. Memory, battery and storage
 * must be set on Device before start, because the tab reads them when it is created. startInfoTab
 * clicks the info button and captures the current tab activity, which text and bar then read.
 */
package com.jaltara.taskman.tabActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.SystemClock;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaltara.taskman.Device;
import com.jaltara.taskman.R;
import com.jaltara.taskman.TaskMan;
import com.jaltara.taskman.dao.SystemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InfoManagerTest {

	private InfoManager info;
	private ActivityController<TaskMan> taskMan;

	private void startInfoTab() {
		// 256MB free memory is the figure that the RAM line must show as Available.
		Device.memory(256L * 1024 * 1024);
		Device.battery(80);
		taskMan = Device.start();
		taskMan.get().findViewById(R.id.main_info_button).performClick();
		info = (InfoManager) taskMan.get().getCurrentActivity();
	}

	private String text(int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	private int bar(int id) {
		return ((ProgressBar) info.findViewById(id)).getProgress();
	}

	@Test
	public void everySectionIsFilledFromTheDevice() {
		// These counts map to the sizes asserted below. 262144 gives 1.00GB total and 65536 gives
		// 256.00MB free, so (1024-256)/1024 = 75% is used. 524288 gives 2.00GB and 393216 gives
		// 1.50GB free, so 25% is used. The final true marks the card as mounted.
		Device.storage(262144, 65536, 524288, 393216, true);
		startInfoTab();
		int ram = bar(R.id.mem_ram_bar);
		assertTrue(ram > 0);
		// The total RAM and the percentage depend on the host, so only the format is matched, with
		// the percentage tied to the bar's own value.
		assertTrue(text(R.id.mem_ram_info), text(R.id.mem_ram_info).matches(
				"RAM total: [0-9.]+[KMG]B Used: " + ram + "% Available: 256.00MB"));
		assertTrue(text(R.id.cpu_info), text(R.id.cpu_info).matches("CPU: .*\nClock: .*"));
		assertEquals("Phone storage: 1.00GB Used: 75% Available: 256.00MB", text(R.id.storage_info));
		assertEquals(75, bar(R.id.phone_bar));
		assertEquals("SD card: 2.00GB Used: 25% Available: 1.50GB", text(R.id.sdcard_info));
		assertEquals(25, bar(R.id.sdcard_bar));
		assertEquals("Battery: 80%", text(R.id.battery_info));
		assertEquals(80, bar(R.id.battary_bar));
		assertEquals("Model: " + Build.MODEL + "  Android: " + Build.VERSION.RELEASE + "\nBuild: " + Build.DISPLAY,
				text(R.id.version_info));
		assertTrue(text(R.id.other_info), text(R.id.other_info).matches(
				"Wi-Fi MAC: [0-9a-f:]{17}\nUp time: [0-9]+ h [0-9]+ min"));
	}

	@Test
	public void anUnmountedCardIsUnavailableWithAnEmptyBar() {
		Device.storage(262144, 65536, 524288, 393216, false);
		// Reads the card through SystemInfo before the tab starts, which shows that an unmounted
		// card reports zero total and zero free before any formatting.
		long[] card = new SystemInfo(Device.context()).getSDCardMemory();
		assertEquals(0, card[0]);
		assertEquals(0, card[1]);
		startInfoTab();
		assertEquals("SD card unavailable", text(R.id.sdcard_info));
		assertEquals(0, bar(R.id.sdcard_bar));
	}

	@Test
	public void leavingReleasesTheBatteryReceivers() {
		startInfoTab();
		// Destroying the controller must unregister every battery receiver the tab registered.
		taskMan.destroy();
		assertEquals(0, Device.batteryReceivers());
	}

	@Test
	public void timeSinceBootIsInHoursAndMinutes() {
		// Subtracting the current elapsed time lands the clock at exactly 125 minutes after boot,
		// whatever its starting value: 125 min is 2 h 5 min.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(125).minusMillis(SystemClock.elapsedRealtime()));
		assertEquals("2 h 5 min", new SystemInfo(Device.context()).getOtherInfo()[1]);
	}
}
