/*
 * Runs the app-update flow. checkUpdateInfo, called off the UI thread, downloads the version list;
 * if its first entry has a higher version code than the installed one, it keeps that entry and
 * posts a notice dialog to the UI thread. Accepting opens a non-cancellable progress dialog and
 * downloads the apk on a new thread, while progress, dismissal and the install intent are posted
 * back to the UI thread. updateInfo, progressBar and downloadDialog are shared across these steps
 * and are set before any later step reads them.
 */
package com.dravonex.plugin.queryconfigview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.dravonex.MobileDoctorCH.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 检查新版本（UpdateConfig.versionFileUrl），提示更新，下载 apk 并交给安装程序
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";
	private final Activity activity;
	private String serverUrl;
	private UpdateInfo updateInfo;
	private ProgressBar progressBar;
	private AlertDialog downloadDialog;

	public UpdateManager(Activity activity) {
		this.activity = activity;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	/** 在后台线程调用：服务器版本号更高时在 UI 线程提示更新 */
	public void checkUpdateInfo() {
		try {
			Log.i(TAG, "检查更新：" + serverUrl);
			// The version file is a JSON array and only its first entry is used, e.g.
			// [{"verCode":"2","verName":"2.0.0","apkName":"app.apk","newFeatures":"fixes"}].
			JSONObject version = new JSONArray(read(UpdateConfig.versionFileUrl)).getJSONObject(0);
			UpdateInfo info = new UpdateInfo();
			// verCode is read as a string and then parsed, so "2" becomes 2. A missing required
			// key or a bad number lands in the catch below, and no dialog appears; a missing
			// newFeatures gives an empty string.
			info.setVerCode(Integer.parseInt(version.getString("verCode")));
			info.setVerName(version.getString("verName"));
			info.setApkName(version.getString("apkName"));
			info.setNewFeatures(version.optString("newFeatures"));
			// An installed code of 1 against a server code of 2 shows the dialog, while equal
			// codes do nothing. A failed lookup returns -1, which is below any server code.
			if (info.getVerCode() > UpdateConfig.getVersionCode(activity)) {
				Log.i(TAG, "发现新版本：" + info.getVerName());
				updateInfo = info;
				activity.runOnUiThread(this::showNoticeDialog);
			}
		} catch (Exception e) {
			Log.e(TAG, "checkUpdateInfo: " + e);
		}
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(activity)
				.setTitle("软件版本更新")
				.setMessage("发现新版本 " + updateInfo.getVerName() + "\n" + updateInfo.getNewFeatures())
				.setPositiveButton("立即更新", (dialog, which) -> showDownloadDialog())
				.setNegativeButton("以后再说", null)
				.show();
	}

	private void showDownloadDialog() {
		View view = LayoutInflater.from(activity).inflate(R.layout.progress, null);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		downloadDialog = new AlertDialog.Builder(activity).setTitle("正在下载新版本").setView(view)
				.setCancelable(false).show();
		// Network work must stay off the main thread, so the download runs on a thread of its own.
		new Thread(this::downloadApk).start();
	}

	private void downloadApk() {
		// The apk is saved under its server file name in the app's external files directory.
		File apkFile = new File(activity.getExternalFilesDir(null), updateInfo.getApkName());
		try {
			HttpURLConnection conn = open(UpdateConfig.downLoadApkUrl + updateInfo.getApkName());
			int length = conn.getContentLength();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apkFile)) {
				byte[] buffer = new byte[8192];
				int count = 0;
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
					count += n;
					// The 100L keeps the product in long; as an int, count * 100 would overflow
					// once count passed about 21 MB. For example, 4096 of 8192 bytes gives 50, and
					// an unknown length (-1) shows 0.
					int progress = length > 0 ? (int) (count * 100L / length) : 0;
					// progress is a fresh local on each pass, so every posted update carries its
					// own value.
					activity.runOnUiThread(() -> progressBar.setProgress(progress));
				}
			}
			// Dismissal and install are posted only after both streams have closed, so the
			// installer is handed the complete file.
			activity.runOnUiThread(() -> {
				downloadDialog.dismiss();
				installApk(apkFile);
			});
		} catch (IOException e) {
			Log.e(TAG, "downloadApk: " + e);
			activity.runOnUiThread(downloadDialog::dismiss);
		}
	}

	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting times out after 3 s, and each read after 5 s.
		conn.setConnectTimeout(3000);
		conn.setReadTimeout(5000);
		return conn;
	}

	private static String read(String url) throws IOException {
		try (InputStream in = open(url).getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			// The body is decoded as UTF-8 only after all bytes are collected, so a multi-byte
			// character split across two buffers still decodes correctly.
			return out.toString("UTF-8");
		}
	}
}
