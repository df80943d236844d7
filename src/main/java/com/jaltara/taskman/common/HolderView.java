/*
 * Groups one list row's widgets and a SysApp so adapters can reuse an inflated row through its
 * tag.
 */
package com.jaltara.taskman.common;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View持有者
 *
 */
public class HolderView {

	public ImageView icon;
	public TextView title;
	public CheckBox cBox;
	public CheckBox cBox1;
	public ImageView flag;
	public ImageView flagSD;
	public SysApp dInfo;

}
