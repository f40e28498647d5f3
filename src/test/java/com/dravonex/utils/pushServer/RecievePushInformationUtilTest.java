/*
 * Runs the push client against a WebSocket server started on the loopback address, using
 * Robolectric to check what the app does on the Android side. Each frame a client sends is queued
 * in frames, each close the server sees is added to closed, and nextFrame takes one frame at a
 * time, in order. Setup waits for the server to start before launching the activity, and teardown
 * disconnects the push client before stopping the server.
 */
package com.dravonex.utils.pushServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;

import cn.com.quavalia.DravoNexWebSocketClient;
import cn.com.quavalia.WSHandler;

import com.dravonex.MobileDoctorCH.MainActivity;
import com.dravonex.MobileDoctorCH.R;
import com.dravonex.Pages;
import com.dravonex.Start;
import com.drarolix.SoundManager;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push through a WebSocket server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class RecievePushInformationUtilTest {
	/**
	 * Each text frame that any client sends, in arrival order; nextFrame removes one per call.
	 */
	private final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
	/**
	 * Connections the server saw close; the first test waits until there is exactly one.
	 */
	private final List<WebSocket> closed = new CopyOnWriteArrayList<>();
	/**
	 * Released by onStart, so setup goes on only once the server is listening.
	 */
	private final CountDownLatch started = new CountDownLatch(1);
	private WebSocketServer server;
	private MainActivity activity;
	private Start.Page page;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port; server.getPort() later gives the real one.
		server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
			@Override
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
			}

			@Override
			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
				closed.add(conn);
			}

			@Override
			public void onMessage(WebSocket conn, String message) {
				frames.add(message);
			}

			@Override
			public void onError(WebSocket conn, Exception ex) {
			}

			@Override
			public void onStart() {
				started.countDown();
			}
		};
		server.start();
		// Setup fails if the server has not started within 10 seconds.
		assertTrue(started.await(10, TimeUnit.SECONDS));
		activity = Start.launch();
		page = new Start.Page();
	}

	@After
	public void stop() throws Exception {
		RecievePushInformationUtil.disConnect();
		server.stop(1000);
	}

	private JSONObject nextFrame() throws Exception {
		// Waits through Pages.idleUntil until a frame is queued, then parses and removes the
		// oldest one.
		Pages.idleUntil(() -> !frames.isEmpty());
		return new JSONObject(frames.poll());
	}

	@Test
	public void registeredClientRepliesAndNotifiesEachNewMessageOnce() throws Exception {
		// Only pushurl points at the test server's port, so that is where the push client
		// connects.
		Pages.call(page, "setServerUrl", "{\"serverurl\":\"http://127.0.0.1:1/\",\"pushurl\":\"http://127.0.0.1:" + server.getPort() + "/\"}");
		Pages.call(page, "setVibratorAndSound", "{\"vibratorFlag\":true,\"soundFlag\":true}");
		assertTrue(Pages.call(page, "registPushServer", "{\"userId\":\"u1\",\"groupId\":\"g1\"}").endsWith(" sok"));
		JSONObject login = nextFrame();
		// The four login fields are joined with spaces and compared as one string.
		assertEquals("login u1 g1 DravoNex_YDYL_YDHL", login.getString("type") + " " + login.getString("userId") + " "
				+ login.getString("groupId") + " " + login.getString("projectKey"));

		server.broadcast("{\"type\":\"message\",\"messageId\":\"m1\",\"message\":\"hello\"}");
		JSONObject reply = nextFrame();
		assertEquals("reply m1", reply.getString("type") + " " + reply.getString("messageId"));
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first new message, m1, gives one notification, vibration, and the news sound.
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// soundPool is a static field, read by reflection with get(null).
		Field pool = SoundManager.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		assertTrue(shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(R.raw.news));

		// A repeated m1 is still answered with a reply for m1. m2 has no message field, and the
		// next frame is the reply for m3. The count rises only from 1 to 2, so only m1 and m3 were
		// notified.
		server.broadcast("{\"type\":\"message\",\"messageId\":\"m1\",\"message\":\"hello\"}");
		assertEquals("m1", nextFrame().getString("messageId"));
		server.broadcast("{\"type\":\"message\",\"messageId\":\"m2\"}");
		server.broadcast("{\"type\":\"message\",\"messageId\":\"m3\",\"message\":\"again\"}");
		assertEquals("m3", nextFrame().getString("messageId"));
		assertEquals(2, shadowOf(manager).getAllNotifications().size());

		assertTrue(Pages.call(page, "disConnectPushServer").endsWith(" sok"));
		// Disconnecting must close the one connection on the server side.
		Pages.idleUntil(() -> closed.size() == 1);
	}

	@Test
	public void explicitAddressConnectsAndMalformedIpIsReported() throws Exception {
		// This path connects with an explicit host and port, without the URLs set through page
		// calls.
		new RecievePushInformationUtil(activity).registerPushConnect(activity, "127.0.0.1", server.getPort(), "u2", "g2");
		assertEquals("u2", nextFrame().getString("userId"));

		List<String> errors = new CopyOnWriteArrayList<>();
		DravoNexWebSocketClient client = new DravoNexWebSocketClient("127.0.0.1", server.getPort(), "u3", "g3", "k", activity,
				new WSHandler() {
					@Override
					public void Error(String message) {
						errors.add(message);
					}
				});
		// "localhost" is not a dotted address. The first error reported is the IP-format message,
		// yet a login frame for u3 still reaches the server.
		client.ConnectServer("localhost", server.getPort(), "u3", "g3", "k");
		assertEquals("IP格式错误", errors.get(0));
		assertEquals("u3", nextFrame().getString("userId"));
		client.CloseServer();
	}
}
