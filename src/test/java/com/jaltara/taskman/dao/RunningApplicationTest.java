/*
 * Checks how RunningApplication splits running apps using the ignore names stored through
 * DBProvider. Non-ignored running apps keep their process order, and getIgnoreList returns only
 * the ignored names that match a running app. Also checks size formatting.
 */
package com.jaltara.taskman.dao;

import static org.junit.Assert.assertEquals;

import com.jaltara.taskman.Device;
import com.jaltara.taskman.common.SysApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RunningApplicationTest {

	private final RunningApplication run = new RunningApplication(Device.context());

	private static List<String> packages(List<SysApp> apps) {
		List<String> names = new ArrayList<String>();
		for (SysApp app : apps) {
			names.add(app.getPackageName());
		}
		return names;
	}

	@Test
	public void anIgnoredRunningAppIsInTheIgnoreListOnly() {
		Device.install("org.example.mail", "Mail", 10041, 0);
		Device.install("org.example.notes", "Notes", 10042, 0);
		Device.install("org.example.clock", "Clock", 10043, 0);
		Device.run("org.example.mail", "org.example.notes", "org.example.clock");
		DBProvider db = new DBProvider(Device.context());
		db.open();
		db.insert("org.example.notes");
		// An ignored name with no installed or running app must not show up in either list.
		db.insert("org.example.absent");
		db.close();

		assertEquals(Arrays.asList("org.example.mail", "org.example.clock"), packages(run.getRunningByIgnore()));
		assertEquals(Arrays.asList("org.example.notes"), packages(run.getIgnoreList()));
	}

	@Test
	public void formatSizeTruncatesToMegabytesAndGroupsDigits() {
		// 5368709120 bytes is 5 × 1024³, which is 5120 MB and prints with grouping as "5,120MB".
		// 512 bytes prints as a bare "512".
		assertEquals("5,120MB", run.formatSize(5368709120L));
		assertEquals("512", run.formatSize(512));
	}
}
