/*
 * Robolectric tests of the update flow against a local HTTP server. Before each test, the server
 * starts on a free port and ServerUrl in preferences is pointed at it, so start-up checks this
 * server. version holds the version.json body that is served, and versionReads counts how many
 * copies of it have been sent.
 */
package com.dravonex.plugin.queryconfigview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.dravonex.MobileDoctorCH.MainActivity;
import com.dravonex.Pages;
import com.dravonex.Start;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update server: version.json and the apk under apkupdate/, on this machine. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	/**
	 * The server offers version 2.0.0 with code 2, above the installed code 1 that the last test
	 * reports.
	 */
	private static final String NEWER = "[{\"verCode\":\"2\",\"verName\":\"2.0.0\",\"apkName\":\"app.apk\",\"newFeatures\":\"fixes\"}]";
	private HttpServer server;
	private volatile String version = NEWER;
	private final AtomicInteger versionReads = new AtomicInteger();

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system choose a free port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/apkupdate/", exchange -> {
			boolean json = exchange.getRequestURI().getPath().endsWith("/version.json");
			// Any path under /apkupdate/ other than version.json is answered with the fake apk
			// body.
			byte[] body = (json ? version : "apk bytes").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			// The count rises only after the response is closed, so a count of n means n copies
			// were fully sent.
			if (json)
				versionReads.incrementAndGet();
		});
		server.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("filecontext", Context.MODE_PRIVATE).edit()
				.putString("ServerUrl", "\"serverurl\":\"http:\\/\\/127.0.0.1:" + server.getAddress().getPort() + "\\/\"").commit();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void startOffersNewerVersionDownloadsItAndHandsItToTheInstaller() throws Exception {
		MainActivity activity = Start.launch();
		// Start-up's own check finds version 2 and shows the offer.
		Pages.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog message joins verName and newFeatures with a newline.
		assertTrue(shadowOf(offer).getMessage().toString().contains("2.0.0\nfixes"));

		// Accepting must lead to a download and then an install intent whose file holds the served
		// bytes.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Pages.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("apk bytes", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void checkUpdateOffersOnlyANewerVersion() throws Exception {
		// Code 1 is not above the installed code 1, so no offer may appear.
		version = NEWER.replace("\"2\"", "\"1\"");
		Start.launch();
		Start.Page page = new Start.Page();
		// Waits for start-up's own check before asking again.
		Pages.idleUntil(() -> versionReads.get() == 1);
		// checkUpdate answers "ok" at once, and the check itself runs afterwards.
		assertTrue(Pages.call(page, "checkUpdate").endsWith(" sok"));
		Pages.idleUntil(() -> versionReads.get() == 2);
		// The count rises once the body is sent, before the app has parsed it; the pause and the
		// looper run give any posted dialog time to appear before the check that there is none.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Once a newer version is served, a second checkUpdate must show the offer.
		version = NEWER;
		Pages.call(page, "checkUpdate");
		Pages.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	@Test
	public void verNameAndVerCodeOfInstalledAndServerVersions() throws Exception {
		Start.launch();
		Start.Page page = new Start.Page();
		Pages.idleUntil(() -> versionReads.get() == 1);
		// The reply is a JSON object rather than a string, so it has no "s" prefix; it holds the
		// installed and server names and codes.
		assertTrue(Pages.call(page, "getVerNameAndVerCode").endsWith(" {\"curVName\":\"1.0.0\",\"curVCode\":1,\"serVName\":\"2.0.0\",\"serVCode\":2}"));
		// With the server stopped, only the installed values remain.
		server.stop(0);
		assertTrue(Pages.call(page, "getVerNameAndVerCode").endsWith(" {\"curVName\":\"1.0.0\",\"curVCode\":1}"));
	}
}
