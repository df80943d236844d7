/*
 * Binds running entries to rows with an icon, a title and one check box, all checked at the start.
 * Selection lives in static maps keyed by position, with a second map holding each row's package
 * name. A click flips the stored flag and then tells the RunManager whether its select-all box
 * should be checked. Each bind also copies the entry's details, prefixed with their label strings,
 * into the holder's SysApp.
 */
package com.jaltara.taskman.dao;

import android.content.Context;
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
import com.jaltara.taskman.tabActivity.RunManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RunAdapter extends BaseAdapter {
	Context mContext;
	List<SysApp> processInfo;
	/**
	 * Every position starts true in init(); the click loop reads keys 0 to size - 1, which init()
	 * fills without gaps.
	 */
	public static Map<Integer, Boolean> isSelected;
	RunManager rManager;
	public static Map<Integer, String> selectedApp;
	private String TAG = "-" + RunAdapter.class.getSimpleName() + "-";

	public RunAdapter(Context mContext, List<SysApp> info, RunManager rm) {
		this.mContext = mContext;
		this.processInfo = info;
		rManager = rm;
		init();

	}

	@Override
	public int getCount() {

		return processInfo.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	private void init() {
		isSelected = new HashMap<Integer, Boolean>();
		selectedApp = new HashMap<Integer, String>();
		for (int i = 0; i < processInfo.size(); i++) {
			isSelected.put(i, true);
			selectedApp.put(i, processInfo.get(i).getPackageName());
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			holderView.dInfo = new SysApp();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.all_list, null);
			holderView.icon = (ImageView) convertView.findViewById(R.id.img);
			holderView.title = (TextView) convertView.findViewById(R.id.title);
			holderView.cBox = (CheckBox) convertView.findViewById(R.id.cb);
			// Placeholders only; the bind below replaces the title, package and class name, and
			// the four detail fields, for every position.
			holderView.dInfo.setPackageName("processName");
			holderView.dInfo.setClassName("className");
			holderView.dInfo.setTitle("Title");
			holderView.dInfo.setVersion(mContext.getString(R.string.show_detail_version));
			holderView.dInfo.setInstallDir(mContext.getString(R.string.show_detail_dir));
			holderView.dInfo.setInstallTime(mContext.getString(R.string.show_detail_time));
			holderView.dInfo.setSize(mContext.getString(R.string.show_detail_size));
			holderView.dInfo.setIgnore(false);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		holderView.icon.setBackgroundDrawable(processInfo.get(position).getIcon());
		holderView.title.setText(processInfo.get(position).getTitle());
		holderView.dInfo.setTitle(processInfo.get(position).getTitle());
		holderView.dInfo.setPackageName(processInfo.get(position).getPackageName());
		holderView.dInfo.setClassName(processInfo.get(position).getClassName());
		// Set from the map rather than left as the recycled box was, so a reused row does not keep
		// another position's tick.
		holderView.cBox.setChecked(isSelected.get(position));
		holderView.cBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSelected.put(position, !isSelected.get(position));
				// keep the "select all" box in sync with the individual selections
				boolean anyUnchecked = false;
				// Example with three rows: unchecking row 1 finds a false entry and clears
				// select-all; checking it again leaves none false, so select-all is set.
				for (int i = 0; i < isSelected.size(); i++) {
					if (!isSelected.get(i)) {
						anyUnchecked = true;
						rManager.setSelectChecked(false);
					}
				}
				if (!anyUnchecked) {
					rManager.setSelectChecked(true);
				}
			}
		});

		// Each detail is its label string followed by the value, e.g. the size label plus the
		// entry's size.
		holderView.dInfo.setInstallDir(mContext.getString(R.string.show_detail_dir)
				+ processInfo.get(position).getInstallDir());
		holderView.dInfo.setInstallTime(mContext.getString(R.string.show_detail_time)
				+ processInfo.get(position).getInstallTime());
		holderView.dInfo.setSize(mContext.getString(R.string.show_detail_size) + processInfo.get(position).getSize());
		holderView.dInfo.setVersion(mContext.getString(R.string.show_detail_version)
				+ processInfo.get(position).getVersion());

		return convertView;
	}

}
