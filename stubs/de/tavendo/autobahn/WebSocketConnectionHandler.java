/*
 * Stand-in for the Autobahn Android WebSocket client (not served by any registry here).
 * Callbacks arrive on the main looper.
 */
package de.tavendo.autobahn;

public class WebSocketConnectionHandler {
	public void onOpen() {
	}

	public void onTextMessage(String payload) {
	}

	public void onClose(int code, String reason) {
	}
}
