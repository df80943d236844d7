/*
 * Shows the preference screen from the setting XML and watches the notification checkbox. On each
 * click of that checkbox it reads the stored value, toasts the new state, and either posts the
 * ongoing notification through RunningApplication or cancels notification id 0.
 */
package com.jaltara.taskman.dao;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.jaltara.taskman.R;

public class Setting extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
		cPreference = (CheckBoxPreference) findPreference(this
				.getString(R.string.settings_notify_key));
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		return true;
	}

	CheckBoxPreference cPreference;

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {

		// The checkbox stores its toggled value before this handler runs, so getNotifySetting
		// already reads the new state.
		if (preference == cPreference) {
			RunningApplication rApp = new RunningApplication(this);
			if (rApp.getNotifySetting()) {
				Toast.makeText(this, getString(R.string.settings_notify_tip_on), 
						Toast.LENGTH_LONG).show();
				rApp.initNotification();
			} else {
				Toast.makeText(this, getString(R.string.settings_notify_tip_off),
						Toast.LENGTH_LONG).show();
					// Cancelled directly because deleteNotification only cancels while the setting
					// is still on.
					NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					nManager.cancel(0);
			}

		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	

}
