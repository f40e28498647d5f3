/*
 * Stand-in for the Autobahn Android WebSocket client (not served by any registry here), over
 * org.java-websocket. Callbacks are posted to the main looper; a connection that is lost, rather
 * than closed by disconnect(), is opened again after the options' reconnect interval.
 */
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketConnection {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile WebSocketClient client;
	private volatile boolean disconnected;

	public void connect(String wsUri, WebSocketConnectionHandler handler, WebSocketOptions options)
			throws WebSocketException {
		URI uri;
		try {
			uri = new URI(wsUri);
		} catch (URISyntaxException e) {
			throw new WebSocketException("invalid WebSockets URI: " + e.getMessage());
		}
		disconnected = false;
		open(uri, handler, options);
	}

	private void open(URI uri, WebSocketConnectionHandler handler, WebSocketOptions options) {
		client = new WebSocketClient(uri) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				mainHandler.post(handler::onOpen);
			}

			@Override
			public void onMessage(String message) {
				mainHandler.post(() -> handler.onTextMessage(message));
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				mainHandler.post(() -> handler.onClose(code, reason));
				if (!disconnected && options.getReconnectInterval() > 0) {
					mainHandler.postDelayed(() -> {
						if (!disconnected)
							open(uri, handler, options);
					}, options.getReconnectInterval());
				}
			}

			@Override
			public void onError(Exception ex) {
			}
		};
		client.connect();
	}

	public void disconnect() {
		disconnected = true;
		if (client != null)
			client.close();
	}

	public boolean isConnected() {
		return client != null && client.isOpen();
	}

	public void sendTextMessage(String payload) {
		if (isConnected())
			client.send(payload);
	}
}
