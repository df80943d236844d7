/*
 * Binds a list of SysApp entries to rows that each show an icon, a title and two check boxes for
 * the Wi-Fi and mobile-data settings. The constructor copies each entry's two flags, uid and class
 * name into static maps keyed by list position, and getView checks the boxes from those maps. A
 * click flips the stored flag rather than reading the box, and the first click on an adapter shows
 * a long toast. Building a new adapter replaces all four maps.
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
import android.widget.Toast;

import com.jaltara.taskman.R;
import com.jaltara.taskman.common.HolderView;
import com.jaltara.taskman.common.SysApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetAdapter extends BaseAdapter {
	Context mContext;
	List<SysApp> info;
	/**
	 * Static, so code outside the adapter can read the current choices by position; init() fills
	 * positions 0 to getCount() - 1.
	 */
	public static Map<Integer, Boolean> isWifiSelected;
	public static Map<Integer, Boolean> is3gSelected;
	public static Map<Integer, String> className;
	public static Map<Integer, Integer> uid;
	private String TAG = "-" + NetAdapter.class.getSimpleName() + "-";
	/**
	 * Cleared by netTip() so the toast appears only once per adapter instance.
	 */
	boolean tip = true;

	public NetAdapter(Context mContext, List<SysApp> sInfo) {
		this.mContext = mContext;
		info = sInfo;
		init();
	}

	private void init() {
		isWifiSelected = new HashMap<Integer, Boolean>();
		is3gSelected = new HashMap<Integer, Boolean>();
		uid = new HashMap<Integer, Integer>();
		className = new HashMap<Integer, String>();
		for (int i = 0; i < info.size(); i++) {
			isWifiSelected.put(i, info.get(i).isWifi());
			is3gSelected.put(i, info.get(i).isOn3g());
			uid.put(i, info.get(i).getUid());
			className.put(i, info.get(i).getClassName());
		}
	}

	@Override
	public int getCount() {
		return info.size();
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.all_list_net, null);
			holderView.icon = (ImageView) convertView.findViewById(R.id.img);
			holderView.title = (TextView) convertView.findViewById(R.id.title);
			holderView.cBox = (CheckBox) convertView.findViewById(R.id.cb1);
			holderView.cBox1 = (CheckBox) convertView.findViewById(R.id.cb2);
			holderView.dInfo.setIgnore(false);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// Each bind overwrites the recycled row's widgets and holder data from the entry at this
		// position.
		holderView.icon.setBackgroundDrawable(info.get(position).getIcon());
		holderView.title.setText(info.get(position).getTitle());
		holderView.dInfo.setTitle(info.get(position).getTitle());
		holderView.dInfo.setUid(info.get(position).getUid());
		holderView.cBox.setChecked(isWifiSelected.get(position));
		holderView.cBox1.setChecked(is3gSelected.get(position));
		// Listeners are set again on every bind, because a recycled row may now show a different
		// position.
		holderView.cBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flipping the entry, e.g. true to false, keeps it matching the box, which has
				// already toggled itself on the click.
				isWifiSelected.put(position, !isWifiSelected.get(position));
				netTip();
			}
		});
		holderView.cBox1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				is3gSelected.put(position, !is3gSelected.get(position));
				netTip();
			}
		});
		return convertView;
	}

	private void netTip() {
		if (tip) {
			Toast.makeText(mContext, mContext.getString(R.string.net_tip_tip), Toast.LENGTH_LONG).show();
			tip = false;
		}

	}

}
