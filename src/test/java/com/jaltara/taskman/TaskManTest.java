package com.jaltara.taskman;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jaltara.taskman.tabActivity.InfoManager;
import com.jaltara.taskman.tabActivity.NetManager;
import com.jaltara.taskman.tabActivity.RunManager;
import com.jaltara.taskman.tabActivity.UninstallManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskManTest {

	@Test
	public void startsOnRunningTabAndRadiosSwitchTabs() {
		TaskMan taskMan = Robolectric.buildActivity(TaskMan.class).setup().get();
		assertTrue(taskMan.getCurrentActivity() instanceof RunManager);

		int[] radios = { R.id.main_uninstall_button, R.id.main_net_button, R.id.main_info_button,
				R.id.main_running_button };
		Class<?>[] tabs = { UninstallManager.class, NetManager.class, InfoManager.class, RunManager.class };
		for (int i = 0; i < radios.length; i++) {
			taskMan.findViewById(radios[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Activity current = taskMan.getCurrentActivity();
			assertTrue(current.getClass().getSimpleName(), tabs[i].isInstance(current));
		}
	}
}
