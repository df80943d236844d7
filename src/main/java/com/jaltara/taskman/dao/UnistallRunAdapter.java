/*
 * Binds a list of SysApp entries to rows showing an icon, title, storage flags and a selection
 * checkbox. Selection state and package names live in static maps keyed by row position, and every
 * new adapter replaces them. Rows reuse inflated views through a HolderView stored as the view
 * tag. When UninstallManager.clickSysInfo is true, the checkbox is hidden and the storage flags
 * are not set.
 */
package com.jaltara.taskman.dao;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltara.taskman.R;
import com.jaltara.taskman.common.HolderView;
import com.jaltara.taskman.common.SysApp;
import com.jaltara.taskman.tabActivity.UninstallManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnistallRunAdapter extends BaseAdapter {

	/**
	 * Static, so the latest adapter's maps are shared with other classes; keys run from 0 to the
	 * list size minus one, all starting false.
	 */
	public static Map<Integer, Boolean> isSelected;
	/**
	 * Package names are captured at construction, so they reflect the list as it was then.
	 */
	public static Map<Integer, String> selectedApp;
	Context mContext;
	List<SysApp> installInfo;
	UninstallManager uManager;

	public UnistallRunAdapter(UninstallManager uninstallManager, Context context,
			List<SysApp> info) {
		this.uManager = uninstallManager;
		this.mContext = context;
		this.installInfo = info;
		init();
	}

	private void init() {
		isSelected = new HashMap<Integer, Boolean>();
		selectedApp = new HashMap<Integer, String>();
		for (int i = 0; i < installInfo.size(); i++) {
			isSelected.put(i, false);
			selectedApp.put(i, installInfo.get(i).getPackageName());
		}
	}

	@Override
	public int getCount() {
		return installInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder;
		if (convertView == null) {
			holder = new HolderView();
			holder.dInfo = new SysApp();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.all_list_unistall, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.flag = (ImageView) convertView
					.findViewById(R.id.flag_sd_on);
			holder.flagSD = (ImageView) convertView.findViewById(R.id.flag_sd_can);
			holder.cBox = (CheckBox) convertView.findViewById(R.id.cb);

			// The checkbox is hidden at inflation when clickSysInfo is set.
			if (UninstallManager.clickSysInfo == true) {
				holder.cBox.setVisibility(View.GONE);
			}

			// These values are overwritten from the bound entry before the view is returned.
			holder.dInfo.setPackageName("processName");
			holder.dInfo.setClassName("className");
			holder.dInfo.setTitle("Title");
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		Drawable flag;
		Drawable flagSD;

		holder.icon.setBackgroundDrawable(installInfo.get(position).getIcon());
		// The size check avoids unboxing a missing entry for positions beyond the maps. Checked
		// state is reapplied on each bind because a recycled view keeps the previous row's state.
		if (UninstallManager.clickSysInfo == false && isSelected.size() > position) {
			holder.cBox.setChecked(isSelected.get(position).booleanValue());
			// The listener is replaced on every bind, so a recycled view toggles the position it
			// currently shows.
			holder.cBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isSelected.put(position, !isSelected.get(position));
				}

			});
			flag = mContext.getResources().getDrawable(R.drawable.phone);
			flagSD = mContext.getResources().getDrawable(R.drawable.blank);
			// The first flag shows an SD-card icon when the app is on SD and a phone icon
			// otherwise. The second shows an SD-card icon when the app can move there, and a blank
			// icon otherwise.
			if (installInfo.get(position).isOnSdCrad()) {

				flag = mContext.getResources().getDrawable(R.drawable.sdcard);
				holder.flag.setBackgroundDrawable(flag);
			} else {
				holder.flag.setBackgroundDrawable(flag);
			}
			if (installInfo.get(position).isCanBeOnSdCrad()) {
				flagSD = mContext.getResources().getDrawable(R.drawable.sdcard);
				holder.flagSD.setBackgroundDrawable(flagSD);
			} else {
				holder.flagSD.setBackgroundDrawable(flagSD);
			}
		} else {
			holder.cBox.setVisibility(View.GONE);
		}

		holder.title.setText(installInfo.get(position).getTitle());
		holder.dInfo.setTitle(installInfo.get(position).getTitle());
		holder.dInfo.setPackageName(installInfo.get(position).getPackageName());
		holder.dInfo.setClassName(installInfo.get(position).getClassName());

		return convertView;
	}

}
