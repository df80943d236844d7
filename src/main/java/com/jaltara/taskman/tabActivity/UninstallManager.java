/*
 * Lists launchable apps so the user can uninstall them, view their details, launch them or open
 * their settings page. On each resume a background task queries the package manager for launcher
 * activities. It rebuilds the static list of user-installed and updated system apps when that list
 * is empty or the launcher count has changed, then binds it to the list and shows the count in the
 * tip text. Two toggle buttons switch the list between that set and a system-app set that is built
 * on first use. The static clickSysInfo flag records which set is showing, so a row click opens
 * the matching popup menu.
 */
package com.jaltara.taskman.tabActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jaltara.taskman.R;
import com.jaltara.taskman.TaskMan;
import com.jaltara.taskman.common.Constant;
import com.jaltara.taskman.common.HolderView;
import com.jaltara.taskman.common.SysApp;
import com.jaltara.taskman.dao.UnistallRunAdapter;

import java.io.File;
import java.sql.Date;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UninstallManager extends Activity {

	final String TAG = "--UninstallManager--";
	
	ListView uList;
	
	UnistallRunAdapter adapter;
	
	PackageManager allPm;
	
	List<ResolveInfo> allApps;
	
	/**
	 * System apps with launcher entries, filled on the first press of the system button and reused
	 * for the rest of this activity's life.
	 */
	private List<SysApp> installedSysList = new ArrayList<SysApp>();
	//已安装软件
	private static List<SysApp> installedOtherList = new ArrayList<SysApp>();
	
	/**
	 * Launcher activity count seen at the last rebuild; the load task rebuilds the user list when
	 * a fresh query returns a different count.
	 */
	private int installedCount = 0;
	
	 //进度条
    ProgressDialog progress;
    
    /**
     * Message codes for mHandler; the load task sends UNINSTALL just before it rebuilds the list.
     */
    static final int UNINSTALL = 0;
    static final int DETAIL = 1;
    static final int RUN = 2;
	static final int CLEAR = 3;
	static final int BACK = 4;
	
	
	Button uninstall,installedApp,sysApp;
	TextView tip;
	
	/**
	 * Created on the activity's thread, so messages sent from the background task are handled on
	 * that thread.
	 */
	Handler mHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case UNINSTALL:
				
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uninstall_layout);
		MobclickAgent.onError(this);
		init();
	}
	
	/**
	 * Must run before onResume, which touches installedApp and sysApp; allPm set here is also used
	 * by getSysByClick to load icons and labels.
	 */
	private void init(){
		allPm = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);    
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		allApps = allPm.queryIntentActivities(intent, 0);
		installedApp = (Button) findViewById(R.id.installed_uninstall);
		installedApp.setOnClickListener(clickInstalled);
		sysApp = (Button) findViewById(R.id.sys_uninstall);
		sysApp.setOnClickListener(clickSys);
		uninstall = (Button) findViewById(R.id.end_uninstall);
		uninstall.setOnClickListener(clickUninstall);
		tip = (TextView) findViewById(R.id.info_uninstall);
		uList = (ListView) findViewById(R.id.uninstall_list);
		uList.setOnItemClickListener(clickItem);
	}
	/**
	 * Builds a fresh adapter over theList and marks the user list as current. With isNotTask true
	 * (a button press on the UI thread) it also binds the adapter and updates the tip; with false
	 * (called from the load task) it only builds the adapter and leaves binding to onPostExecute.
	 */
	private void loadInstalledAdapter(List<SysApp> theList,boolean isNotTask){
		clickSysInfo = false;
		adapter =new UnistallRunAdapter(this,this,theList);
		if(isNotTask){
			uninstall.setVisibility(View.VISIBLE);
			uList.setAdapter(adapter);
			tip.setText(getString(R.string.show_info_unistall)+uList.getCount());
		}
		closeProgress();
	}
	/**
	 * True while the system-app list is showing; read by the row click handler and by the load
	 * task.
	 */
	public static boolean clickSysInfo = false;
	private void loadSysInstalledAdapter(List<SysApp> theSysList){
		// The uninstall button is hidden because the system popup offers only details, launch and
		// settings.
		uninstall.setVisibility(View.GONE);
		clickSysInfo = true;
		adapter =new UnistallRunAdapter(this,this,theSysList);
		uList.setAdapter(adapter);
		
		tip.setText(getString(R.string.show_sys_info_unistall)+uList.getCount());
	}
	/**
	 * Keeps a launcher entry when the app is an updated system app or has no system flag at all.
	 * For example, an app with both FLAG_SYSTEM and FLAG_UPDATED_SYSTEM_APP passes the first test,
	 * while a plain system app is dropped. Entries are appended to the static installedOtherList,
	 * which is then returned, so the caller must clear it first. There is one entry per launcher
	 * activity, and this app's own package is skipped.
	 */
	private List<SysApp> getInstalled(){
		PackageManager pm = this.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);    
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
		for(ResolveInfo pInfo: apps) {
			ApplicationInfo appInfo = pInfo.activityInfo.applicationInfo;
			boolean kept = false;
			if((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 ){
				kept = true; 
				}
			 else if((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) ==0 ){
				kept = true;
				 }
			if(kept){
				SysApp runApp =new SysApp();
				runApp.setClassName(pInfo.activityInfo.name);
				runApp.setPackageName(appInfo.packageName);
				runApp.setIcon(appInfo.loadIcon(pm));
				runApp.setTitle(appInfo.loadLabel(pm).toString());
				
				// check returns 0 for every input, so neither SD-card flag is set here.
				if(check(appInfo)== 1){
					runApp.setOnSdCrad(true);
				}
				if(check(appInfo)== 2) {
					runApp.setCanBeOnSdCrad(true);
				}
				if(!"com.jaltara.taskman".equals(appInfo.packageName))
				installedOtherList.add(runApp);
			}
		}		
		return installedOtherList;		
	}
	/**
	 * Scans installed packages linearly and stops at the first name match through detailFlag. If
	 * no package matches, only the title is set and the other fields stay unset when the popup
	 * shows them.
	 */
	private void getDetail(String packageName,String title){
		SysApp runApp =new SysApp();
		List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
		boolean detailFlag = false;
		for(int j = 0;j<packs.size() && !detailFlag;j++) {
		    PackageInfo p = packs.get(j);
		    if(p.packageName.equals(packageName)){
		    	runApp.setInstallDir(p.applicationInfo.sourceDir);			
				runApp.setVersion(p.versionName);
				// The APK file's last-modified time is shown as the install time, formatted with
				// the locale's date style.
				runApp.setInstallTime(new Date(new File(p.applicationInfo.sourceDir).lastModified()).toLocaleString());				
				// length()/1024 is long division, so the size is truncated to whole KB before the
				// float step. For example, 3,670,016 bytes gives 3584 KB, which is over 1024, so
				// it becomes 3.5 and is shown as "3.50MB"; 512,000 bytes stays "500.00KB".
				float fs = new File(p.applicationInfo.publicSourceDir).length()/1024;
				String tail = "KB";
				if(fs>1024){fs/=1024;tail="MB";}
				DecimalFormat df = new DecimalFormat("#0.00");
				runApp.setSize(df.format(fs)+tail);
				detailFlag = true;
		    }
		}
		runApp.setTitle(title);   
		detailDialog(runApp);
	}
	
	/**
	 * Takes every app with FLAG_SYSTEM, including updated ones, so an updated system app can
	 * appear in both lists. It appends to installedSysList, and the caller only calls it when that
	 * list is empty.
	 */
	private List<SysApp> getSysByClick(){
		PackageManager pm = this.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);    
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
		
		for(int i =0 ;i<apps.size();i++) {
			ResolveInfo pInfo = apps.get(i);
			ApplicationInfo appInfo = pInfo.activityInfo.applicationInfo;
			if((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0 ){
				SysApp runApp =new SysApp();
				runApp.setClassName(pInfo.activityInfo.name);
				runApp.setPackageName(appInfo.packageName);
				runApp.setIcon(appInfo.loadIcon(allPm));
				runApp.setTitle(appInfo.loadLabel(allPm).toString());				
				installedSysList.add(runApp);
				
			}			
		}
		return installedSysList;
	}
	/** 判断应用安装位置 
	 * 
	 * @return 0--手机
	 * */
	int check(ApplicationInfo info) {			
		// Returns 0 (phone storage, per the doc comment) on every path, whatever the SDK level.
		if(Constant.getAndroidSDKVersion()==7){
			return 0;
		}
		return 0;			
	}
	/**
	 * Opens the system uninstall confirmation for the URI package:<name>, so the user still
	 * confirms each removal. Any exception from startActivity is printed and swallowed.
	 */
	private void UnistallSelect(String pName) {   		
		 try {  
			 Uri uri = Uri.fromParts("package", pName, null);  
			 Intent intentdel =new Intent(Intent.ACTION_DELETE,uri);
			 startActivity(intentdel);
		 } catch (Exception e) {  
			 e.printStackTrace();  
		 } 
	}
    /**
     * Shows installedOtherList as it was last built, without querying again, and swaps the buttons
     * so only the system-list button is visible.
     */
    View.OnClickListener clickInstalled =new View.OnClickListener() {
        	public void onClick(View v) {
        		loadInstalledAdapter(installedOtherList,true);
        		sysApp.setVisibility(View.VISIBLE);
        		installedApp.setVisibility(View.GONE);
        	}
    };
    boolean theLastLoad = false;
    View.OnClickListener clickSys = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The system list is queried only once and then cached.
			if(installedSysList.size() ==0 ){
				installedSysList = getSysByClick();
			}
			loadSysInstalledAdapter(installedSysList);
			installedApp.setVisibility(View.VISIBLE);
    		sysApp.setVisibility(View.GONE);
		}    	
    };
    
    /**
     * selectedApp and isSelected are static lists in the adapter that share the same indexes. Each
     * checked index starts its own delete prompt, so three checked apps open three confirmation
     * screens in a row.
     */
    View.OnClickListener clickUninstall =new View.OnClickListener() {
    	public void onClick(View v) {  
    		for(int i=0;i<UnistallRunAdapter.selectedApp.size();i++){
				if(UnistallRunAdapter.isSelected.get(i)){
					UnistallSelect(UnistallRunAdapter.selectedApp.get(i));
				}
			}
    	}     	
    };
    /**
     * Each row view carries a HolderView tag whose dInfo is that row's app; clickSysInfo picks
     * between the three-item system popup and the four-item user popup.
     */
    AdapterView.OnItemClickListener clickItem = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			HolderView vHollder = (HolderView)view.getTag();
			if(clickSysInfo){
				showSysDialogWindow(vHollder.dInfo);
			}else {
				showDialogWindow(vHollder.dInfo);
			}
			
			 
		}   	
    };
    /**
     * Runs every time the activity comes back to the front, for example after an uninstall prompt
     * closes. A removed app changes the launcher count, so the task rebuilds the list. The buttons
     * are reset to the user-list state.
     */
    @Override
    protected void onResume() {
    	LoadListTask task =new LoadListTask(this);
		task.execute();
		installedApp.setVisibility(View.GONE);
	 	
		sysApp.setVisibility(View.VISIBLE);
        MobclickAgent.onResume(this);
    	super.onResume();
    }
    @Override
    protected void onPause() {
    	// Dismisses any showing progress dialog before the activity leaves the foreground.
    	closeProgress();
    	MobclickAgent.onPause(this);
    	super.onPause();
    }
    
    /**
     * Does the package query and list rebuild off the UI thread; onPostExecute then binds the
     * result on the UI thread.
     */
    class LoadListTask extends AsyncTask<String, Integer, String>{
		Context mContext;
		LoadListTask(Context context){
			mContext = context;
		}
		@Override
		protected String doInBackground(String... params) {
			PackageManager pm = getPackageManager();
			Intent intent = new Intent(Intent.ACTION_MAIN, null);    
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> appInfo = pm.queryIntentActivities(intent, 0);
			boolean rebuilt = false;
			try{
				// Rebuilds when nothing is cached or the launcher count moved. For example, if the
				// last build saw 40 entries and the query now returns 39 after an uninstall, the
				// list is rebuilt.
				if(installedOtherList.size() == 0 ||(appInfo.size()!=installedCount)){
					mHandler.sendEmptyMessage(UNINSTALL);
					installedCount = appInfo.size();
					// Clearing first matters because getInstalled appends to this same static list
					// instead of starting a new one.
					installedOtherList.clear();
					installedOtherList = getInstalled();
					rebuilt = true;
				}
				
				// A new adapter is needed when the list changed, or when the system list was
				// showing, because onPostExecute binds the user list; otherwise the existing
				// adapter is reused.
				if(rebuilt ||clickSysInfo){
					loadInstalledAdapter(installedOtherList,false);
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(String result) {
			// Always switches the screen back to the user list and its count, whatever was showing
			// before.
			uninstall.setVisibility(View.VISIBLE);
			uList.setAdapter(adapter);
			tip.setText(getString(R.string.show_info_unistall)+uList.getCount());
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		
	}
    private void showProgress(){
		// getParent() is the activity that hosts this one; the dialog is built on that context.
		progress =new ProgressDialog(getParent());
		progress.setMessage(getString(R.string.uninstall_loading));
		progress.setIndeterminate(true);
    	progress.setCancelable(false);
		progress.show();
	}
    private void closeProgress(){
		if(progress!=null&&progress.isShowing()){
			progress.dismiss();
		}
	}
    
    //功见对话框
    private int[] iconID = new int[] { 
    		R.drawable.ic_dialog_uninstall, R.drawable.ic_dialog_detail,
    		R.drawable.ic_dialog_run,R.drawable.ic_menu_more};
    
    /**
     * Map keys that getMenuAdapter ties to item_image and item_text in each grid cell.
     */
    private final String icon = "icon";
	private final String title = "title";
	
	/**
	 * Four-cell grid whose positions follow the order of iconID and titleID: 0 uninstall, 1
	 * details, 2 launch, 3 settings page. The popup is 170 pixels tall, or 120 when the screen is
	 * shorter than 800.
	 */
	private void showDialogWindow(final SysApp dInfo) {
		int[] titleID = new int[]{
				R.string.dialog_show_unistall,R.string.dialog_show_detail,
				R.string.dialog_show_run,R.string.dialog_show_more
		};
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflater.inflate(R.layout.dialog_window_layout, null);		
		int height = 170;
		if(TaskMan.SCREEN_HEIGHT<800){
			height = 120;
		}
		final PopupWindow p = new PopupWindow(v,LayoutParams.FILL_PARENT,height);
		TextView name = (TextView) v.findViewById(R.id.dialog_name);
		name.setText(dInfo.getTitle());		
		GridView gv =(GridView) v.findViewById(R.id.menu_more_window);			
		gv.setAdapter(getMenuAdapter(titleID,iconID));
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
            	switch(position){
            	case 0:
            		UnistallSelect(dInfo.getPackageName());
            		p.dismiss();
            		break;
            	case 1:
            		getDetail(dInfo.getPackageName(),dInfo.getTitle());
            		p.dismiss();
            		break;
            	case 2:
            		// Starts the app's launcher activity explicitly by package and class name,
            		// both recorded when the list was built.
            		Intent intent = new Intent();
        			intent.setClassName(dInfo.getPackageName(),
        					dInfo.getClassName());
        			startActivity(intent);   
        			p.dismiss();
            		break;
            	case 3:
            		Intent detailsIntent = new Intent();
            		// The settings target depends on the SDK level: 7 and 8 use the older
            		// InstalledAppDetails class with different extra keys, 9 and 10 use the
            		// applications package with a package URI, and any other level only shows a
            		// toast.
            		int sdkVersion = Constant
    						.getAndroidSDKVersion();
            		if (sdkVersion == 7) {
						detailsIntent
								.setClassName("com.android.settings",
										"com.android.settings.InstalledAppDetails");
						detailsIntent.putExtra("com.android.settings.ApplicationPkgName",
								dInfo.getPackageName());
						startActivity(detailsIntent);
					} else if (sdkVersion == 8) {
						detailsIntent
								.setClassName("com.android.settings",
										"com.android.settings.InstalledAppDetails");
						detailsIntent.putExtra("pkg",
								dInfo.getPackageName());
						startActivity(detailsIntent);
					} else if (sdkVersion == 9 || sdkVersion == 10) {
    					// 2.3
    					 Intent other =new Intent(
    							 android.content.Intent.ACTION_VIEW,
    							 Uri.fromParts("package", dInfo.getPackageName(), null));
    					 other.setClassName("com.android.settings",
    					"com.android.settings.applications.InstalledAppDetails");
    					 startActivity(other);				
    				}else {
    					Toast.makeText(UninstallManager.this, getString(R.string.clean_up_tip),Toast.LENGTH_SHORT).show();
    				}
            		p.dismiss();
            		break;
            	default:
            		break;
            	}
            }
        });
		p.setOutsideTouchable(true);
		 // 使其聚集   
		p.setFocusable(true);
		 // 设置背景   
		p.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));		
		// Anchored to the bottom of the list and raised 80 pixels; outside touches and focus let
		// it close when the user taps elsewhere.
		p.showAtLocation((View) findViewById(R.id.uninstall_list), Gravity.BOTTOM, 0,80);
	}
	
	/**
	 * Same popup as showDialogWindow without the uninstall item, so each position is one lower: 0
	 * details, 1 launch, 2 settings page.
	 */
	private void showSysDialogWindow(final SysApp dInfo){
		int[] iconD =new int[]{R.drawable.ic_dialog_detail,R.drawable.ic_dialog_run,R.drawable.ic_menu_more};
		int[] titleD =new int[]{R.string.dialog_show_detail,R.string.dialog_show_run,R.string.dialog_show_more};
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflater.inflate(R.layout.dialog_window_layout, null);		
		int height = 170;
		if(TaskMan.SCREEN_HEIGHT<800){
			height = 120;
		}
		final PopupWindow p = new PopupWindow(v,LayoutParams.FILL_PARENT,height);
		TextView name = (TextView) v.findViewById(R.id.dialog_name);
		name.setText(dInfo.getTitle());		
		GridView gv =(GridView) v.findViewById(R.id.menu_more_window);			
		gv.setAdapter(getMenuAdapter(titleD,iconD));
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
            	switch(position){
	            	case 0:
	            		getDetail(dInfo.getPackageName(),dInfo.getTitle());
	            		p.dismiss();
	            		break;
	            	case 1:
	            		Intent intent = new Intent();
	        			intent.setClassName(dInfo.getPackageName(),
	        					dInfo.getClassName());
	        			startActivity(intent);   
	        			p.dismiss();
	            		break;
	            	case 2:
	            		Intent detailsIntent = new Intent();
	            		int sdkVersion = Constant
	    						.getAndroidSDKVersion();
	            		if (sdkVersion == 7) {
							detailsIntent
									.setClassName("com.android.settings",
											"com.android.settings.InstalledAppDetails");
							detailsIntent.putExtra("com.android.settings.ApplicationPkgName",
									dInfo.getPackageName());
							startActivity(detailsIntent);
						} else if (sdkVersion == 8) {
							detailsIntent
									.setClassName("com.android.settings",
											"com.android.settings.InstalledAppDetails");
							detailsIntent.putExtra("pkg",
									dInfo.getPackageName());
							startActivity(detailsIntent);
						} else if (sdkVersion == 9 || sdkVersion == 10) {
	    					// 2.3
	    					 Intent other =new Intent(
	    							 android.content.Intent.ACTION_VIEW,
	    							 Uri.fromParts("package", dInfo.getPackageName(), null));
	    					 other.setClassName("com.android.settings",
	    					"com.android.settings.applications.InstalledAppDetails");
	    					 startActivity(other);				
	    				}else {
	    					Toast.makeText(UninstallManager.this, getString(R.string.clean_up_tip),Toast.LENGTH_SHORT).show();
	    				}
	            		p.dismiss();
	            		break;
	            	default:
	            		break;
            	}
            }
        });
		p.setOutsideTouchable(true);
		 // 使其聚集   
		p.setFocusable(true);
		 // 设置背景   
		p.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));		
		p.showAtLocation((View) findViewById(R.id.uninstall_list), Gravity.BOTTOM, 0,80);
	}
	/**
	 * Builds one map per menu entry; the loop runs over menuTitle, so menuIcon must be at least as
	 * long or indexing it throws.
	 */
	private SimpleAdapter getMenuAdapter(int[] menuTitle,int[] menuIcon) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < menuTitle.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(icon, menuIcon[i]);
			map.put(title, getString(menuTitle[i]));
			data.add(map);
		}
		return new SimpleAdapter(this, data,
				R.layout.item_menu, new String[] { icon, title }, new int[] {
						R.id.item_image, R.id.item_text });
	}
	
	/**
	 * Shows version, size, install path and install time on four lines, centered over the list,
	 * with the same height rule as the menu popups.
	 */
	private void detailDialog(SysApp dInfo){
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View v = inflater.inflate(R.layout.detail_dialog, null);
		int height = 170;
		if(TaskMan.SCREEN_HEIGHT<800){
			height = 120;
		}
		final PopupWindow p = new PopupWindow(v,LayoutParams.FILL_PARENT,height);	
		TextView text = (TextView)v.findViewById(R.id.detail_dialog_message);
		text.setText(getString(R.string.show_detail_version) + dInfo.getVersion() + "\n" +
			getString(R.string.show_detail_size)+dInfo.getSize()+ "\n" +
			getString(R.string.show_detail_dir)+dInfo.getInstallDir()+ "\n" +
			getString(R.string.show_detail_time)+dInfo.getInstallTime());
		TextView title = (TextView)v.findViewById(R.id.dialog_detail_name);
		title.setText(dInfo.getTitle());
		p.setOutsideTouchable(true);
		 // 使其聚集   
		p.setFocusable(true);
		 // 设置背景   
		p.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));	
		p.showAtLocation((View) findViewById(R.id.uninstall_list), Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Divides by the largest unit the length reaches and cuts the decimal string two places past
	 * the point, truncating rather than rounding. Padding with "000" makes sure there are enough
	 * characters to cut. For example, 1,572,864 bytes gives 1.5, then "1.5000", which is cut to
	 * "1.50MB". Lengths below 1024, including negative ones, are printed as whole bytes, such as
	 * "500B".
	 */
	public static String formatFileSize(long length) {
		String result = null;
		int sub_string = 0;
		if (length >= 1073741824) {
			sub_string = String.valueOf((float) length / 1073741824)
					.indexOf(".");
			result = ((float) length / 1073741824 + "000").substring(0,
					sub_string + 3) + "GB";
		} else if (length >= 1048576) {
			sub_string = String.valueOf((float) length / 1048576).indexOf(".");
			result = ((float) length / 1048576 + "000").substring(0,
					sub_string + 3) + "MB";
		} else if (length >= 1024) {
			sub_string = String.valueOf((float) length / 1024).indexOf(".");
			result = ((float) length / 1024 + "000").substring(0,
					sub_string + 3) + "KB";
		} else if (length < 1024)
			result = Long.toString(length) + "B";
		return result;
	}
}
