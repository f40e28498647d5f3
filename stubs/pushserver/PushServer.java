/*
 * Stand-in for the push server (the real one can't be had here): a WebSocket server over
 * org.java-websocket. It prints each frame a client sends (the login frame, the replies), and sends
 * each line typed on its input to every client as {type, messageId, message} with a fresh
 * messageId; a line that is already JSON goes out as it is, so that a repeat can be sent.
 * Start: mvn -q compile exec:java -Dexec.mainClass=pushserver.PushServer -Dexec.args=PORT
 */
package pushserver;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.UUID;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class PushServer extends WebSocketServer {
	public PushServer(int port) {
		super(new InetSocketAddress("127.0.0.1", port));
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		System.out.println("open " + conn.getRemoteSocketAddress());
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		System.out.println("close " + code + " " + reason);
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		System.out.println("received " + message);
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		System.out.println("error " + ex);
	}

	@Override
	public void onStart() {
		System.out.println("push server listening on " + getAddress());
	}

	/** The frame sent for one typed line. */
	static String frame(String line) {
		if (line.trim().startsWith("{"))
			return line;
		JsonObject frame = new JsonObject();
		frame.addProperty("type", "message");
		frame.addProperty("messageId", UUID.randomUUID().toString());
		frame.addProperty("message", line);
		return frame.toString();
	}

	public static void main(String[] args) throws Exception {
		PushServer server = new PushServer(Integer.parseInt(args[0]));
		server.setReuseAddr(true);
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			String frame = frame(line);
			server.broadcast(frame);
			System.out.println("sent " + frame);
		}
		server.stop();
	}
}
