package com.dravonex.MobileDoctorCH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravonex.Start;

import org.apache.cordova.x5engine.X5WebViewEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startLoadsPageCopiesShellConfigAndAnswersBridge() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("filecontext", Context.MODE_PRIVATE);
		prefs.edit().putString("ServerUrl", "\"serverurl\":\"http:\\/\\/127.0.0.1:1\\/\"").commit();
		Start.launch();
		for (int i = 0; i < 100 && prefs.getString("HotPushUrl", "").isEmpty(); i++)
			Thread.sleep(50);

		assertTrue(MainActivity.myWebView.getEngine() instanceof X5WebViewEngine);
		assertEquals("file:///android_asset/www/index.html", MainActivity.myWebView.getUrl());
		assertEquals("\"serverurl\":\"http:\\/\\/127.0.0.1:1\\/\"", prefs.getString("ServerUrl", ""));
		assertEquals("\"pushurl\":\"http:\\/\\/127.0.0.1:10013\\/\"", prefs.getString("PushServerUrl", ""));
		assertEquals("\"hotpushurl\":\"http:\\/\\/127.0.0.1:8080\\/hotpush\\/\"", prefs.getString("HotPushUrl", ""));
		assertEquals("official", MainActivity.channelId);
		assertTrue(new Start.Page().exec("QueryConfigView", "queryconfigview", "[\"getAppVersion\"]").endsWith(" s1.0.0"));
	}
}
