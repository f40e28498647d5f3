/*
 * Stand-in for the Autobahn Android WebSocket client (not served by any registry here).
 */
package de.tavendo.autobahn;

public class WebSocketOptions {
	private int reconnectInterval = 0;

	/** Delay in ms before a lost connection is opened again; 0 means no reconnect. */
	public void setReconnectInterval(int reconnectInterval) {
		this.reconnectInterval = reconnectInterval;
	}

	public int getReconnectInterval() {
		return reconnectInterval;
	}
}
