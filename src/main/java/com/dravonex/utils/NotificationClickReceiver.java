/*
 * Turns a notification-click broadcast into a NOTIFICATION_CLICKED message on
 * MainActivity.handler; any other action, or a null handler, is ignored.
 */
package com.dravonex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravonex.MobileDoctorCH.MainActivity;

/**
 * 通知栏点击：交给 MainActivity.handler，由它通知页面 onNotification()
 */
public class NotificationClickReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("notification_clicked".equals(intent.getAction()) && MainActivity.handler != null) {
			MainActivity.handler.sendEmptyMessage(MainActivity.NOTIFICATION_CLICKED);
		}
	}
}
