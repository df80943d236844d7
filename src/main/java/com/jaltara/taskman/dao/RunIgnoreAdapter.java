/*
 * Lists entries as rows with only an icon and a title, using the same row layout as the selectable
 * running list but with its check box hidden. There is no selection state. Each bind fills the
 * holder's SysApp with the entry's title, package and class name and its label-prefixed details,
 * as the selectable adapter does.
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

import java.util.List;

public class RunIgnoreAdapter extends BaseAdapter {
	Context mContext;
	List<SysApp> processInfo;
	private String TAG = "-" + RunIgnoreAdapter.class.getSimpleName() + "-";

	public RunIgnoreAdapter(Context mContext, List<SysApp> info) {
		this.mContext = mContext;
		this.processInfo = info;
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
			// Hidden once when the row is inflated; recycled rows keep it hidden, and no click
			// listener is set.
			holderView.cBox.setVisibility(View.GONE);
			// Placeholders that the bind below replaces for every position.
			holderView.dInfo.setPackageName("processName");
			holderView.dInfo.setClassName("className");
			holderView.dInfo.setTitle("Title");
			holderView.dInfo.setVersion(mContext.getString(R.string.show_detail_version));
			holderView.dInfo.setInstallDir(mContext.getString(R.string.show_detail_dir));
			holderView.dInfo.setInstallTime(mContext.getString(R.string.show_detail_time));
			holderView.dInfo.setSize(mContext.getString(R.string.show_detail_size));
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// The icon goes in as the view's background drawable and is set again on each bind.
		holderView.icon.setBackgroundDrawable(processInfo.get(position).getIcon());
		holderView.title.setText(processInfo.get(position).getTitle());
		holderView.dInfo.setTitle(processInfo.get(position).getTitle());
		holderView.dInfo.setPackageName(processInfo.get(position).getPackageName());
		holderView.dInfo.setClassName(processInfo.get(position).getClassName());

		// Each detail is its label string followed by the entry's value, rebuilt on every bind so
		// a recycled row never keeps another entry's details.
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
