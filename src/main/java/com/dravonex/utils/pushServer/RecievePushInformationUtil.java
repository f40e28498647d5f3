/*
 * Opens a push connection through DravoNexWebSocketClient and turns each incoming message into a
 * vibration, a sound and a system notification. registerPushConnect either reads host and port
 * from the PushServerUrl preference through getIP and getPort, or takes them directly. It then
 * stores the client in the static ws so the static disConnect can close it later. MyWsHandler logs
 * connection events and hands each received message to sendMessage.
 */
package com.dravonex.utils.pushServer;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.com.quavalia.DravoNexWebSocketClient;
import cn.com.quavalia.WSHandler;

import com.dravonex.MobileDoctorCH.MainActivity;
import com.dravonex.MobileDoctorCH.R;
import com.dravonex.utils.ShowNotification;
import com.drarolix.SoundManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类的用途：消息推送服务
 */
public class RecievePushInformationUtil {

	public static final String TAG = "RecievePushUtil";
	/**
	 * Static and shared by all instances, so it holds whichever client the latest
	 * registerPushConnect call created.
	 */
	public static DravoNexWebSocketClient ws;
	private RecievePushInformationUtil.MyWsHandler wsHandler;
	private Context context;
	
	public RecievePushInformationUtil(Context context){
		this.context = context;
	}
	
	/**
	 * 关闭连接消息推送
	 */
	public static void disConnect(){
		if(ws != null){
			ws.CloseServer();
			ws.DisconnectServer();
		}
	}
	
	/**
	 * 注册连接消息推送（地址和端口取自配置）
	 */
	public void registerPushConnect(Activity activity, String uid, String gid){
		wsHandler = new MyWsHandler();
		String SerUrl = getIP();//服务器地址
		
		int port = getPort();
		ws = new DravoNexWebSocketClient(SerUrl, port, uid, gid, "DravoNex_YDYL_YDHL", activity, wsHandler);
		ws.ConnectServer();
	}
	
	//获取IP
	public String getIP(){
		String ip = "";
		String SerUrl = "";
		String PushServerUrl;
		PushServerUrl = context.getSharedPreferences("filecontext", Context.MODE_PRIVATE).getString("PushServerUrl", "").replace("\"pushurl\":", "").replace("\"", "").replace("\\", "");
		if(PushServerUrl.startsWith("http://")){
			PushServerUrl = PushServerUrl.replace("http://", "");
		}
		if(PushServerUrl.contains(":")){
			int indexStart=0;
			int indexEnd;
			indexEnd=PushServerUrl.indexOf(":");
			ip = PushServerUrl.substring(indexStart,indexEnd);
			SerUrl=ip;
		}else{
			// With no port in the URL, the host is taken as everything before the first slash.
			int indexEnd=PushServerUrl.indexOf("/");
			ip = PushServerUrl.substring(0,indexEnd);
			SerUrl=ip;
		}
		return SerUrl;
	}
	//获取端口
	public int getPort(){
		// Kept as the port when the cleaned URL has no colon.
		int port = 10013;
		String PushServerUrl;
		PushServerUrl = context.getSharedPreferences("filecontext", Context.MODE_PRIVATE).getString("PushServerUrl", "").replace("\"pushurl\":", "").replace("\"", "").replace("\\", "");

		if(PushServerUrl.startsWith("http://")){
			PushServerUrl = PushServerUrl.replace("http://", "");
		}
		if(PushServerUrl.contains(":")){
			int indexStart=0;
			int indexEnd;
			indexStart=PushServerUrl.indexOf(":");
			// The port is the text between the colon and the first slash: host:8080/ws yields
			// 8080.
			indexEnd = PushServerUrl.indexOf("/");
			port = Integer.parseInt((PushServerUrl.substring(indexStart+1,indexEnd)));
		}
		
		return port;
	}
	
	/**
	 * 注册连接消息推送（指定地址和端口）
	 */
	public void registerPushConnect(Activity activity,String IP,int port,String uid, String gid){

		wsHandler = new MyWsHandler();
		ws = new DravoNexWebSocketClient(IP, port, uid, gid, "DravoNex_YDYL_YDHL", activity, wsHandler);
		ws.ConnectServer();
	}
	
	public class MyWsHandler extends WSHandler {

		@Override
		public void ConnectSucceed() {
			Log.i(TAG, "推送注册成功！");
		}

		@Override
		public void ConnectionClosed(String message) {
			Log.i(TAG, "推送连接关闭="+message);
		}

		@Override
		public void Error(String message) {
			Log.i(TAG, "推送异常="+message);
		}

		@Override
		public void MessageReceived(final String message) {
			Log.e(TAG, "收到推送消息="+message);
			
			// The raw message string becomes the notification text as-is.
			sendMessage(message);
		}
	}
	
	/**
	 * 发送推送消息
	 */
	private void sendMessage(String msg) {
		//震动
		final long[] vibratePattern = new long[]{0l, 1000l};
		// Vibration and sound each depend on MainActivity's flags, while the notification is
		// always shown.
		if(MainActivity.vibratorFlag) SoundManager.playVibator(context, vibratePattern,-1);						
		//播放提示音
		if(MainActivity.soundFlag) SoundManager.playSound(1, 1.0f);	
		// Post-incrementing the shared counter gives each notification a new base id.
		ShowNotification.showNotification(context, msg, MainActivity.notificationId++, R.drawable.icon);
	}

	/**
	 * 根据推送类型获取处理实例（目前总是返回null）
	 */
	private BasePush getPushInstance(String pushType){
		BasePush bp = null;
		if(!TextUtils.isEmpty(pushType)&& !"null".equals(pushType) && pushType.equals("EDUBank")){
			
		}
		
		return bp;
	}
	
	/**
	 * 解析推送json字符串，失败时返回null
	 */
	private PushInfoEntity parseJsonMsg(String msg){
		PushInfoEntity item = new PushInfoEntity();
		try {
			JSONObject jo = new JSONObject(msg);
			item.pushModle = jo.getString("pushModle");
			item.message = jo.getString("message");
			item.resultValue = jo.getString("resultValue");
			// The JSON key deptCode fills WardCode; a missing key among these four throws and
			// makes the result null.
			item.WardCode = jo.getString("deptCode");
		
		} catch (JSONException e) {
			e.printStackTrace();
			item = null;
		}
		return item;
	}
	
}
