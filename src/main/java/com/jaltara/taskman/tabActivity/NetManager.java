/*
 * Lists launcher apps that hold the INTERNET permission and lets the user choose, per app, whether
 * Wi-Fi and mobile data are allowed. onResume queries launcher activities and, when their count
 * has changed or a save has just happened, starts LoadNetApp on a worker thread. That thread
 * merges the choices saved in DBProvider, puts apps with any allowed network first and sends
 * message 0 to mHandler, which installs a NetAdapter on the UI thread. Saving needs root: it
 * writes the selections held in NetAdapter's static, position-indexed collections to the database,
 * stores "|"-joined uid lists in SharedPreferences and then calls Api.applySavedIptablesRules.
 */
package com.jaltara.taskman.tabActivity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jaltara.taskman.R;
import com.jaltara.taskman.common.Api;
import com.jaltara.taskman.common.HolderView;
import com.jaltara.taskman.common.SysApp;
import com.jaltara.taskman.dao.DBProvider;
import com.jaltara.taskman.dao.NetAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NetManager extends Activity {

	final String TAG = "--NetManager--";
	/**
	 * Name of the private SharedPreferences file that savePreference writes the allowed-uid
	 * strings into.
	 */
	public static final String PREFS_NAME = "DroidWallPrefs";
	private SharedPreferences mDefaultPrefs;
	private String allowWifiName = "AllowedUidsWifi";
	private String allow3gName = "AllowedUids3G";
	NetAdapter netAdapter;
	TextView tip;
	Button save;
	ListView netList;
	private boolean hasRoot;
	/**
	 * Launcher-activity count seen at the last load; starting at 0 makes the first onResume load
	 * unless no launcher activities exist.
	 */
	private int appCount = 0;
	/**
	 * Set by a successful save so the next onResume reloads the list even if the app count is
	 * unchanged.
	 */
	private boolean clickSave = false;
	ProgressDialog progress;

	private List<SysApp> netApp;
	private DBProvider db;
	/**
	 * Maps a saved activity class name to {wifi allowed, mobile allowed}; it is filled by
	 * getSavedName and read by LoadNetApp.
	 */
	private Map<String, boolean[]> wifi_3g;
	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs there and may
	 * touch the ListView and dialogs that the worker thread must not.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				netAdapter = new NetAdapter(NetManager.this, netApp);
				netList.setAdapter(netAdapter);
				closeProgress();
				tip.setText(new StringBuilder(
						NetManager.this.getString(R.string.net_tip_internet))
						.append(netApp.size()).toString());

			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net_layout);
		MobclickAgent.onError(this);
		hasRoot = Api.hasRootAccess(this, false);
		netList = (ListView) findViewById(R.id.listView1);
		tip = (TextView) findViewById(R.id.net_app_count);
		save = (Button) findViewById(R.id.net_save);
		save.setOnClickListener(saveListener);
		netList.setOnItemClickListener(itemClick);
		netApp = new ArrayList<SysApp>();
		db = new DBProvider(this);
		wifi_3g = new HashMap<String, boolean[]>();
	}

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Both boxes are set to the opposite of cBox's current state, so a mixed row ends up
			// matching: cBox checked and cBox1 unchecked leave both unchecked. The static maps are
			// updated at the same position that saving reads.
			HolderView hView = (HolderView) view.getTag();
			boolean ck = hView.cBox.isChecked();
			hView.cBox.setChecked(!ck);
			hView.cBox1.setChecked(!ck);
			NetAdapter.is3gSelected.put(position, !ck);
			NetAdapter.isWifiSelected.put(position, !ck);
		}
	};

	View.OnClickListener saveListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String allowWifi = "";
			String allow3g = "";
			if (hasRoot) {
				db.open();
				// For each listed class name, the row is updated if it already exists and inserted
				// otherwise, so the database keeps one row per class name.
				for (int p = 0; p < NetAdapter.className.size(); p++) {
					if (db.exist(NetAdapter.className.get(p))) {
						db.updateNet(NetAdapter.className.get(p),
								NetAdapter.isWifiSelected.get(p),
								NetAdapter.is3gSelected.get(p));
					} else {
						db.insertNet(NetAdapter.className.get(p),
								NetAdapter.isWifiSelected.get(p),
								NetAdapter.is3gSelected.get(p));
					}
					if (NetAdapter.isWifiSelected.get(p)) {
						// Each allowed uid is followed by "|": uids 10051 and 10062 give
						// "10051|10062|", and no allowed app gives "".
						allowWifi += NetAdapter.uid.get(p) + "|";
					}
					if (NetAdapter.is3gSelected.get(p)) {
						allow3g += NetAdapter.uid.get(p) + "|";
					}
				}
				savePreference(allowWifiName, allowWifi);
				savePreference(allow3gName, allow3g);
				db.close();
				Toast.makeText(NetManager.this,
						NetManager.this.getString(R.string.net_tip_save_success), Toast.LENGTH_SHORT).show();
				// Both preference strings are committed before the rules are applied, and
				// clickSave forces a fresh load on the next resume.
				clickSave = true;
				Api.applySavedIptablesRules(NetManager.this, false);
			} else {
				Toast.makeText(NetManager.this,
						NetManager.this.getString(R.string.net_tip_need_root), Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void savePreference(String name, String allow) {
		// Written with commit, synchronously, before the rules are applied.
		mDefaultPrefs = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		mDefaultPrefs.edit().putString(name, allow).commit();
	}

	/**
	 * Reads every saved row, mapping a stored value of 1 in "wifi" or "third" to true and anything
	 * else to false, and records each pair in wifi_3g. Names are returned in cursor order; if
	 * reading throws, the names read so far are returned, and the cursor and database are closed
	 * either way.
	 */
	private List<String> getSavedName() {
		List<String> name = new ArrayList<String>();
		db.open();
		Cursor c = db.fetchNet();
		try {
			if (c.moveToFirst()) {
				do {
					String cName = c.getString(c
							.getColumnIndexOrThrow("cname"));
					int wifi = c.getInt(c
							.getColumnIndexOrThrow("wifi"));
					int g3 = c.getInt(c
							.getColumnIndexOrThrow("third"));
					boolean[] net = new boolean[2];
					if (1 == wifi) {
						net[0] = true;
					} else {
						net[0] = false;
					}
					if (1 == g3) {
						net[1] = true;
					} else {
						net[1] = false;
					}
					wifi_3g.put(cName, net);
					name.add(cName);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			c.close();
			db.close();
		}
		return name;
	}

	class LoadNetApp extends Thread {
		List<ResolveInfo> apps;

		/**
		 * Clearing happens in the constructor, on the thread that creates the loader (onResume),
		 * before run starts filling the collections.
		 */
		LoadNetApp(List<ResolveInfo> app) {
			apps = app;
			netApp.clear();
			wifi_3g.clear();
		}

		public void run() {
			try {
				PackageManager pm = NetManager.this.getPackageManager();
				List<SysApp> tempAppTop = new ArrayList<SysApp>();
				List<SysApp> tempAppTail = new ArrayList<SysApp>();
				List<String> name = getSavedName();

				for (Iterator<ResolveInfo> iterator = apps.iterator(); iterator.hasNext();) {
					ResolveInfo pInfo = iterator.next();

					ApplicationInfo appInfo = pInfo.activityInfo.applicationInfo;
					// Apps without network permission and this app itself are left out.
					if (appInfo == null
							|| pm.checkPermission("android.permission.INTERNET",
									appInfo.packageName) != PackageManager.PERMISSION_GRANTED
							|| appInfo.packageName.equals("com.jaltara.taskman"))
						continue;
					SysApp runApp = new SysApp();
					runApp.setClassName(pInfo.activityInfo.name);
					runApp.setPackageName(appInfo.packageName);
					runApp.setIcon(appInfo.loadIcon(pm));
					runApp.setUid(appInfo.uid);
					runApp.setTitle(appInfo.loadLabel(pm).toString());
					boolean allowed = false;
					// Every saved name is compared with the activity class name; a match copies
					// both flags, and either flag being true marks the app as allowed.
					for (Iterator<String> iterator1 = name.iterator(); iterator1
							.hasNext();) {
						String n = iterator1.next();
						if (n.equals(pInfo.activityInfo.name)) {
							runApp.setWifi(wifi_3g.get(n)[0]);
							runApp.setOn3g(wifi_3g.get(n)[1]);
							if (wifi_3g.get(n)[0] || wifi_3g.get(n)[1]) {
								allowed = true;
							}
						}
					}
					if (allowed) {
						tempAppTop.add(runApp);
					} else {
						tempAppTail.add(runApp);
					}
				}
				// The allowed group comes first and the rest follow, each in queryIntentActivities
				// order; for example, saved Wi-Fi-only app B among launcher order A, B, C lists as
				// B, A, C.
				netApp = tempAppTop;
				netApp.addAll(tempAppTail);

				// Passes the finished list to the UI thread; if an exception is caught instead, no
				// message is sent, and the progress dialog stays until onPause closes it.
				mHandler.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		// hasRoot is read only once in onCreate, so the dialog appears again on every resume while
		// root was unavailable at creation.
		if (!hasRoot) {
			rootDialog();
		}
		PackageManager pm = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
		// The reload is skipped when the number of launcher activities is unchanged and nothing
		// was saved since the last load.
		if (apps.size() != appCount || clickSave) {
			showProgress();
			LoadNetApp loadNet = new LoadNetApp(apps);
			loadNet.start();
			appCount = apps.size();
			clickSave = false;
		}
		MobclickAgent.onResume(this);
		super.onResume();
	}

	private void rootDialog() {
		Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.has_root_dialog);
		Button submit = (Button) dialog.findViewById(R.id.has_root_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setTitle(R.string.dialog_root_message);
		dialog.show();
	}

	@Override
	protected void onPause() {
		closeProgress();
		MobclickAgent.onPause(this);
		super.onPause();
	}

	private void showProgress() {
		// The dialog is built on the parent activity's context rather than this activity's.
		progress = new ProgressDialog(this.getParent());
		progress.setMessage(this
				.getString(R.string.uninstall_loading));
		progress.setIndeterminate(true);
		progress.setCancelable(true);
		progress.show();
	}

	private void closeProgress() {
		// The check lets closeProgress run from both onPause and the handler, even before any
		// dialog exists or after it was dismissed.
		if (progress != null && progress.isShowing())
			progress.dismiss();
	}
}
