/*
 * Reacts to two broadcasts and sets up the widget's button. After boot it reapplies saved iptables
 * rules, but only if root access is found, and then starts the app's notification. The widget's
 * image button sends a custom action, which runs killAllByWidget.
 */
package com.jaltara.taskman.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.jaltara.taskman.R;
import com.jaltara.taskman.common.Api;
import com.jaltara.taskman.dao.RunningApplication;

public class WidgetProvider extends AppWidgetProvider {
	Context mContext;
	Handler mHandler;
	TextView tip;
	final String TAG = "-WidgetProvider-";

	@Override
	public void onReceive(Context context, Intent intent) {
		this.mContext = context;
		if("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
			boolean hasRoot = Api.hasRootAccess(context, false);
			if(hasRoot) {
				Api.applySavedIptablesRules(context, false);
			}
			RunningApplication rApp = new RunningApplication(context);
			rApp.initNotification();
		}else if("com.jaltara.taskMan".equals(intent.getAction())) {
			RunningApplication run = new RunningApplication(mContext);
			run.killAllByWidget();
		}
		// The base class is what sends widget update broadcasts on to onUpdate, so this call must
		// stay after the custom cases.
		super.onReceive(context, intent);
	}
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Intent actClick = new Intent("com.jaltara.taskMan");
		// Request code 0 with flags 0 returns the same pending broadcast each time for this
		// action.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, actClick, 0);
		
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget);
		rv.setOnClickPendingIntent(R.id.kill_all_image, pending);
		// One RemoteViews is applied to every widget instance in appWidgetIds.
		appWidgetManager.updateAppWidget(appWidgetIds, rv);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	
	
}
