/*
 * No-op client callbacks; subclasses override the ones they need.
 */
package cn.com.quavalia;

public class WSHandler {
	private final String TAG = "Kyee.WebSocket";

	public void ConnectSucceed() {
	}

	public void MessageReceived(String message) {
	}

	public void ConnectionClosed(String message) {
	}

	public void Error(String message) {
	}
}
