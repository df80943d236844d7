/*
 * Shadows ActivityManager so that asking to kill a package ends its running process and raises the
 * available memory, which lets tests check both which apps were killed and how much memory a kill
 * reports. killed and FREED are static, so every ActivityManager instance in a test shares them,
 * and killed grows with each request in call order.
 */
package com.jaltara.taskman.host;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Host setup: Robolectric's ActivityManager only notes the last package it was asked to kill.
 * Here a kill takes effect as on a device: the package's process ends and its memory, FREED bytes,
 * becomes available. Every package asked for is kept in killed, in order,
 * until the test sets the running processes again.
 */
@Implements(ActivityManager.class)
public class ShadowKillingActivityManager extends ShadowActivityManager {

	/**
	 * Memory credited for each kill that ends a process: 8 * 1024 * 1024 = 8388608 bytes, so two
	 * kills report 16MB.
	 */
	public static final long FREED = 8L * 1024 * 1024;
	public static final List<String> killed = new ArrayList<String>();

	@Implementation
	@Override
	protected void killBackgroundProcesses(String packageName) {
		super.killBackgroundProcesses(packageName);
		killed.add(packageName);
		// The work is done on a new list, which replaces the shadow's process list whole through
		// setProcesses below.
		List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>(getRunningAppProcesses());
		// Memory is credited only when at least one process has exactly this name. A package with
		// no running process is still added to killed but frees nothing. Every process with the
		// name is removed, yet FREED is added once.
		if (processes.removeIf(process -> process.processName.equals(packageName))) {
			MemoryInfo memory = new MemoryInfo();
			// Reads the current figures into memory first, so only availMem changes when they are
			// written back.
			getMemoryInfo(memory);
			memory.availMem += FREED;
			setMemoryInfo(memory);
		}
		// This runs even when nothing was removed, and then it sets the same processes again.
		setProcesses(processes);
	}
}
