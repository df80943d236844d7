/*
 * Holds the data for one app row as a plain mutable bean. Each setter stores its value unchanged
 * and each getter returns it, with no checks, copies or derived values. A new instance has null
 * strings and icon, uid 0 and every flag false until a setter runs. Size, version and install time
 * are kept as display strings rather than numbers, so whoever fills them decides their format.
 */
package com.jaltara.taskman.common;

import android.graphics.drawable.Drawable;

/**
 * One app as the lists show it: running, installed or with its network rules.
 */
public class SysApp {

	private String packageName;
	private String className;
	private String title;
	private Drawable icon;
	private String version;
	private String size;
	private String installDir;
	private String installTime;
	private boolean ignore;
	/**
	 * Kept as an int, the same kind of id that Api's rules match with --uid-owner.
	 */
	private int uid;
	/**
	 * The Wi-Fi and 3G flags are independent, like the two separate uid lists that Api reads.
	 */
	private boolean wifi;
	private boolean on3g;
	/**
	 * These two flags are separate booleans. Setting one never changes the other.
	 */
	private boolean onSdCrad;
	private boolean canBeOnSdCrad;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getInstallDir() {
		return installDir;
	}

	public void setInstallDir(String installDir) {
		this.installDir = installDir;
	}

	public String getInstallTime() {
		return installTime;
	}

	public void setInstallTime(String installTime) {
		this.installTime = installTime;
	}

	public void setIgnore(boolean ignore) {
		this.ignore = ignore;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public boolean isWifi() {
		return wifi;
	}

	public void setWifi(boolean wifi) {
		this.wifi = wifi;
	}

	public boolean isOn3g() {
		return on3g;
	}

	public void setOn3g(boolean on3g) {
		this.on3g = on3g;
	}

	public boolean isOnSdCrad() {
		return onSdCrad;
	}

	public void setOnSdCrad(boolean onSdCrad) {
		this.onSdCrad = onSdCrad;
	}

	public boolean isCanBeOnSdCrad() {
		return canBeOnSdCrad;
	}

	public void setCanBeOnSdCrad(boolean canBeOnSdCrad) {
		this.canBeOnSdCrad = canBeOnSdCrad;
	}
}
