/*
 * Lists running processes whose names match the package of a launcher activity, enriched with
 * install details from the package manager. It splits that list into ignored and non-ignored
 * entries using package names stored in the local database through DBProvider. It also kills every
 * non-ignored background process and reports the memory freed in toasts. When the notify
 * preference is on, it keeps an ongoing notification showing the running count and available
 * memory. getRunningByIgnore sets CheckBoxOn, which getCheckBoxOn reads back, and killAllByWidget
 * rebuilds the notification after killing so its figures reflect the new state.
 */
package com.jaltara.taskman.dao;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.jaltara.taskman.R;
import com.jaltara.taskman.common.Constant;
import com.jaltara.taskman.common.SysApp;

import java.io.File;
import java.sql.Date;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RunningApplication {

	final String TAG = "-RunningApplication-";
	Context mContext;
	/**
	 * Created once per instance; getIgnoreFromDB opens and closes it around every read.
	 */
	private DBProvider db;
	/**
	 * Reassigned on each getNotifySetting call rather than cached at construction.
	 */
	private SharedPreferences mDefaultPrefs;

	public RunningApplication(Context mContext) {
		super();
		this.mContext = mContext;
		db = new DBProvider(mContext);
	}

	// 获取原始运行的进程信息
	private List<SysApp> getRunning() {

		// Builds one SysApp per qualifying running process, ordered as the activity manager
		// returns processes; excluded names and processes without a launcher activity yield no
		// entry.
		List<SysApp> runInfoList = new ArrayList<SysApp>();
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> run = am.getRunningAppProcesses();
		PackageManager pm = mContext.getPackageManager();

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		// Installed packages are fetched once here and scanned per match to fill install dir,
		// version, install time and size.
		List<PackageInfo> packs = pm.getInstalledPackages(0);

		List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);

		final int count = apps.size();
		for (RunningAppProcessInfo rInfo : run) {

			boolean found = false;

			// The same exclusion list appears in killAllByWidget and getRunningCount; editing one
			// without the others makes the listed, killed and counted sets differ.
			if (rInfo.processName.equals("com.infoquic.launcher")
					|| rInfo.processName.equals("com.jaltara.taskman")

					|| rInfo.processName.equals("system")
					|| rInfo.processName.equals("com.android.phone")
					|| rInfo.processName.equals("com.android.settings")

					|| rInfo.processName
							.equals("com.android.inputmethod.latin")) { // 框架级核心服务，不活动
				continue;
			} else {

				// A process is listed only if its name equals the package of a launcher activity.
				// The scan stops at the first match, so a package with several launcher activities
				// yields one entry whose class name is that first activity.
				for (int i = 0; i < count && found == false; i++) {

					ResolveInfo p = apps.get(i);
					ApplicationInfo appInfo = p.activityInfo.applicationInfo;

					if (rInfo.processName.equals(appInfo.packageName)) {

						SysApp runApp = new SysApp();
						runApp.setPackageName(rInfo.processName);
						runApp.setIcon(appInfo.loadIcon(pm));
						runApp.setTitle(appInfo.loadLabel(pm).toString());
						runApp.setClassName(p.activityInfo.name);

						boolean detailFlag = false;
						// Stops at the first installed package with the same name; if none
						// matches, the entry keeps no install details.
						for (int j = 0; j < packs.size() && detailFlag == false; j++) {

							PackageInfo ps = packs.get(j);
							if (ps.packageName.equals(rInfo.processName)) {

								runApp.setInstallDir(ps.applicationInfo.sourceDir);
								runApp.setVersion(ps.versionName);
								// Install time is the last-modified time of the APK at sourceDir,
								// formatted in the default locale.
								runApp.setInstallTime(new Date(new File(ps.applicationInfo.sourceDir)
										.lastModified()).toLocaleString());

								// InStall size
								float fs = new File(ps.applicationInfo.publicSourceDir).length() / 1024; // KB:
								String tail = "KB";
								if (fs > 1024) {
									fs = fs / 1024;
									tail = "MB";
								}
								DecimalFormat df = new DecimalFormat("#0.00");
								runApp.setSize(df.format(fs) + tail);
								detailFlag = true;

							}
						}

						runInfoList.add(runApp);
						found = true;
					}
				}
			}
		}

		return runInfoList;
	}

	// 获取未忽略的运行程序信息
	public List<SysApp> getRunningByIgnore() {

		// Ignored entries are moved out of iList and marked ignored, and the remaining running
		// entries are returned. j is stepped back after each removal so the element shifted into
		// slot j is still checked. Each stored name is removed once matched, so it can claim at
		// most one entry.
		List<SysApp> iList = getRunning();
		List<SysApp> tempList = new ArrayList<SysApp>();
		List<String> pList = getIgnoreFromDB();

		// 比较
		for (int j = 0; j < iList.size(); j++) {
			SysApp sApp = iList.get(j);

			boolean found = false;
			for (int i = 0; i < pList.size() && found == false; i++) {
				if (sApp.getPackageName().equals(pList.get(i))) {
					iList.remove(j);
					j--;
					pList.remove(i);
					sApp.setIgnore(true);
					tempList.add(sApp);
					found = true;
				}
			}
		}
		// CheckBoxOn becomes false when every running entry is ignored or none are running.
		if (iList.size() == 0) {
			CheckBoxOn = false;
		} else {
			CheckBoxOn = true;
		}
		return iList;
	}

	// 获取已忽略的列表
	public List<SysApp> getIgnoreList() {

		// Uses the same partition as getRunningByIgnore but returns the ignored entries, in
		// running-list order, each with its ignore flag set.
		List<SysApp> iList = getRunning();
		List<SysApp> tempList = new ArrayList<SysApp>();
		List<String> pList = getIgnoreFromDB();

		// 比较
		for (int j = 0; j < iList.size(); j++) {
			SysApp sApp = iList.get(j);

			boolean found = false;
			for (int i = 0; i < pList.size() && found == false; i++) {
				if (sApp.getPackageName().equals(pList.get(i))) {
					iList.remove(j);
					j--;
					pList.remove(i);
					sApp.setIgnore(true);
					tempList.add(sApp);
					found = true;
				}
			}
		}

		return tempList;
	}

	// 在本地的数据库里读取
	private List<String> getIgnoreFromDB() {

		// Collects the "pname" column from every row of db.fetch(). An empty table gives an empty
		// list. On an exception the names read so far are returned, and the cursor and database
		// are closed in every case.
		List<String> packageList = new ArrayList<String>();
		db.open();
		Cursor c = db.fetch();
		try {
			if (c.moveToFirst()) {
				do {
					String pName = c.getString(c.getColumnIndexOrThrow("pname"));
					packageList.add(pName);

				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
			db.close();
		}
		return packageList;
	}

	// 结束所有
	public void killAllByWidget() {
		int killCount = 0;
		// Available memory is sampled before killing so the gain can be reported afterwards.
		long fontMem = getMemoryInfo();
		List<String> pList = getIgnoreFromDB();

		ActivityManager manager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> run = manager.getRunningAppProcesses();
		for (RunningAppProcessInfo rInfo : run) {
			boolean kill = true;

			if (rInfo.processName.equals("com.infoquic.launcher")
					|| rInfo.processName.equals("com.jaltara.taskman")

					|| rInfo.processName.equals("system")
					|| rInfo.processName.equals("com.android.phone")
					|| rInfo.processName.equals("com.android.settings")

					|| rInfo.processName.equals("com.android.inputmethod.latin")) { // 框架级核心服务，不活动
				continue;
			} else {

				// A process is spared if its name equals any stored ignore name.
				for (String pName : pList) {
					if (rInfo.processName.equals(pName)) {
						kill = false;
					}
				}

				if (kill == true) {
					int sdkVersion = Constant.getAndroidSDKVersion();
					// Android SDK versions 7 and below use restartPackage; later ones use
					// killBackgroundProcesses.
					if (sdkVersion <= 7) {
						manager.restartPackage(rInfo.processName);
					} else {
						manager.killBackgroundProcesses(rInfo.processName);
					}
					// Counts kill requests issued, not processes confirmed gone.
					killCount++;
				}
			}
		}
		// The notification is cancelled and reposted so its count and memory reflect the state
		// after killing; both calls do nothing while the notify setting is off.
		deleteNotification();
		initNotification();
		long tailMem = getMemoryInfo();

		// The success toast needs both a rise in available memory and at least one request. For
		// example, a rise of 30,000,000 bytes is formatted as 29,296 KB and then 28 MB, giving
		// "28MB". More than 7 requests adds a second toast.
		if ((tailMem - fontMem) > 0 && killCount != 0) {
			Toast.makeText(mContext,
					mContext.getString(R.string.kill_running_tip) + killCount + " "
							+ mContext.getString(R.string.kill_running_memory_tip)
							+ formatSize((tailMem - fontMem)), Toast.LENGTH_LONG).show();
			if (killCount > 7) {
				Toast.makeText(mContext, mContext.getString(R.string.kill_running_stop_tip),
						Toast.LENGTH_LONG).show();
			}

		} else {
			Toast.makeText(mContext, mContext.getString(R.string.kill_running_no_tip),
					Toast.LENGTH_LONG).show();
		}

	}

	// 运行程序检测(小窗口&&NotifyBar)
	public int getRunningCount() {

		// Counts every process outside the exclusion list without checking launcher activities or
		// ignore names, so it can exceed what getRunning returns.
		int count = 0;
		ActivityManager manager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> run = manager.getRunningAppProcesses();
		for (RunningAppProcessInfo rInfo : run) {
			if (rInfo.processName.equals("com.infoquic.launcher")
					|| rInfo.processName.equals("com.jaltara.taskman")
					|| rInfo.processName.equals("system")
					|| rInfo.processName.equals("com.android.phone")
					|| rInfo.processName.equals("com.android.settings")
					|| rInfo.processName.equals("com.android.inputmethod.latin")) { // 框架级核心服务，不活动
				continue;
			} else {
				count++;
			}
		}
		return count;
	}

	public long getMemoryInfo() {
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo mi = new MemoryInfo();
		am.getMemoryInfo(mi);
		// Available system memory in bytes.
		return mi.availMem;
	}

	/**
	 * @param size
	 *            这个bytes参数可以直接传long型size=new
	 *            File("/sdcard/testDirectory").length();
	 */
	public String formatSize(long size) {
		// 2的10次方 1024
		String suffix = null;

		// Integer division truncates at each step, and MB is the largest unit. For example,
		// 5,368,709,120 bytes becomes 5,242,880 KB and then 5120 MB. Values under 1024 get no
		// suffix, so 512 prints "512".
		if (size >= 1024) {
			suffix = "KB";
			size /= 1024;
			if (size >= 1024) {
				suffix = "MB";
				size /= 1024;
			}
		}

		StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

		// Commas go in every three digits counting from the right, so "5120" becomes "5,120MB".
		// Working leftwards keeps earlier insertions from shifting positions still pending.
		int commaOffset = resultBuffer.length() - 3;
		while (commaOffset > 0) {

			resultBuffer.insert(commaOffset, ',');
			commaOffset -= 3;
		}

		if (suffix != null)
			resultBuffer.append(suffix);
		return resultBuffer.toString();
	}

	/**
	 * Stays true until getRunningByIgnore runs and finds no non-ignored entries.
	 */
	boolean CheckBoxOn = true;

	public boolean getCheckBoxOn() {
		return CheckBoxOn;
	}

	// ====================Notify====================
	// Notification Text
	public void initNotification() {

		if (getNotifySetting()) {

			// The text combines the running count and formatted available memory, both read at
			// call time.
			String tip = mContext.getString(R.string.kill_run_number_notify_font) + getRunningCount()
					+ mContext.getString(R.string.kill_run_number_notify_tail) + ","
					+ mContext.getString(R.string.kill_run_available_notify) + formatSize(getMemoryInfo());

			// 获取系统的通知管理器类的一个实例
			NotificationManager notificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// Click Run!
			Intent actClick = new Intent("com.jaltara.taskMan");
			// Tapping the notification sends a broadcast with action "com.jaltara.taskMan" rather
			// than opening an activity.
			PendingIntent pendIntent = PendingIntent.getBroadcast(mContext, 0, actClick, 0);

			// Notification
			Notification notification = new Notification();
			// Ongoing and no-clear flags keep the notification from being swiped or cleared by the
			// user.
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.defaults = Notification.DEFAULT_LIGHTS;// 默认闪灯
			notification.icon = R.drawable.kill_all_normal;
			notification.tickerText = tip;
			notification.setLatestEventInfo(mContext, mContext.getString(R.string.app_name), tip,
					pendIntent);

			// Id 0 is shared with deleteNotification and Setting, so each call replaces the
			// existing notification instead of adding another.
			notificationManager.notify(0, notification);
		}
	}

	public void deleteNotification() {
		// Cancels only while the setting is on; when the user turns it off, Setting cancels id 0
		// itself.
		if (getNotifySetting()) {
			NotificationManager nManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nManager.cancel(0);
		}

	}

	// Get NotifySetting
	public boolean getNotifySetting() {

		mDefaultPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The key comes from a string resource; it defaults to false when never stored.
		return mDefaultPrefs.getBoolean(mContext.getString(R.string.settings_notify_key), false);
	}

}
