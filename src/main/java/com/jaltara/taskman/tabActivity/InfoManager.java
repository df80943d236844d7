/*
 * Shows a one-time snapshot of device facts from SystemInfo: RAM, CPU, internal storage, SD card,
 * version and other info, plus a battery level that keeps updating. onCreate reads each value
 * once, writes it into its TextView and, for RAM and the two storage areas, turns available and
 * total into a used percentage for the text and the ProgressBar. Battery updates come from a
 * receiver that onCreate registers and onDestroy unregisters. onResume and onPause only forward to
 * the analytics agent.
 */
package com.jaltara.taskman.tabActivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jaltara.taskman.R;
import com.jaltara.taskman.dao.SystemInfo;

public class InfoManager extends Activity {

	final String TAG = "-InfoManager-";
	TextView memoryInfo;
	TextView cpuInfo;
	TextView storageInfo;
	TextView sdcardInfo;
	TextView batteryInfo;
	TextView versionInfo;
	TextView otherInfo;
	ProgressBar ramBar;
	ProgressBar phoneBar;
	ProgressBar sdcardBar;
	ProgressBar battaryBar;
	SystemInfo sInfo;

	/**
	 * Takes the "level" extra as the percentage for both the text and the bar; if the extra is
	 * missing, 0 is shown.
	 */
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra("level", 0);
			String infor = InfoManager.this.getString(R.string.info_avail_battery)
					+ String.valueOf(level) + "%";
			batteryInfo.setText(infor);
			battaryBar.setProgress(level);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_layout);
		MobclickAgent.onError(this);
		sInfo = new SystemInfo(InfoManager.this);

		// Memory info
		// Total ram size
		long ram = sInfo.getTotalRam();
		// available memory size
		long amem = sInfo.getAvailMemory();
		ramBar = (ProgressBar) findViewById(R.id.mem_ram_bar);
		// Copying to a double makes the next division floating point; as longs, amem / ram would
		// be 0 whenever less than all RAM is free. Example: ram 2,000,000,000 and amem 500,000,000
		// give 0.25 * 100 = 25, so the bar shows 75 used; the cast truncates any fraction.
		double t = ram;
		int p = (int) (amem / t * 100);
		ramBar.setProgress(100 - p);
		memoryInfo = (TextView) findViewById(R.id.mem_ram_info);
		String infor = InfoManager.this.getString(R.string.info_total_mem)
				+ sInfo.formatSize(ram) + " "
				+ InfoManager.this.getString(R.string.info_already_mem)
				+ (100 - p) + "% "
				+ InfoManager.this.getString(R.string.info_avail_mem)
				+ sInfo.formatSize(amem);
		memoryInfo.setText(infor);

		// CPU info
		cpuInfo = (TextView) findViewById(R.id.cpu_info);
		// Index 0 is shown after the model label and index 1 after the size label.
		String[] cInfo = sInfo.getCpuInfo();
		infor = InfoManager.this.getString(R.string.info_cpu_model) + cInfo[0]
				+ "\n" + InfoManager.this.getString(R.string.info_cpu_size)
				+ cInfo[1];
		cpuInfo.setText(infor);

		// Phone storage info
		phoneBar = (ProgressBar) findViewById(R.id.phone_bar);
		storageInfo = (TextView) findViewById(R.id.storage_info);
		// Index 0 is treated as total bytes and index 1 as available bytes.
		long rInfo[] = sInfo.getRomMemroy();
		// total must not be smaller than available
		if (rInfo[0] < rInfo[1]) {
			rInfo[0] = rInfo[1];
		}
		double to = rInfo[0];
		// Same used-percentage rule as RAM: total 8 GB with 2 GB free gives po 25 and a bar at 75.
		int po = (int) (rInfo[1] / to * 100);
		phoneBar.setProgress(100 - po);
		String iMemory = InfoManager.this.getString(R.string.info_rom_total)
				+ sInfo.formatSize(rInfo[0]) + " "
				+ InfoManager.this.getString(R.string.info_already_mem)
				+ (100 - po) + "% "
				+ InfoManager.this.getString(R.string.info_rom_avail)
				+ sInfo.formatSize(rInfo[1]);
		storageInfo.setText(iMemory);

		// SD card storage info
		sdcardBar = (ProgressBar) findViewById(R.id.sdcard_bar);
		sdcardInfo = (TextView) findViewById(R.id.sdcard_info);
		long[] sdInfo = sInfo.getSDCardMemory();
		double ts = sdInfo[0];
		double as = sdInfo[1];
		// The "unavailable" text stays when the reported SD card total is 0, and that branch never
		// divides by the total.
		String eMemory = InfoManager.this
				.getString(R.string.info_sdcard_unavailable);
		if (sdInfo[0] == 0) {
			sdcardBar.setProgress(0);
		} else {
			int ps = (int) (as / ts * 100);
			sdcardBar.setProgress(100 - ps);
			eMemory = InfoManager.this.getString(R.string.info_total_sdcard)
					+ sInfo.formatSize(sdInfo[0]) + " "
					+ InfoManager.this.getString(R.string.info_already_mem)
					+ (100 - ps) + "% "
					+ InfoManager.this.getString(R.string.info_avail_sdcard)
					+ sInfo.formatSize(sdInfo[1]);
		}
		sdcardInfo.setText(eMemory);

		// Battery info
		batteryInfo = (TextView) findViewById(R.id.battery_info);
		// Both views are set before registering, as the sticky level may arrive at once.
		battaryBar = (ProgressBar) findViewById(R.id.battary_bar);
		// ACTION_BATTERY_CHANGED is sticky, so registering also delivers the current level
		// straight to batteryReceiver.
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryReceiver, filter);

		// Version info
		versionInfo = (TextView) findViewById(R.id.version_info);
		// Elements 2, 1 and 3 are shown under the model, firmware and display labels.
		String[] verInfo = sInfo.getVersion();
		infor = InfoManager.this.getString(R.string.info_version_model)
				+ verInfo[2] + "  "
				+ InfoManager.this.getString(R.string.info_version_firmware)
				+ verInfo[1] + "\n"
				+ InfoManager.this.getString(R.string.info_version_display)
				+ verInfo[3];
		versionInfo.setText(infor);

		// Other info
		otherInfo = (TextView) findViewById(R.id.other_info);
		String[] othInfo = sInfo.getOtherInfo();
		infor = InfoManager.this.getString(R.string.info_other_mac)
				+ othInfo[0] + "\n"
				+ InfoManager.this.getString(R.string.info_other_time)
				+ othInfo[1];
		otherInfo.setText(infor);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in onCreate, so the receiver stops touching this
		// activity's views once it is destroyed.
		unregisterReceiver(batteryReceiver);
		super.onDestroy();
	}
}
