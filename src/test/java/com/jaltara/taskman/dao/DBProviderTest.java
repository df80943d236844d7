/*
 * Checks that exist() searches only the table insertNet fills. A class name added with insertNet
 * is found, while one added with insert is not. The provider is opened before use and closed
 * afterwards.
 */
package com.jaltara.taskman.dao;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltara.taskman.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBProviderTest {

	@Test
	public void existLooksForTheClassNameInTheNetTable() {
		DBProvider db = new DBProvider(Device.context());
		db.open();
		db.insertNet("org.example.mail.Main", true, false);
		db.insert("org.example.notes.Main");
		assertTrue(db.exist("org.example.mail.Main"));
		assertFalse(db.exist("org.example.notes.Main"));
		db.close();
	}
}
