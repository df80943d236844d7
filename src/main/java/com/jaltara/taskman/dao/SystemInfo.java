/*
 * Gathers device details from three sources: /proc and /sys text files read through readLines and
 * readValue, system services for free memory and Wi-Fi, and StatFs for storage. File errors are
 * swallowed, so a missing file gives empty strings or 0 instead of an exception. Methods that
 * return several values use arrays in a fixed order that callers index by position.
 */
package com.jaltara.taskman.dao;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;

import com.jaltara.taskman.R;
import com.jaltara.taskman.tabActivity.UninstallManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's memory, CPU, storage, version and other details for the info and running
 * tabs. Sizes are in bytes.
 */
public class SystemInfo {

	Context mContext;

	public SystemInfo(Context context) {
		mContext = context;
	}

	// Lines of a file such as /proc/meminfo; an unreadable file gives none.
	private List<String> readLines(String path) {
		List<String> lines = new ArrayList<String>();
		try {
			// The finally block closes the reader even when readLine throws partway through. Lines
			// read before the failure are still returned.
			BufferedReader reader = new BufferedReader(new FileReader(path));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					lines.add(line);
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// left empty: the caller shows nothing for it
		}
		return lines;
	}

	// The value after "key:" in a file of such lines, or "" when no line has that key.
	private String readValue(String path, String key) {
		for (String line : readLines(path)) {
			// The limit of 2 keeps any later colons inside the value. Trimming both sides handles
			// padded keys such as "model name\t".
			String[] pair = line.split(":", 2);
			// The first matching line wins. On a multi-core /proc/cpuinfo, that is the first
			// processor's entry.
			if (pair.length == 2 && pair[0].trim().equals(key)) {
				return pair[1].trim();
			}
		}
		return "";
	}

	/**
	 * MemTotal of /proc/meminfo, which counts in kB.
	 */
	public long getTotalRam() {
		// Removing every non-digit strips the " kB" unit. For example, "2048000 kB" becomes
		// 2048000, and 2048000 × 1024 gives 2097152000 bytes. A missing key yields "", which
		// returns 0.
		String total = readValue("/proc/meminfo", "MemTotal").replaceAll("\\D", "");
		return total.length() == 0 ? 0 : Long.parseLong(total) * 1024;
	}

	public long getAvailMemory() {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo mi = new MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	public String formatSize(long size) {
		return UninstallManager.formatFileSize(size);
	}

	/**
	 * {model, clock}. ARM kernels name the model "Processor", x86 ones "model name".
	 */
	public String[] getCpuInfo() {
		String model = readValue("/proc/cpuinfo", "Processor");
		if (model.length() == 0) {
			model = readValue("/proc/cpuinfo", "model name");
		}
		String clock = "";
		List<String> freq = readLines("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
		if (freq.size() > 0) {
			// The value is in kHz, so 1512000 becomes "1512MHz". An unreadable file leaves clock
			// as "".
			clock = Long.parseLong(freq.get(0).trim()) / 1000 + "MHz";
		}
		return new String[] { model, clock };
	}

	// {total, available} of the file system holding path.
	private long[] getMemory(String path) {
		StatFs stat = new StatFs(path);
		// Holding blockSize in a long makes both products long. For example, 262144 blocks × 4096
		// bytes gives 1073741824 with no int overflow.
		long blockSize = stat.getBlockSize();
		return new long[] { stat.getBlockCount() * blockSize, stat.getAvailableBlocks() * blockSize };
	}

	public long[] getRomMemroy() {
		return getMemory(Environment.getDataDirectory().getPath());
	}

	/**
	 * Zeros when no card is mounted.
	 */
	public long[] getSDCardMemory() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// This answers zeros when no card is mounted instead of calling StatFs on the external
			// storage path.
			return new long[] { 0, 0 };
		}
		return getMemory(Environment.getExternalStorageDirectory().getPath());
	}

	/**
	 * {kernel, firmware release, model, display}.
	 */
	public String[] getVersion() {
		List<String> kernel = readLines("/proc/version");
		// The first line of /proc/version holds the full kernel string. It falls back to "" when
		// the file can't be read.
		return new String[] { kernel.size() > 0 ? kernel.get(0) : "", Build.VERSION.RELEASE, Build.MODEL,
				Build.DISPLAY };
	}

	/**
	 * {Wi-Fi MAC, time since boot in hours and minutes}.
	 */
	public String[] getOtherInfo() {
		WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String mac = wifi.getConnectionInfo().getMacAddress();
		// elapsedRealtime counts from boot, including sleep. For example, 8100000 ms is 135
		// minutes, which shows as 2 hours and 15 minutes.
		long minutes = SystemClock.elapsedRealtime() / 60000;
		String time = minutes / 60 + mContext.getString(R.string.info_times_hour) + minutes % 60
				+ mContext.getString(R.string.info_times_minute);
		return new String[] { mac, time };
	}
}
