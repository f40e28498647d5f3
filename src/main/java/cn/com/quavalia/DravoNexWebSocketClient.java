/*
 * Keeps an autobahn WebSocket session with a push server: on open it sends a login frame of user,
 * group, device and project ids, acknowledges each incoming JSON frame with a reply, and passes
 * its message to the WSHandler only if that id was not accepted in the last minute. The closed
 * flag is set by CloseServer and cleared by ConnectServer, and the connection callbacks read it to
 * decide whether to act or disconnect.
 */
package cn.com.quavalia;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Pair;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketConnectionHandler;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketOptions;

import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DravoNexWebSocketClient {
	public String Ip = "";
	public int Port = -1;
	public String UserID = "";
	public String GroupID = "";
	public String DeviceID = "";
	public String DeviceType = "3";
	public String ProjectKey = "";
	public Boolean closed = false;

	private final String TAG = "Kyee.WebSocket";
	private final String TYPE = "type";
	private final String MESSAGEID = "messageId";
	private final String MESSAGE = "message";
	private final String USERID = "userId";
	private final String GROUPID = "groupId";
	private final String DEVICEID = "deviceId";
	private final String DEVICETYPE = "deviceType";
	private final String PROJECTKEY = "projectKey";
	private final long _maxInterval = 1 * 60 * 1000;

	private WebSocketConnection _wsConnection;
	private WebSocketOptions _wsOptions;
	private WebSocketConnectionHandler _rootHandler;

	private WSHandler _userHandler;
	/**
	 * Accepted message ids with their arrival time, oldest at the head.
	 */
	private Queue<Pair<String, Date>> _receivedMsgId;

	public DravoNexWebSocketClient(String ip, int port, String userID, String groupID, String projectKey, Context context, WSHandler userHandler) {
		closed = false;
		Ip = ip;
		Port = port;
		UserID = userID;
		GroupID = groupID;
		ProjectKey = projectKey;
		// DeviceID is the Wi-Fi MAC address, read once here, so the context must be able to reach
		// the Wi-Fi service.
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		//取得MAC地址
		DeviceID = wm.getConnectionInfo().getMacAddress();

		_wsConnection = new WebSocketConnection();
		_wsOptions = new WebSocketOptions();
		_wsOptions.setReconnectInterval(3000);

		_rootHandler = new WebSocketConnectionHandler() {
			@Override
			public void onOpen() {
				// A connection that opens after CloseServer is dropped rather than logged in.
				if (!closed) {
					login();
					_userHandler.ConnectSucceed();
				}else{
					DisconnectServer();
				}
			}

			@Override
			public void onTextMessage(String payload) {
				if(!closed){
					try {
						JSONObject receiveJObj = new JSONObject(payload);
						// getString throws JSONException when type, messageId or message is
						// absent, so such a frame is reported through Error and gets no reply.
						String type = receiveJObj.getString(TYPE);
						String messageId = receiveJObj.getString(MESSAGEID);
						String message = receiveJObj.getString(MESSAGE);

						JSONObject replyJObj = new JSONObject();
						replyJObj.put(TYPE, "reply");
						replyJObj.put(MESSAGEID, messageId);
						// The reply goes out before the duplicate check, so a repeated id is still
						// acknowledged even though the handler never sees it twice.
						sendMessage(replyJObj.toString());

						if (isNewMessage(messageId)) _userHandler.MessageReceived(message);
					} catch (JSONException e) {
						String errorMessage = "WebSocket.onTextMessage: " + e.toString();
						_userHandler.Error(errorMessage);
					}
				}else{
					DisconnectServer();
				}
			}

			@Override
			public void onClose(int code, String reason) {
				// After CloseServer the close is expected, so only a loss while closed is false
				// reaches ConnectionClosed; a plain DisconnectServer still reports it.
				if(!closed){
					String message = "Status: Connection lost. Code: " + code + ". Reason: " + reason;
					_userHandler.ConnectionClosed(message);
				}
			}
		};

		_userHandler = userHandler;
		_receivedMsgId = new LinkedList<Pair<String, Date>>();
	}

	public void ConnectServer(String ip, int port, String userID, String groupID, String projectKey) {
		closed = false;
		UserID = userID;
		GroupID = groupID;
		ProjectKey = projectKey;
		Ip=ip;
		Port=port;
		Pattern pattern = Pattern.compile("^((\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])\\.){3}(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])$");
		if(!pattern.matcher(ip).matches()){
			_userHandler.Error("IP格式错误");
		}
		if(port<0 || port>65535){
			_userHandler.Error("Port格式错误");
		}
		String wsUrl = "ws://" + ip + ":" + port;
		try {
			_wsConnection.connect(wsUrl, _rootHandler, _wsOptions);
		} catch (WebSocketException e) {
			String message = "WebSocket.connect: " + e.toString();
			_userHandler.Error(message);
		}
	}

	/**
	 * Reuses the stored Ip and Port, without the format checks of the five-argument form.
	 */
	public void ConnectServer() {
		closed = false;
		String wsUrl = "ws://" + Ip + ":" + Port;
		try {
			_wsConnection.connect(wsUrl, _rootHandler, _wsOptions);
		} catch (WebSocketException e) {
			String message = "WebSocket.connect: " + e.toString();
			_userHandler.Error(message);
		}
	}
	
	public void DisconnectServer() {
		_wsConnection.disconnect();
	}

	/**
	 * Setting closed before disconnecting keeps onClose from reporting this shutdown as a lost
	 * connection.
	 */
	public void CloseServer() {
		closed = true;
		DisconnectServer();
	}
	
	public boolean isConnected() {
		return _wsConnection.isConnected();
	}

	private void login() {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(TYPE, "login");
			jsonObj.put(USERID, this.UserID);
			jsonObj.put(GROUPID, this.GroupID);
			jsonObj.put(DEVICEID, this.DeviceID);
			jsonObj.put(DEVICETYPE, this.DeviceType);
			jsonObj.put(PROJECTKEY, this.ProjectKey);
			sendMessage(jsonObj.toString());
		} catch (JSONException e) {
			String message = "WebSocket.login: " + e.toString();
		}
	}

	private void sendMessage(String message) {
		_wsConnection.sendTextMessage(message);
	}

	/**
	 * Drops entries at least one minute old from the head, stopping at the first younger one, then
	 * scans the rest for messageId and queues a new id with the current time. Example: id a
	 * accepted at 0 s and seen again at 30 s returns false, but at 61 s its entry is evicted
	 * first, so a counts as new and is queued again.
	 */
	private boolean isNewMessage(String messageId) {
		boolean isNew = true;

		while (true) {
			Pair<String, Date> pair = _receivedMsgId.peek();
			if (pair == null) break;
			if ((new Date().getTime() - pair.second.getTime()) >= _maxInterval) {
				_receivedMsgId.poll();
			} else {
				break;
			}
		}

		if (isNew) {
			for (Pair<String, Date> item : _receivedMsgId) {
				if (item.first.equals(messageId)) {
					isNew = false;
					break;
				}
			}
		}

		if (isNew) {
			_receivedMsgId.offer(new Pair<String, Date>(messageId, new Date()));
		}
		return isNew;
	}
}
