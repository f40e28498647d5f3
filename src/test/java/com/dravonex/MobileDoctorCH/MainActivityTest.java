/*
 * Robolectric tests of MainActivity start-up and the back key. They start the activity with
 * Start.launch and read the javascript: calls recorded by Start.RecordingWebView.
 */
package com.dravonex.MobileDoctorCH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;

import com.dravonex.Pages;
import com.dravonex.Start;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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
		// ServerUrl is preset in the stored "key":"value" form, so start-up finds a value it must
		// keep.
		prefs.edit().putString("ServerUrl", "\"serverurl\":\"http:\\/\\/127.0.0.1:1\\/\"").commit();
		Start.launch();
		// Runs the main looper until start-up has filled HotPushUrl, so the checks below see the
		// finished preferences.
		Pages.idleUntil(() -> !prefs.getString("HotPushUrl", "").isEmpty());

		assertTrue(MainActivity.myWebView.getEngine() instanceof X5WebViewEngine);
		assertEquals("file:///android_asset/www/index.html", MainActivity.myWebView.getUrl());
		// Only empty keys take the shell config, in the stored "key":"value" form.
		assertEquals("\"serverurl\":\"http:\\/\\/127.0.0.1:1\\/\"", prefs.getString("ServerUrl", ""));
		assertEquals("\"pushurl\":\"http:\\/\\/127.0.0.1:10013\\/\"", prefs.getString("PushServerUrl", ""));
		assertEquals("\"resourseurl\":\"http:\\/\\/127.0.0.1:8080\\/resources\\/\"", prefs.getString("ResourcesPath", ""));
		// In a bridge reply the payload comes last, and the " s" marks it as a string, here ending
		// in version 1.0.0.
		assertTrue(Pages.call(new Start.Page(), "getAppVersion").endsWith(" s1.0.0"));
	}

	@Test
	public void backKeyGivesOnBackOnceOrTwice() {
		MainActivity activity = Start.launch();
		List<String> scripts = Start.RecordingWebView.scripts;
		scripts.clear();
		// A single back press; every dispatch below must be consumed and return true.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		assertTrue(activity.dispatchKeyEvent(back));
		// At 499 ms nothing has reached the page yet; the single-press call arrives only at 500
		// ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		assertEquals(Collections.emptyList(), scripts);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(Arrays.asList("javascript:DravoNex.GeneralFunction.onBack(1);"), scripts);

		scripts.clear();
		// Two presses 200 ms apart yield one onBack(2) and no onBack(1), even after a further
		// second.
		assertTrue(activity.dispatchKeyEvent(back));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(activity.dispatchKeyEvent(back));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(Arrays.asList("javascript:DravoNex.GeneralFunction.onBack(2);"), scripts);
	}
}
