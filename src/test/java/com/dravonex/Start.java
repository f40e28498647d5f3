package com.dravonex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.dravonex.MobileDoctorCH.MainActivity;
import com.tencent.smtt.sdk.QbSdk;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.x5engine.X5WebViewEngine;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: runs MainActivity under Robolectric as a phone launches it, then stands for the web
 * page. Each standard-input line "service action [json args]" goes to the app's Cordova bridge as
 * cordova.js's exec hands it on; each result the page would get, each javascript: call the app
 * makes on the web view and the app's log lines are printed. Run: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * A distinct String object, so the == test below cannot match an input line that reads "end of
	 * input".
	 */
	private static final String END = new String("end of input");

	/** Records the javascript: calls that the app makes on the web view. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * Entries are read by index while others may be added.
		 */
		public static final List<String> scripts = new CopyOnWriteArrayList<>();

		@Implementation
		protected void loadUrl(String url) {
			// Page loads pass through unrecorded; only javascript: calls are kept.
			super.loadUrl(url);
			if (url.startsWith("javascript:"))
				scripts.add(url);
		}
	}

	/** Starts MainActivity as a phone launches it: storage mounted, X5 on the system web view. */
	public static MainActivity launch() {
		// Makes the X5 engine run on the system WebView, which Robolectric shadows.
		QbSdk.forceSysWebView();
		// The app writes cache files to public external storage, which needs a mounted state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The page's side of the Cordova bridge, as cordova.js uses it. */
	public static class Page {
		private final CordovaBridge bridge;
		private final int secret;
		private int callbackId;

		public Page() throws Exception {
			// Depends on the private field name "bridge" in X5WebViewEngine.
			Field field = X5WebViewEngine.class.getDeclaredField("bridge");
			field.setAccessible(true);
			bridge = (CordovaBridge) field.get(MainActivity.myWebView.getEngine());
			// As in cordova.js, "gap_init:0" returns the bridge secret that every later call must
			// pass.
			secret = Integer.parseInt(bridge.promptOnJsPrompt("file:///android_asset/www/index.html", "", "gap_init:0"));
		}

		/** cordova.exec(service, action, args); returns the messages that come back with it. */
		public String exec(String service, String action, String args) throws Exception {
			// Callback ids are service plus a counter. For example, the third call is
			// "QueryConfigView3".
			return bridge.jsExec(secret, service, action, service + ++callbackId, args);
		}

		/** The messages that the page polls for. */
		public String poll() throws Exception {
			return bridge.jsRetrieveJsMessages(secret, false);
		}
	}

	@Test
	public void run() throws Exception {
		launch();
		Page page = new Page();
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
				for (String line; (line = in.readLine()) != null;)
					lines.add(line);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				lines.add(END);
			}
		});
		// Daemon, so a read blocked on standard input does not keep the JVM alive.
		reader.setDaemon(true);
		reader.start();
		int shown = 0;
		int logged = 0;
		// After the input ends, two more seconds for the answers still under way.
		for (long endAt = Long.MAX_VALUE; System.currentTimeMillis() < endAt;) {
			// 50 ms of looper time per round lets posted and delayed work run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			print(page.poll());
			for (; shown < RecordingWebView.scripts.size(); shown++)
				System.out.println(RecordingWebView.scripts.get(shown));
			// The app's log lines, without the test host's activity lifecycle lines.
			List<LogItem> logs = ShadowLog.getLogs();
			for (LogItem log; logged < logs.size(); logged++)
				if (!"LifecycleMonitor".equals((log = logs.get(logged)).tag))
					System.out.println("VDIWEA".charAt(log.type - 2) + "/" + log.tag + ": " + log.msg);
			// Waits at most 50 ms, so the loop keeps running without input.
			String line = lines.poll(50, TimeUnit.MILLISECONDS);
			if (line == END) {
				endAt = System.currentTimeMillis() + 2000;
			} else if (line != null && !line.trim().isEmpty()) {
				// At most three parts, so the JSON args may contain spaces. A missing action
				// becomes "" and missing args become "[]".
				String[] parts = line.trim().split("\\s+", 3);
				System.out.println("> " + line);
				print(page.exec(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "[]"));
			}
		}
	}

	private static void print(String messages) {
		if (messages != null && !messages.isEmpty())
			System.out.println("result: " + messages);
	}

	public static void main(String[] args) {
		// Runs the method through JUnit so the Robolectric runner sets up Android. The exit code
		// is 0 only on success.
		Result result = new JUnitCore().run(Request.method(Start.class, "run"));
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
