/*
 * Hosts the Cordova web app and bridges native events to it by loading javascript: URLs into the
 * web view. onCreate loads the launch URL and fills the static handler and web view fields and the
 * helper object. A background thread then copies server addresses from the shell config into the
 * filecontext preferences and starts an APK update check. MyHandler, reachable through the static
 * handler field, turns messages into a notification with vibration and sound, a fullscreen exit or
 * a web callback, and together with dispatchKeyEvent it tells a single back press from a double
 * one. Permission results are rechecked and forwarded to the page as JSON.
 */
package com.dravonex.MobileDoctorCH;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravonex.Modular.KyeeImprove;
import com.dravonex.bean.CheckPermissionResultBean;
import com.dravonex.plugin.queryconfigview.UpdateConfig;
import com.dravonex.plugin.queryconfigview.UpdateManager;
import com.dravonex.utils.FileUtil;
import com.dravonex.utils.ShowNotification;
import com.drarolix.ShellConfig;
import com.drarolix.SoundManager;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.x5engine.X5WebView;
import org.apache.cordova.x5engine.X5WebViewEngine;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity {
	/**
	 * Static so other components can post NOTIFICATION, NOTIFICATION_CLICKED or FULLSCREEN
	 * messages; it stays null until InitValues runs in onCreate.
	 */
	public static Handler handler = null;
	// \u663e\u793a\u901a\u77e5\u680f\u6d88\u606f
	public static final int NOTIFICATION = 0x6f;
	// \u70b9\u51fb\u901a\u77e5\u680f
	public static final int NOTIFICATION_CLICKED = 0x70;
	public static final int FULLSCREEN = 0x71;
	public static CordovaWebView myWebView = null;
	@SuppressLint("StaticFieldLeak")
	private static Context mContext = null;

	// \u53cc\u51fb\u9000\u51fa
	private boolean isExit = false;
	private boolean isDoubleTick = false;
	/**
	 * Message code for the end of the 500 ms back-press window; only isInTwoSecond posts it.
	 */
	private final int IS_SOME_TIME = 0x6e;

	// \u901a\u77e5\u680fid
	public static int notificationId = 0;
	public static boolean vibratorFlag = false;
	public static boolean soundFlag = false;

	private KyeeImprove improve = null;
	private long BlackTime;
	/**
	 * 180000 ms, three minutes, before BlackRunnable runs once the activity is paused.
	 */
	private int BlackTimeDelay = 3 * 60 * 1000;
	private Handler BlackHandler = null;
	private Runnable BlackRunnable = null;
	public static String channelId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = super.getBaseContext();
		updateManager = new UpdateManager(this);

		// \u8bbe\u7f6eWebView\u542f\u52a8\u7684url
		loadUrl(launchUrl);
		// Runs on its own thread, so preference writes and the update check finish after onCreate
		// returns.
		setShellConfig();
		// InitValues reads appView, which CordovaActivity.loadUrl creates when missing, so it must
		// follow loadUrl and precede improve.OnCreateImprove.
		InitValues();

		improve.OnCreateImprove();

		//x5TBS\u5185\u6838
		new Handler().postDelayed(() -> {
			// Five seconds after onCreate this only logs whether the X5 engine's view exposes its
			// extension interface; other engines are skipped.
			CordovaWebViewEngine engine = myWebView.getEngine();
			if (engine instanceof X5WebViewEngine) {
				View view = ((X5WebViewEngine) engine).getView();
				if(view instanceof X5WebView){
					X5WebView x5WebView = (X5WebView) view;
					IX5WebViewExtension ix5 = x5WebView.getX5WebViewExtension(); //try invoke extension interfaces.
					if(ix5!=null){
						Log.i("hf", "\u5df2\u7ecf\u52a0\u8f7dx5\u5185\u6838");
						Log.i("hf", "\u5185\u6838\u7248\u672c\uff1a"+QbSdk.getTbsSdkVersion());
					}else{
						Log.e("hf", "\u672a\u52a0\u8f7dx5\u5185\u6838");

					}
				}
			}
		}, 5000);

	}

	@Override
	protected void onResume() {
		super.onResume();
		SoundManager.getInstance();
		SoundManager.initSounds(getBaseContext());
		SoundManager.loadSounds();
		// Cancels the check posted by onPause, so returning within three minutes keeps it from
		// running.
		BlackHandler.removeCallbacks(BlackRunnable);
		improve.onResumeImprove();
	}

	@Override
	protected void onPause() {
		super.onPause();
        improve.onPauseImprove();
        //\u540e\u53f0\u542f\u52a8\u76d1\u63a7
		BlackTime = System.currentTimeMillis();
		BlackRunnable = new Runnable() {
			@Override
			public void run() {
				if (System.currentTimeMillis() - BlackTime >= BlackTimeDelay){
				}
				if (System.currentTimeMillis() - BlackTime >= BlackTimeDelay){
				}
			}
		};
		BlackHandler.postDelayed(BlackRunnable, BlackTimeDelay);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResult) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResult);
		CheckPermissionResultBean bean = new CheckPermissionResultBean();
		bean.setRequestCode(requestCode);
		bean.setPermissions(permissions);
		int[] detail = new int[permissions.length];
		boolean allGrant = true;
		for (int i = 0; i < detail.length; i++) {
			String permission = permissions[i];
			// Each permission is rechecked with checkSelfPermission rather than read from
			// grantResult; any denial clears allGrant, and an empty request leaves it true.
			int isGranted = ContextCompat.checkSelfPermission(this, permission);
			if (isGranted == PackageManager.PERMISSION_GRANTED) {
				detail[i] = PackageManager.PERMISSION_GRANTED;
			} else {
				detail[i] = PackageManager.PERMISSION_DENIED;
				allGrant = false;
			}
		}
		bean.setAllGrant(allGrant);
		String jsonResult = new Gson().toJson(bean);

		// Builds e.g. DravoNex.GeneralFunction.onRequestPermissionsResult(1,true,'{...}'); with
		// the bean's JSON as a quoted string argument.
		final String js = String.format("%s.onRequestPermissionsResult(%d,%b,'%s');", "DravoNex.GeneralFunction", requestCode, allGrant,
				jsonResult);
		// WebView calls belong on the UI thread, hence runOnUiThread.
		this.runOnUiThread(() -> {
            appView.loadUrl("javascript:" + js);
            Log.d("hf", "\u7533\u8bf7\u6743\u9650\u7ed3\u679c\uff1a" + js);
        });
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		improve.onNewIntentImprove(intent);

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		improve.onDestroyImprove();
	}

	private void InitValues() {
		// Created on the main thread during onCreate, so both handlers deliver there and MyHandler
		// may touch the window.
		handler = new MyHandler();
		BlackHandler = new Handler();
		myWebView = appView;
        improve = new KyeeImprove(myWebView, cordovaInterface);
	}

	public class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOTIFICATION:
                // msg.obj must be a HashMap holding newsMsg, vibratorFlag and soundFlag; a missing
                // key makes toString throw.
                @SuppressWarnings("unchecked")
				HashMap<String, String> params = (HashMap<String, String>) msg.obj;
				String newsMsg = params.get("newsMsg").toString();
				String vibratorFlag = params.get("vibratorFlag").toString();
				String soundFlag = params.get("soundFlag").toString();

				// \u9707\u52a8\u6a21\u5f0f\uff1a\u5ef6\u8fdf0ms\uff0c\u9707\u52a81000ms
				long pattern[] = {
						0, 1000 };
                // Only the exact string true enables vibration or sound; these locals hide the
                // static flags of the same names.
                if ("true".equals(vibratorFlag)) SoundManager.playVibator(mContext, pattern, -1);
                if ("true".equals(soundFlag)) SoundManager.playSound(1, 1);
                // Post-increment passes 0, 1, 2 and so on, one new id per notification.
                ShowNotification.showNotification(mContext, newsMsg, notificationId++, R.drawable.icon);
				break;
			case NOTIFICATION_CLICKED:
				String js = "javascript:DravoNex.GeneralFunction.onNotification();";
				myWebView.loadUrl(js);
				break;
			// setFlags with value 0 and mask FLAG_FULLSCREEN clears only that flag.
			case FULLSCREEN:
				// \u9000\u51fa\u5168\u5c4f
				getWindow().setFlags(0,WindowManager.LayoutParams.FLAG_FULLSCREEN);
				break;
			case IS_SOME_TIME:
				// Fires 500 ms after a first back press; if no second press came, the page gets
				// onBack(1) and the window resets.
				if (!isDoubleTick) {
					myWebView.loadUrl("javascript:DravoNex.GeneralFunction.onBack(1);");
					isExit = false;
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	/**
	 * A first press sets isExit, clears isDoubleTick, posts IS_SOME_TIME 500 ms ahead and returns
	 * an empty string; a press while isExit is still set marks isDoubleTick and returns double.
	 * Example: presses at 0 and 300 ms give onBack(2) at 300 ms and nothing at 500 ms, while
	 * presses at 0 and 700 ms give onBack(1) at 500 ms and the second press opens a new window.
	 */
	private String isInTwoSecond() {
		String resultStr = "";
		if (!isExit) {
			isExit = true;
			isDoubleTick = false;
			handler.sendEmptyMessageDelayed(IS_SOME_TIME, 500);
		} else {
			isDoubleTick = true;
			resultStr = "double";
		}
		return resultStr;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Back is handled on its press alone; other keys' releases go on to the views.
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return keyCode != KeyEvent.KEYCODE_BACK && super.dispatchKeyEvent(event);
		}
		switch (keyCode) {
		//\u91cd\u5199\u540e\u9000\u952e\u4e8b\u4ef6
		case KeyEvent.KEYCODE_BACK:
			// isExit is cleared at once so the next press starts a new window; returning true
			// consumes the back press.
			if ("double".equals(isInTwoSecond())) {
				isExit = false;
				myWebView.loadUrl("javascript:DravoNex.GeneralFunction.onBack(2);");
			}
			return true;
		default:
			return super.dispatchKeyEvent(event);
		}
	}

	/** shell\u914d\u7f6e */
	private ShellConfig configModel;

	/** \u8bbe\u7f6eshell\u7684\u914d\u7f6e\u4fe1\u606f\u5230SharedPreferences */
	private void setShellConfig() {
		new Thread() {
			@SuppressLint({ "CommitPrefEdits", "ApplySharedPref" })
			public void run() {
				try {
					// A null config ends the thread before any preference write or update check.
					configModel = FileUtil.getShellConfig(MainActivity.this);

					if (configModel == null)
						return;

					// Each of the four values is written only if its preference is still empty, so
					// an existing entry is kept over the config file.
					if (configModel.ServerUrl != null && configModel.ServerUrl.length() > 0) {
						String urlValue = getSharedPreferences("filecontext", Context.MODE_PRIVATE).getString("ServerUrl", "");
						if (urlValue == null || urlValue.length() == 0) {
							JSONObject valueObj = new JSONObject();
							valueObj.put("serverurl", configModel.ServerUrl);
							String valueObjStr = valueObj.toString().replace("{", "").replace("}", "");
							// \u5199\u5165\u914d\u7f6e\u6587\u4ef6
							getSharedPreferences("filecontext", Context.MODE_PRIVATE).edit().putString("ServerUrl", valueObjStr).commit();
						}
					}

					if (configModel.ResourcesPath != null && configModel.ResourcesPath.length() > 0) {
						String urlValue = getSharedPreferences("filecontext", Context.MODE_PRIVATE).getString("ResourcesPath", "");
						if (urlValue == null || urlValue.length() == 0) {
							JSONObject valueObj = new JSONObject();
							valueObj.put("resourseurl", configModel.ResourcesPath);
							String valueObjStr = valueObj.toString().replace("{", "").replace("}", "");

							// \u5199\u5165\u914d\u7f6e\u6587\u4ef6
							getSharedPreferences("filecontext", Context.MODE_PRIVATE).edit().putString("ResourcesPath", valueObjStr).commit();
						}
					}
					if (configModel.PushServerUrl != null && configModel.PushServerUrl.length() > 0) {
						String urlValue = getSharedPreferences("filecontext", Context.MODE_PRIVATE).getString("PushServerUrl", "");
						if (urlValue == null || urlValue.length() == 0) {
							JSONObject valueObj = new JSONObject();
							valueObj.put("pushurl", configModel.PushServerUrl);
							String valueObjStr = valueObj.toString().replace("{", "").replace("}", "");
							// \u5199\u5165\u914d\u7f6e\u6587\u4ef6
							getSharedPreferences("filecontext", Context.MODE_PRIVATE).edit().putString("PushServerUrl", valueObjStr).commit();
						}
					}

					if (configModel.HotPushUrl != null && configModel.HotPushUrl.length() > 0) {
						String urlValue = getSharedPreferences("filecontext", Context.MODE_PRIVATE)
								.getString("HotPushUrl", "");
						if (urlValue == null || urlValue.length() == 0) {
							JSONObject valueObj = new JSONObject();
							valueObj.put("hotpushurl", configModel.HotPushUrl);
							String valueObjStr = valueObj.toString().replace("{", "").replace("}", "");

							// \u5199\u5165\u914d\u7f6e\u6587\u4ef6
							getSharedPreferences("filecontext", Context.MODE_PRIVATE).edit().putString("HotPushUrl", valueObjStr).commit();
						}
					}

					// Runs on this worker thread; any exception above, including one from the
					// update check, is only printed.
					checkUpdateApk(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	// \u66f4\u65b0\u68c0\u6d4b\u63d2\u4ef6
	public UpdateManager updateManager;

	// \u68c0\u6d4bapk\u66f4\u65b0
	private void checkUpdateApk(Boolean show_toast) {
		String urlValue = getSharedPreferences("filecontext", Context.MODE_PRIVATE).getString("ServerUrl", "");

		if (urlValue == null || urlValue.length() == 0) return;

		if (urlValue != null && urlValue.trim().length() > 0) {
			String serverIp = urlValue;
			// Splits the stored member on colons and rejoins all but the key. Example:
			// "serverurl":"http:\/\/h:8080\/" gives four parts, rejoined as "http:\/\/h:8080\/";
			// without a port there are three parts, and the two after the key are joined.
			if (urlValue.contains(":")) {
				String[] urls = urlValue.split(":");
				if (urls.length > 3)
					serverIp = urls[1] + ":" + urls[2] + ":" + urls[3];
				else
					serverIp = urls[1] + ":" + urls[2];
			}
			serverIp = serverIp.replace("\\", "");
			if (serverIp.contains("'") || serverIp.contains("\""))
				serverIp = serverIp.substring(1, serverIp.length() - 1);

			UpdateConfig.downLoadApkUrl = serverIp + "apkupdate/";
			UpdateConfig.versionFileUrl = serverIp + "apkupdate/" + UpdateConfig.UPDATE_VERJSON;
			updateManager.setServerUrl(serverIp);
			updateManager.checkUpdateInfo();
		} else if (show_toast) {
			Toast.makeText(getApplicationContext(), "\u670d\u52a1\u5668\u5730\u5740\u4e3a\u7a7a\uff0c\u68c0\u6d4b\u66f4\u65b0\u5931\u8d25\uff01",
					Toast.LENGTH_SHORT).show();
		}
	}
}
