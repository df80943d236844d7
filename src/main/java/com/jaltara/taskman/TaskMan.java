/*
 * Builds the app's main screen: a tab host with four tab activities, switched by four radio
 * buttons whose backgrounds are repainted so only the selected one looks pressed. onCreate records
 * the screen size, wires the radios and registers the tabs in the shared Constant.tabHost, which
 * onCheckedChanged later switches by tag. Each resume refreshes the running-application
 * notification, reports to the analytics agent and, until the user confirms it once, shows a
 * first-run help dialog. The options menu leads to settings, feedback, exit, or a popup grid of
 * extra items: help, two web pages and an about popup.
 */
package com.jaltara.taskman;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;
import com.jaltara.taskman.common.Constant;
import com.jaltara.taskman.dao.RunningApplication;
import com.jaltara.taskman.dao.Setting;
import com.jaltara.taskman.tabActivity.InfoManager;
import com.jaltara.taskman.tabActivity.NetManager;
import com.jaltara.taskman.tabActivity.RunManager;
import com.jaltara.taskman.tabActivity.UninstallManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hosts the tabs and acts as the change listener for all four radio buttons.
 */
public class TaskMan extends TabActivity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Static defaults, replaced in onCreate by the display's real pixel size; until then other
	 * code reading them sees these values.
	 */
	public static int SCREEN_WIDTH = 480;
	public static int SCREEN_HEIGHT = 800;
	RadioButton running;
	RadioButton uninstall;
	RadioButton sysInfo;
	RadioButton net;
	/**
	 * Used both as keys of each adapter row map and as the from-list in getMenuAdapter, so both
	 * places must use the same strings.
	 */
	private final String icon = "icon";
	private final String title = "title";
	/**
	 * Parallel to titleID: index i pairs icon i with title i, and the order fixes the positions 0
	 * to 3 handled in showMenuWindow.
	 */
	private int[] iconID = { R.drawable.ic_menu_how,
			R.drawable.ic_menu_help, R.drawable.ic_menu_soft,
			R.drawable.ic_menu_about };
	private int[] titleID = { R.string.menu_title_how,
			R.string.menu_title_online_help, R.string.menu_title_feedback,
			R.string.menu_title_about };
	/**
	 * The first-run help while it is open, so a resume does not open another on top of it.
	 */
	private Dialog firstDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.tab_host_layout);
		MobclickAgent.onError(this);
		UmengUpdateAgent.update(this);
		DisplayMetrics displaysMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
		SCREEN_WIDTH = displaysMetrics.widthPixels;
		SCREEN_HEIGHT = displaysMetrics.heightPixels;
		// The listeners use Constant.tabHost, assigned just below; initRadios only sets listeners
		// and backgrounds and checks no button, so no callback runs before the tab host exists.
		initRadios();
		Constant.tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// Each tag string here must equal the one passed to setCurrentTabByTag in
		// onCheckedChanged, or that radio will not switch tabs.
		Constant.tabHost.addTab(Constant.tabHost
				.newTabSpec("RunManager")
				.setIndicator(getString(R.string.run_manager_name), null)
				.setContent(new Intent(this, RunManager.class)));
		Constant.tabHost.addTab(Constant.tabHost
				.newTabSpec("UninstallManager")
				.setIndicator(getString(R.string.uninstall_manager_name), null)
				.setContent(new Intent(this, UninstallManager.class)));
		Constant.tabHost.addTab(Constant.tabHost
				.newTabSpec("NetManager")
				.setIndicator(getString(R.string.net_manager_name), null)
				.setContent(new Intent(this, NetManager.class)));
		Constant.tabHost
				.addTab(Constant.tabHost
						.newTabSpec("Infomation")
						.setIndicator(getString(R.string.system_info_name),
								null)
						.setContent(new Intent(this, InfoManager.class)));
	}

	private void initRadios() {
		running = (RadioButton) findViewById(R.id.main_running_button);
		running.setOnCheckedChangeListener(this);
		uninstall = (RadioButton) findViewById(R.id.main_uninstall_button);
		uninstall.setOnCheckedChangeListener(this);
		sysInfo = (RadioButton) findViewById(R.id.main_info_button);
		sysInfo.setOnCheckedChangeListener(this);
		net = (RadioButton) findViewById(R.id.main_net_button);
		net.setOnCheckedChangeListener(this);
		// Paints the running button as pressed to match the first tab added, which the tab host
		// shows by default.
		running.setBackgroundResource(R.drawable.tab_bg_pressed);
		uninstall.setBackgroundResource(R.drawable.tab_bg_normal);
		sysInfo.setBackgroundResource(R.drawable.tab_bg_normal_right);
		net.setBackgroundResource(R.drawable.tab_bg_normal);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking one radio also unchecks the previous one, firing a second call with false;
		// those calls are ignored so each switch repaints once.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.main_running_button:
				running.setBackgroundResource(R.drawable.tab_bg_pressed);
				uninstall.setBackgroundResource(R.drawable.tab_bg_normal);
				sysInfo.setBackgroundResource(R.drawable.tab_bg_normal_right);
				net.setBackgroundResource(R.drawable.tab_bg_normal);
				Constant.tabHost.setCurrentTabByTag("RunManager");
				break;
			case R.id.main_uninstall_button:
				running.setBackgroundResource(R.drawable.tab_bg_normal);
				uninstall.setBackgroundResource(R.drawable.tab_bg_pressed);
				sysInfo.setBackgroundResource(R.drawable.tab_bg_normal_right);
				net.setBackgroundResource(R.drawable.tab_bg_normal);
				Constant.tabHost.setCurrentTabByTag("UninstallManager");
				break;
			case R.id.main_net_button:
				running.setBackgroundResource(R.drawable.tab_bg_normal);
				uninstall.setBackgroundResource(R.drawable.tab_bg_normal);
				sysInfo.setBackgroundResource(R.drawable.tab_bg_normal_right);
				net.setBackgroundResource(R.drawable.tab_bg_pressed);
				Constant.tabHost.setCurrentTabByTag("NetManager");
				break;
			case R.id.main_info_button:
				running.setBackgroundResource(R.drawable.tab_bg_normal);
				uninstall.setBackgroundResource(R.drawable.tab_bg_normal);
				// The info button uses the right-edge drawables, pressed and normal, in every
				// branch.
				sysInfo.setBackgroundResource(R.drawable.tab_bg_pressed_right);
				net.setBackgroundResource(R.drawable.tab_bg_normal);
				Constant.tabHost.setCurrentTabByTag("Infomation");
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so the notification is rebuilt each time the screen returns to the
		// front.
		RunningApplication rApplication = new RunningApplication(this);
		rApplication.initNotification();
		MobclickAgent.onResume(this);
		// Called before super.onResume; it returns at once once the help has been confirmed or
		// while it is already showing.
		helpDialogFirst();
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids come from the constants declared below, FIRST + 1 to FIRST + 4, so each is
		// distinct.
		menu.add(0, MENU_SETTING, 0, getString(R.string.menu_title_setting))
				.setIcon(R.drawable.ic_menu_setting);
		menu.add(0, MENU_MORE, 0, getString(R.string.menu_title_more))
				.setIcon(R.drawable.ic_menu_more);
		menu.add(0, MENU_FEEDBACK, 0,
				getString(R.string.menu_title_feed_back)).setIcon(
				R.drawable.ic_menu_feedback);
		menu.add(0, MENU_EXIT, 0, getString(R.string.menu_title_exit)).setIcon(
				R.drawable.ic_menu_close);
		return super.onCreateOptionsMenu(menu);
	}
	private static final int MENU_SETTING = Menu.FIRST + 1;
	private static final int MENU_MORE = Menu.FIRST + 2;
	private static final int MENU_FEEDBACK = Menu.FIRST + 3;
	private static final int MENU_EXIT = Menu.FIRST + 4;
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SETTING:
			Intent intent = new Intent(this, Setting.class);
			startActivity(intent);
			break;
		case MENU_FEEDBACK:
			UMFeedbackService.openUmengFeedbackSDK(this);
			break;
		case MENU_MORE:
			showMenuWindow();
			break;
		case MENU_EXIT:
			finish();
			break;
		}
		// Returns true for every id, including ones not matched above, so any selection counts as
		// handled.
		return true;
	}

	private void showMenuWindow() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(R.layout.menu_window_layout, null);
		// Full width and as tall as the grid's content; p is final so the item listener can
		// dismiss it.
		final PopupWindow p = new PopupWindow(v,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		GridView gv = (GridView) v.findViewById(R.id.menu_more_window);
		gv.setAdapter(getMenuAdapter(titleID, iconID));
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the titleID and iconID order: 0 opens the help dialog, 1 and 2
				// open web pages, 3 the about popup.
				switch (position) {
				case 0:
					helpDialog();
					p.dismiss();
					break;
				case 1:
					Uri uri = Uri.parse("http://www.taskman.example/taskman/help.html");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivitySafely(intent);
					p.dismiss();
					break;
				case 2:
					Uri uriMore = Uri.parse("http://www.taskman.example/taskman/more.html");
					Intent intentMore = new Intent(Intent.ACTION_VIEW, uriMore);
					startActivitySafely(intentMore);
					p.dismiss();
					break;
				case 3:
					aboutDialog();
					p.dismiss();
					break;
				}
			}
		});
		// Outside touch, focus and a background drawable together let the popup close on a touch
		// outside it or on back; the transparent drawable keeps the layout's own look.
		p.setOutsideTouchable(true);
		p.setFocusable(true);
		p.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Anchored to the tab host's window, centred horizontally and lifted 80 pixels from the
		// bottom edge.
		p.showAtLocation((View) findViewById(android.R.id.tabhost), Gravity.BOTTOM, 0,
				80);
	}

	/**
	 * Builds one row map per title, so menuIcon must be at least as long as menuTitle; a shorter
	 * icon array throws ArrayIndexOutOfBoundsException.
	 */
	private SimpleAdapter getMenuAdapter(int[] menuTitle, int[] menuIcon) {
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

	@SuppressWarnings("deprecation")
	private void aboutDialog() {
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = li.inflate(R.layout.detail_dialog, null);
		// Height is a fixed 175 pixels, so longer about text is cut off rather than growing the
		// popup.
		final PopupWindow p = new PopupWindow(v,
				LinearLayout.LayoutParams.MATCH_PARENT, 175);
		TextView text = (TextView) v.findViewById(R.id.detail_dialog_message);
		text.setText(getString(R.string.dialog_about_message));
		TextView title = (TextView) v.findViewById(R.id.dialog_detail_name);
		title.setText(getString(R.string.app_name));
		p.setOutsideTouchable(true);
		p.setFocusable(true);
		p.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		p.showAtLocation((View) findViewById(android.R.id.tabhost), Gravity.CENTER, 0,
				0);
	}

	private void helpDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.help_dialog);
		dialog.setTitle(getString(R.string.app_name));
		Button submit = (Button) dialog.findViewById(R.id.help_dialog_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void helpDialogFirst() {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean confirmed = prefs.getBoolean(
				getString(R.string.dialog_help_first_key), false);
		// Shows only when the preference is unset or false and no earlier dialog is still on
		// screen; for example, on first launch confirmed is false and firstDialog is null, so it
		// shows, while a resume with it open sees isShowing true and skips it.
		if (!confirmed && (firstDialog == null || !firstDialog.isShowing())) {
			// Kept in firstDialog so the check above can detect it on the next resume.
			final Dialog dialog = firstDialog = new Dialog(this);
			dialog.setContentView(R.layout.help_dialog_first);
			dialog.setTitle(getString(R.string.app_name));

			TextView text = (TextView) dialog.findViewById(R.id.title);
			text.setText(getString(R.string.dialog_help_first_open) + "\n"
					+ getString(R.string.dialog_help_message));
			Button submit = (Button) dialog
					.findViewById(R.id.help_dialog_submit);
			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saves the flag with a synchronous commit before dismissing, so later resumes
					// read true and never show the dialog again.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(
							getString(R.string.dialog_help_first_key), true);
					editor.commit();
					dialog.dismiss();
					Toast.makeText(TaskMan.this,
							getString(R.string.dialog_help_first_open),
							Toast.LENGTH_LONG).show();
				}
			});
			dialog.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the key is then still passed to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Catches ActivityNotFoundException, SecurityException and any other Exception, showing the
	 * same short toast for each instead of crashing.
	 */
	void startActivitySafely(Intent intent) {
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this,R.string.menu_more_tip, Toast.LENGTH_SHORT)
					.show();
		} catch (SecurityException e) {

			Toast.makeText(this, R.string.menu_more_tip, Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {
			Toast.makeText(this, R.string.menu_more_tip, Toast.LENGTH_SHORT)
					.show();
		}
	}
}
