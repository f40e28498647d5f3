/*
 * Static update settings and device facts: the version-file and apk locations that UpdateManager
 * reads, the installed version code and name, and the Wi-Fi MAC address. Failed lookups are logged
 * and return -1 or an empty string instead of throwing.
 */
package com.dravonex.plugin.queryconfigview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.net.NetworkInterface;

/**
 * 版本更新配置
 */
public class UpdateConfig {
	private static final String TAG = "UpdateConfig";
	/** 服务器上的版本文件名 */
	public static final String UPDATE_VERJSON = "version.json";
	/** apk 所在目录地址，以 / 结尾 */
	public static String downLoadApkUrl = "";
	/** 版本文件地址 */
	public static String versionFileUrl = "";

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
			return -1;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
			return "";
		}
	}

	/** WLAN 网卡 (wlan0) 的 MAC 地址，取不到时为空串 */
	public static String getMacAddress() {
		try {
			NetworkInterface wlan = NetworkInterface.getByName("wlan0");
			// If there is no wlan0 interface, or it reports no hardware address, the result is an
			// empty string.
			byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
			if (mac == null)
				return "";
			StringBuilder sb = new StringBuilder();
			// Each byte becomes two upper-case hex digits, with ":" before every byte but the
			// first. A Byte given to %02X prints as unsigned, so (byte) 0xAB gives "AB".
			for (byte b : mac)
				sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
			return sb.toString();
		} catch (Exception e) {
			Log.e(TAG, "getMacAddress: " + e);
			return "";
		}
	}
}
