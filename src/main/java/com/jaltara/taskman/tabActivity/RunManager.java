/*
 * Shows the running apps in one list and the ignored apps in a sliding drawer list, with RAM and
 * battery bars at the top. loadAdapter rebuilds both lists from RunningApplication and runs after
 * the views are looked up in onCreate, after a kill, after an ignore toggle and on each resume.
 * Tapping or long-pressing a row opens a four-action popup built by showDialogWindow. Selection
 * state lives in the static RunAdapter.selectedApp and RunAdapter.isSelected, which the kill and
 * select-all listeners read and write. The battery receiver is registered in initInfo and
 * unregistered in onDestroy.
 */
package com.jaltara.taskman.tabActivity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jaltara.taskman.R;
import com.jaltara.taskman.TaskMan;
import com.jaltara.taskman.common.Constant;
import com.jaltara.taskman.common.HolderView;
import com.jaltara.taskman.common.SysApp;
import com.jaltara.taskman.dao.DBProvider;
import com.jaltara.taskman.dao.RunAdapter;
import com.jaltara.taskman.dao.RunIgnoreAdapter;
import com.jaltara.taskman.dao.RunningApplication;
import com.jaltara.taskman.dao.SystemInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 运行的应用程序管理界面
 */

public class RunManager extends Activity {

	final String TAG = "-RunManager-";
	
	/**
	 * Map keys shared by getMenuAdapter's row maps and its from-array, so each value lands in the
	 * matching view.
	 */
	private final String icon = "icon";
	private final String title = "title";
	/**
	 * Popup icons in menu order: ignore, stop, detail, run. showDialogWindow overwrites slot 0 on
	 * every call, so the field keeps whichever icon the last popup used.
	 */
	private int[] iconID = new int[] { R.drawable.ic_dialog_ignore, R.drawable.ic_dialog_stop, R.drawable.ic_dialog_detail, R.drawable.ic_dialog_run };
	RunAdapter runAdapter;
	RunIgnoreAdapter ignoreAdapter;
	RunningApplication run;
	SystemInfo sInfo;
	Handler mHandler;

	ProgressBar ramBar, battaryBar;
	ListView runList,ignoreList;
	CheckBox selectAll;
	Button kill;
	TextView showMem,memoryInfo,batteryInfo;
	SlidingDrawer sDrawer;
	private DBProvider db;

	/**
	 * Views must be looked up before loadAdapter runs, because it writes to selectAll, runList and
	 * showMem.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.running_layout);
		MobclickAgent.onError(this);	
		mHandler = new Handler();
		db = new DBProvider(this);
		run = new RunningApplication(this);
		runList = (ListView)findViewById(R.id.run_list);
		ignoreList = (ListView)findViewById(R.id.ignore_list);
		kill = (Button)findViewById(R.id.kill_running);
		selectAll = (CheckBox)findViewById(R.id.select_all_running);
		showMem = (TextView)findViewById(R.id.mem_info_running);
		sDrawer = (SlidingDrawer)findViewById(R.id.all_ignore_drawer);

		kill.setOnClickListener(killListener);
		selectAll.setOnClickListener(selectListener);
		loadAdapter();
		runList.setOnItemClickListener(icListener);
		runList.setOnItemLongClickListener(iclListener);
		ignoreList.setOnItemClickListener(ignoreListener);
		
		initInfo();
	}

	/**
	 * 初始化一些信息
	 */
	private void initInfo(){
		sInfo = new SystemInfo(this);
		long totalRam = sInfo.getTotalRam();
		long availRam = sInfo.getAvailMemory();
		ramBar = (ProgressBar)findViewById(R.id.mem_ram_run_bar);
		
		// Converting to double keeps a/t from being integer division, which would almost always
		// yield 0.
		double t= totalRam;
		double a= availRam;

		// p is the free percentage, cut down to an int. Example: 250 of 1000 free gives p = 25, so
		// the bar and text show 75% used; 337 of 1000 gives 33.7, cut to 33, showing 67%.
		int p = (int)((a/t)*100);
		ramBar.setProgress(100-p);

		memoryInfo = (TextView) findViewById(R.id.mem_ram_run_info);
		memoryInfo.setText(getString(R.string.info_already_mem) + (100-p) + "% ");
		
		batteryInfo = (TextView) findViewById(R.id.battery_run_info);
		battaryBar = (ProgressBar) findViewById(R.id.battary_run_bar);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver fires right away with the
		// current level. batteryInfo and battaryBar must already be set when it does.
		this
				.registerReceiver(
						batteryReceiver,
						new IntentFilter(
								Intent.ACTION_BATTERY_CHANGED));
	}
	
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the raw "level" extra, with 0 if it is absent, and uses it directly as a 0 to
			// 100 progress value.
			int level = intent.getIntExtra("level", 0);
			batteryInfo.setText(getString(R.string.info_avail_battery)
					+ String.valueOf(level) + "%");
			battaryBar.setProgress(level);
		}

	};
	
	private void loadAdapter(){
		// Each call builds fresh adapters. The third argument passes this activity to RunAdapter
		// so the adapter can reach setSelectChecked.
		runAdapter = new RunAdapter(this, run.getRunningByIgnore(),this);
		selectAll.setChecked(run.getCheckBoxOn());
		runList.setAdapter(runAdapter);

		// The count comes from the list after its adapter is set, so it matches the rows now
		// shown.
		String tip = getString(R.string.kill_run_available) + run.formatSize(run.getMemoryInfo()) + "  " + getString(R.string.kill_run_number) + runList.getCount();
		showMem.setText(tip);
		
		ignoreAdapter = new RunIgnoreAdapter(this, run.getIgnoreList());
		ignoreList.setAdapter(ignoreAdapter);
	}
	
	/**
	 * 获取当前SDK的版本
	 * 
	 * @return
	 */
	private int getAndroidSDKVersion() {
		int version = 0;
		try {
			// If parsing fails, version stays 0. Case 1 of the popup then falls through to the
			// toast branch.
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {

		}
		return version;
	}

	AdapterView.OnItemClickListener icListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A row tap closes the open ignore drawer before the popup is shown over the list.
			if(sDrawer.isOpened()){
				sDrawer.close();
			}
			
			// The row's HolderView tag holds the SysApp shown in that row.
			HolderView vHollder = (HolderView) view.getTag();
			showDialogWindow(vHollder.dInfo,false);
		}
		
	};
	
	AdapterView.OnItemClickListener ignoreListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			HolderView vHollder = (HolderView) view.getTag();
			// true opens the popup in ignored mode, so action 0 removes the package from the
			// ignore table instead of adding it.
			showDialogWindow(vHollder.dInfo,true);
		}
		
	};
	
	AdapterView.OnItemLongClickListener iclListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			HolderView vHollder = (HolderView) view.getTag();
			showDialogWindow(vHollder.dInfo,false);
			// Returning true consumes the long press, so the normal item click does not also fire.
			return true;
		}
	};

	View.OnClickListener killListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Memory is read before and after the kills, and the difference is the amount reported
			// as freed.
			long fontMem = run.getMemoryInfo();
			int killCount = 0;
			
			ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// Index i in selectedApp pairs with key i in isSelected. killCount counts selected rows,
			// not processes confirmed gone.
			for(int i=0;i<RunAdapter.selectedApp.size();i++){
				if(RunAdapter.isSelected.get(i)){
					killCount++;
					
					// On SDK 7 and below restartPackage is used; newer versions use
					// killBackgroundProcesses.
					if(Constant.getAndroidSDKVersion() <= 7){
						manager.restartPackage(RunAdapter.selectedApp.get(i));
					}else{
						manager.killBackgroundProcesses(RunAdapter.selectedApp.get(i));
					}
				}
			}
			
			RunningApplication rApplication = new RunningApplication(RunManager.this);
			// Deleting and then re-creating the notification makes it show the state after the
			// kills.
			rApplication.deleteNotification();
			rApplication.initNotification();

			long tailMem = run.getMemoryInfo();

			// Both conditions are needed for the success toast. Example: 300 MB before, 340 MB
			// after and 2 rows selected gives a toast with 2 and formatSize of 40 MB. No gain, or
			// nothing selected, gives the no-result toast.
			if (tailMem - fontMem > 0 && killCount != 0) {
				Toast.makeText(
						RunManager.this,
						getString(R.string.kill_running_tip) + killCount + " " + getString(R.string.kill_running_memory_tip)
								+ run.formatSize((tailMem - fontMem)),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(
						RunManager.this,
						getString(R.string.kill_running_no_tip),
						Toast.LENGTH_LONG).show();
			}

			// Rebuilding the adapters drops the killed apps from the list and refreshes the memory
			// tip.
			loadAdapter();
		}
	};

	View.OnClickListener selectListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (selectAll.isChecked()) {
				// Every row's entry in isSelected is set. Only rows with an attached child view
				// also get their checkbox ticked here; the others exist only in the map.
				for (int i = 0; i < runList.getCount(); i++) {
					RunAdapter.isSelected.put(i, true);
					if (i < runList.getChildCount()) {
						HolderView vHollder = (HolderView) runList
								.getChildAt(i).getTag();
						vHollder.cBox.setChecked(true);
					}
				}
			} else {
				for (int i = 0; i < runList.getCount(); i++) {
					RunAdapter.isSelected.put(i, false);
					if (i < runList.getChildCount()) {
						HolderView vHollder = (HolderView) runList
								.getChildAt(i).getTag();
						vHollder.cBox.setChecked(false);
					}
				}
			}
		}
	};

	/**
	 * Lets code outside the activity set the select-all box to match the row selections, and
	 * closes the drawer if it is open.
	 */
	public void setSelectChecked(boolean checked) {
		selectAll.setChecked(checked);
		if(sDrawer.isOpened()){
			sDrawer.close();
		}
	}

	@Override
	protected void onResume() {
		if(sDrawer.isOpened()){
			sDrawer.close();
		}
		
		// Reloads both lists 100 ms after each resume, so changes made while away, such as apps
		// stopped from the system settings screen, show up.
		mHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				loadAdapter();
			}}, 100);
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
		// Pairs with the registerReceiver call in initInfo.
		unregisterReceiver(batteryReceiver);
		super.onDestroy();
	}

	private void showDialogWindow(final SysApp dInfo,final boolean ignore) {
		int ignoreTitle = R.string.dialog_show_ignore;
		
		if(ignore){
			ignoreTitle = R.string.dialog_show_remove_ignore;
			iconID[0]  = R.drawable.ic_dialog_reignore;
		}else{
			iconID[0]  = R.drawable.ic_dialog_ignore;
		}
		
		// Titles are in the same order as iconID, and a grid position maps to the switch cases
		// below: 0 ignore or un-ignore, 1 stop, 2 detail, 3 run.
		final int[] titleID = new int[] { ignoreTitle, R.string.dialog_show_stop, R.string.dialog_show_detail, R.string.dialog_show_run };
		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_window_layout, null);
		// The popup is 170 px tall, or 120 px when TaskMan.SCREEN_HEIGHT is below 800.
		int height = 170;
		
		if(TaskMan.SCREEN_HEIGHT < 800)
			height = 120;
		
		final PopupWindow p = new PopupWindow(v, ViewGroup.LayoutParams.FILL_PARENT, height);
		p.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView name = (TextView)v.findViewById(R.id.dialog_name);
		name.setText(dInfo.getTitle());
		
		GridView gv = (GridView) v.findViewById(R.id.menu_more_window);
		gv.setAdapter(getMenuAdapter(titleID, iconID));
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch (position) {
				case 0:
					db.open();//打开数据库  
					// The ignore table is keyed by package name. After it changes, loadAdapter
					// moves the app between the running and ignored lists.
					if(ignore){
						db.delete(dInfo.getPackageName());
					}else{
						db.insert(dInfo.getPackageName());
					}
					
					db.close();//关闭数据库  
					loadAdapter();
					p.dismiss();
					break;
				case 1:
					Intent detailsIntent = new Intent();
					// Each SDK level needs its own way to open the system app-details screen: 7
					// uses one extra key, 8 uses "pkg", and 9 or 10 use a package: URI. Any other
					// value, including the 0 from a failed parse, only shows a toast.
					int sdkVersion = getAndroidSDKVersion();
					if (sdkVersion == 7) {
						detailsIntent
								.setClassName(
										"com.android.settings",
										"com.android.settings.InstalledAppDetails");
						detailsIntent.putExtra(
								"com.android.settings.ApplicationPkgName",
								dInfo.getPackageName());
						RunManager.this.startActivity(detailsIntent);

					} else if (sdkVersion == 8) {
						detailsIntent
								.setClassName(
										"com.android.settings",
										"com.android.settings.InstalledAppDetails");
						detailsIntent.putExtra("pkg", dInfo.getPackageName());
						RunManager.this.startActivity(detailsIntent);
					} else if (sdkVersion == 9 || sdkVersion == 10) {
						// open the Application Details screen
						Intent intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.fromParts("package", dInfo.getPackageName(), null));
						intent.setClassName("com.android.settings",
								"com.android.settings.applications.InstalledAppDetails");
						RunManager.this.startActivity(intent);
					} else {
						Toast.makeText(RunManager.this,getString(R.string.clean_up_tip), Toast.LENGTH_SHORT).show();
					}
					p.dismiss();
					break;

				case 2:
					detailDialog(dInfo);
					p.dismiss();
					break;

				case 3:
					Intent intent = new Intent();
					// Starts the app by the package and class name stored in its SysApp.
					intent.setClassName(dInfo.getPackageName(),
							dInfo.getClassName());
					RunManager.this.startActivity(intent);
					p.dismiss();
					break;
				}
			}
		});

		p.setOutsideTouchable(true);
		p.setFocusable(true);
		p.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The popup sits at the bottom of the screen, 80 px above the edge, over the running list.
		p.showAtLocation((View) findViewById(R.id.run_list), Gravity.BOTTOM, 0, 80);
	}

	private SimpleAdapter getMenuAdapter(final int[] menuTitle,
			final int[] menuIcon) {
		// 生成适配器的ImageItem <====> 动态数组的元素，两者一一对应
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// menuIcon must have at least as many entries as menuTitle, or menuIcon[i] goes out of
		// bounds.
		for (int i = 0; i < menuTitle.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(icon, menuIcon[i]);
			map.put(title, getString(menuTitle[i]));
			data.add(map);
		}
		// 生成适配器的Item和动态数组对应的元素
		return new SimpleAdapter(this, data, R.layout.item_menu,
				new String[] { icon, title }, new int[] { R.id.item_image,
						R.id.item_text });
	}

	private void detailDialog(SysApp dInfo) {
		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.detail_dialog, null);
		// The detail popup is 175 px tall, or 123 px on screens below 800 px high.
		int height = 175;
		if(TaskMan.SCREEN_HEIGHT < 800)
			height = 123;
		
		PopupWindow p = new PopupWindow(v, ViewGroup.LayoutParams.FILL_PARENT,height);
		TextView text = (TextView) v.findViewById(R.id.detail_dialog_message);
		// The four SysApp fields each go on their own line, in this order.
		text.setText(dInfo.getVersion() + "\n" + dInfo.getSize() + "\n"
				+ dInfo.getInstallDir() + "\n" + dInfo.getInstallTime());

		TextView title = (TextView) v.findViewById(R.id.dialog_detail_name);
		title.setText(dInfo.getTitle());

		// 设置点击窗口外边窗口消失
		p.setOutsideTouchable(true);
		// 设置此参数获得焦点，否则无法点击
		p.setFocusable(true);
		// Setting a background lets a touch outside the popup dismiss it, along with
		// setOutsideTouchable.
		p.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		p.showAtLocation((View) findViewById(R.id.run_list), Gravity.CENTER, 0, 0);
	}

}
