/*
 * Lifecycle hooks for the main activity. On create it copies the channel id from the app's
 * manifest meta-data into MainActivity.channelId, and on destroy it closes the push connection.
 * The resume, pause and new-intent hooks do nothing.
 */
package com.dravonex.Modular;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dravonex.MobileDoctorCH.MainActivity;
import com.dravonex.utils.pushServer.RecievePushInformationUtil;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;

/**
 * MainActivity 生命周期扩展
 */
public class KyeeImprove {
	private final CordovaInterface cordova;

	public KyeeImprove(CordovaWebView webView, CordovaInterface cordova) {
		// Only the CordovaInterface is kept, since it supplies the activity whose package manager
		// is queried.
		this.cordova = cordova;
	}

	/** 渠道号取自 AndroidManifest 的 meta-data "channelId" */
	public void OnCreateImprove() {
		try {
			ApplicationInfo info = cordova.getActivity().getPackageManager()
					.getApplicationInfo(cordova.getActivity().getPackageName(), PackageManager.GET_META_DATA);
			// With no meta-data at all, the channel id keeps its previous value; if the key is
			// missing, null is stored.
			if (info.metaData != null)
				MainActivity.channelId = info.metaData.getString("channelId");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("KyeeImprove", e.getMessage());
		}
	}

	public void onResumeImprove() {
	}

	public void onPauseImprove() {
	}

	public void onNewIntentImprove(Intent intent) {
	}

	/** 关闭消息推送连接 */
	public void onDestroyImprove() {
		RecievePushInformationUtil.disConnect();
	}
}
