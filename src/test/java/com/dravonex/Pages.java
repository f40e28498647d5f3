package com.dravonex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;

/** Test helpers: the page's calls to the QueryConfigView plugin, and waiting on the main looper. */
public class Pages {
	/** cordova.exec("QueryConfigView", "queryconfigview", [name, arg]); the messages back. */
	public static String call(Start.Page page, String... args) throws Exception {
		// The arguments become a JSON array. For example, call(page, "getChannelId") sends
		// ["getChannelId"].
		return page.exec("QueryConfigView", "queryconfigview", new JSONArray(Arrays.asList(args)).toString());
	}

	/** Runs the main looper until the condition holds (ten seconds at most). */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// 400 rounds × 25 ms is ten seconds. Each round runs posted main-looper work; the sleep
		// gives background threads time to work.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// If the condition never held, the test fails here.
		assertTrue(condition.getAsBoolean());
	}
}
