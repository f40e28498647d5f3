/*
 * Cordova plugin that handles one action, "queryconfigview", and picks a sub-command from the
 * first argument; every result goes back through the callback context. Server addresses are read
 * from a JSON cache file on external storage first, then from the "filecontext" shared
 * preferences, then from Cordova preferences. Writes go to both the preferences and the cache
 * file. Other sub-commands start an update check on a background thread, fetch a remote version
 * list over HTTP, pass push and notification requests to MainActivity's static handler and fields,
 * build barcodes, query a content provider, and check or request runtime permissions. Each cache
 * helper call reads, and for writes rewrites, the whole file.
 */
package com.dravonex.plugin.queryconfigview;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dravonex.MobileDoctorCH.MainActivity;
import com.dravonex.bean.CheckPermissionBean;
import com.dravonex.bean.CheckPermissionResultBean;
import com.dravonex.utils.pushServer.RecievePushInformationUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryConfigView extends CordovaPlugin {

    /**
     * Assigned by checkUpdate and replaced on each later check; it stays null until the first
     * check.
     */
    public UpdateManager updateManager;
    private Gson gson;

    /**
     * Static, so every plugin instance shares it; msgHandler replies "ok" through it on message
     * 100 and skips the reply while it is null.
     */
    private static CallbackContext mCallbackContext;
    /**
     * File name placed inside the package-named folder that getCacheFilePath builds.
     */
    private final String CacheFileName = "CacheSetting.json";/*配制文件名称 :kyee.ydyl.cache.files/包名/CacheSetting.json*/
    /**
     * 构造函数
     */
    public QueryConfigView(){
        super();
        gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .enableComplexMapKeySerialization()
                .setPrettyPrinting()
                .create();
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class. Code
     * 100 answers the stored callback with "ok"; other codes only reach the default handling.
     */
    public static Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 100:
                    if (mCallbackContext != null)
                        mCallbackContext.success("ok");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Returns false for any action other than "queryconfigview", so Cordova reports it as unknown.
     * For that action it returns true, and an unrecognised sub-command gets a success echo of
     * "get->" plus its name.
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        if (action.equals("queryconfigview")) {/*查询配制文件*/
            // getServerUrl takes each of the four keys from the cache file if present, else from
            // the "filecontext" preference, else from the Cordova preference, else the empty
            // string.
            if ("getServerUrl".equals(args.getString(0))) {
            	/*优先从外部缓存文件中取值，如果没有就从配制文件（sharedPreferences）中取*/
            	String cachedServerUrl = getCacheWithString("ServerUrl") == null ? null : getCacheWithString("ServerUrl").toString().replace("{", "").replace("}", "");
            	String cachedPushUrl = getCacheWithString("PushServerUrl") == null ? null : getCacheWithString("PushServerUrl").toString().replace("{", "").replace("}", "");
            	String cachedResourcesPath = getCacheWithString("ResourcesPath") == null ? null : getCacheWithString("ResourcesPath").toString().replace("{", "").replace("}", "");
            	String cachedHotPushUrl = getCacheWithString("HotPushUrl") == null ? null : getCacheWithString("HotPushUrl").toString().replace("{", "").replace("}", "");
            	
            	// The cached and stored values are brace-stripped one-pair fragments as written by
            	// setServerUrl, for example "serverurl":"http:\/\/h\/", so joining them below
            	// rebuilds a JSON object text.
            	String serverUrl = cachedServerUrl == null ? getSharedPreference("ServerUrl", preferences.getString("ServerUrl", ""))  : cachedServerUrl;
            	String pushUrl = cachedPushUrl == null ? getSharedPreference("PushServerUrl", preferences.getString("PushServerUrl", "")) : cachedPushUrl;
            	String resourcesPath = cachedResourcesPath == null ? getSharedPreference("ResourcesPath", preferences.getString("ResourcesPath", "")) : cachedResourcesPath;
            	String hotPushUrl = cachedHotPushUrl == null ? getSharedPreference("HotPushUrl", preferences.getString("HotPushUrl", "")) : cachedHotPushUrl;
               
                // Empty fragments are skipped and the rest are joined with commas inside braces;
                // with only server and push set, the result is {"serverurl":"a","pushurl":"b"}.
                String jsonStr = "";
                if(serverUrl.length()>0) jsonStr+=serverUrl;
                if(pushUrl.length()>0) jsonStr+=","+pushUrl;
                if(resourcesPath.length()>0) jsonStr+=","+resourcesPath;
                if(hotPushUrl.length()>0) jsonStr+=","+hotPushUrl;
                callbackContext.success("{" + jsonStr + "}");
            }
            else if ("setServerUrl".equals(args.getString(0))) {/*更新配制文件和外部缓存文件*/
                // Maps the key names sent from JavaScript to the storage keys that getServerUrl
                // and checkUpdate read.
                Map<String, String> map = new HashMap<String, String>();
                map.put("serverurl", "ServerUrl");
                map.put("pushurl", "PushServerUrl");
                map.put("resourseurl", "ResourcesPath");
                map.put("hotpushurl", "HotPushUrl");
                JSONObject json = new JSONObject(args.getString(1));
                for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                    String key = keys.next();
                    String keyVal = json.getString(key);
                    JSONObject obj = new JSONObject();
                    keyVal = obj.put(key, keyVal).toString();
                    this.setSharedPreference(map.get(key), keyVal.replace("{", "").replace("}", ""));
                    this.setCacheWithString(map.get(key), keyVal.replace("{", "").replace("}", ""));
                }
                // The values are stored before this test, so they are kept even when the reply is
                // an error. Success, which echoes the input, needs both serverurl and pushurl.
                if(json.has("serverurl") && json.has("pushurl")) {
                    callbackContext.success(json.toString());
                }
                else{
                    callbackContext.error("no");
                }
            }
            else if("getAppVersion".equals(args.getString(0))){
                // Returns the versionName of this app's own package; a NameNotFoundException is
                // sent back as an error with its message.
                try {
                    Activity activity = cordova.getActivity();
                    String verName = "";
                    String pkName = activity.getPackageName();
                    PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(pkName, 0);
                    verName = packageInfo.versionName;
                    callbackContext.success(verName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                }
            }
            else if("checkUpdate".equals(args.getString(0))){
                // checkUpdate reads only the preferences here, not the cache file.
                String serverUrl = getSharedPreference("ServerUrl", preferences.getString("ServerUrl", ""));
                if( serverUrl.contains(":")){
                	String[] surl = serverUrl.split(":");
                	serverUrl = surl.length > 3 ? surl[1] +":"+surl[2] + ":"+surl[3] : surl[1] +":"+surl[2];
                	serverUrl = serverUrl.replace("\"","").replace("\\", "");
                }
                // An empty URL answers "no" as a success, not as an error.
                if (serverUrl != null && !serverUrl.equals("")) {
                    String apkRoot = preferences.getString("UpdateDir", "apkupdate/");
                    String verRoot = preferences.getString("VerJson", "version.json");
                    UpdateConfig.downLoadApkUrl = serverUrl + apkRoot;
                    UpdateConfig.versionFileUrl = serverUrl + apkRoot + verRoot;
                    updateManager = new UpdateManager(cordova.getActivity());
                    updateManager.setServerUrl(serverUrl);
                    // The check runs on a new thread so that execute returns at once; "ok" only
                    // means the check was started.
                    new Thread() {
                        @Override
                        public void run() {
                            //此处找更新
                            updateManager.checkUpdateInfo();
                        }
                    }.start();
                    callbackContext.success("ok");
                }else{
                    callbackContext.success("no");
                }
            }
            else if("getVerNameAndVerCode".equals(args.getString(0))){
                // The local version name and code are always returned; the server fields are added
                // only when the fetch and parse succeed.
                JSONObject obj = new JSONObject();
                int curVCode = UpdateConfig.getVersionCode(cordova.getActivity());
                String curVName = UpdateConfig.getVersionName(cordova.getActivity());
                obj.put("curVName", curVName);
                obj.put("curVCode", curVCode);
                try {
                    // versionFileUrl is set by checkUpdate, so before any check it keeps
                    // UpdateConfig's initial value. getContent blocks the calling thread.
                    String contextUrl = UpdateConfig.versionFileUrl;
                    String verjson = getContent(contextUrl);
                    // The response must be a JSON array, and only its first element is used:
                    // verCode is read as a string and parsed to an int, and verName is read as
                    // text.
                    JSONArray array = new JSONArray(verjson);
                    if (array.length() > 0) {
                        JSONObject version = array.getJSONObject(0);
                        int serVCode = Integer.parseInt(version.getString("verCode"));
                        String serVName = version.getString("verName");
                        obj.put("serVName", serVName);
                        obj.put("serVCode", serVCode);
                    }
                    callbackContext.success(obj);
                } catch (Exception e) {
                    Log.e("UpdateError", e.getMessage());
                    callbackContext.success(obj);
                }
            }
            else if ("registPushServer".equals(args.getString(0))) {
                // args[1] must be a JSON object with userId and groupId. After a parse failure or
                // a missing key, the map lacks that id and get returns null.
                HashMap<String, String> ids = this.getJsonFromByKey(args.getString(1), "userId", "groupId");
                new RecievePushInformationUtil(cordova.getActivity()).registerPushConnect(cordova.getActivity(), ids.get("userId"), ids.get("groupId"));
                callbackContext.success("ok");
            }
            else if ("disConnectPushServer".equals(args.getString(0))) {
                RecievePushInformationUtil.disConnect();
                callbackContext.success("ok");
            }
            else if ("receivedNotification".equals(args.getString(0))) {
                String jsonStr = args.getString(1);
                // The three fields are sent as a String map in msg.obj to MainActivity.handler
                // under its NOTIFICATION code; this call only queues the message.
                HashMap<String, String> hm = this.getJsonFromByKey(jsonStr, "newsMsg", "vibratorFlag", "soundFlag");
                Message msg = new Message();
                msg.what = MainActivity.NOTIFICATION;
                msg.obj = hm;
                MainActivity.handler.sendMessage(msg);
                callbackContext.success("ok");
            }
            else if ("setVibratorAndSound".equals(args.getString(0))) {
                String jsonStr = args.getString(1);
                // Both flags are read as booleans and written to MainActivity's static fields,
                // where later notifications can read them.
                HashMap<String, Boolean> hm = this.getJsonFromByKeyBoolean(jsonStr, "vibratorFlag", "soundFlag");
                MainActivity.vibratorFlag = hm.get("vibratorFlag");
                MainActivity.soundFlag = hm.get("soundFlag");
                callbackContext.success("ok");
            }
            else if ("getMacAddress".equals(args.getString(0))) {
                String strMac = UpdateConfig.getMacAddress();
                callbackContext.success(strMac);
            }
            else if ("getChannelId".equals(args.getString(0))) {
                String strId = MainActivity.channelId;
                callbackContext.success(strId);
            }
            else if ("hasReady".equals(args.getString(0))) {
                Message msg = new Message();
                msg.what = MainActivity.FULLSCREEN;//hasReady
                MainActivity.handler.sendMessage(msg);
                callbackContext.success("ok");
            }
            else if ("createBarcodeBase64".equals(args.getString(0))) {
                callbackContext.success(CreateBarCode.getInstance().getBase64(args.getString(1)));
            }
            else if ("createBarcodeImageFile".equals(args.getString(0))) {
                callbackContext.success(CreateBarCode.getInstance().getImagePath(args.getString(1)));
            }
            else if ("getContentResolver".equals(args.getString(0))) {
                // args[1] has the form "uri|col1,col2"; any other number of '|' parts is answered
                // as a parameter error.
                String[] url_strs = args.getString(1).split("\\|");
                if (url_strs.length != 2 || url_strs[0] == null || url_strs[1] == null) {
                    callbackContext.error("参数错误");
                }
                else {
                    String result = this.getContentResolver(url_strs[0], url_strs[1]);
                    callbackContext.success(result);
                }
            }
            else if ("ExitApplication".equals(args.getString(0))) {
                // Ends the app's process immediately, so no callback is sent.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            else if ("GetStatusBarSize".equals(args.getString(0))) {
                // Reads the platform dimension status_bar_height and converts pixels to dp by
                // dividing by density. For example, 72 px at density 3.0 gives "24.0". If the
                // resource is not found, the height stays -1 and the result is negative.
                String DIMEN = "dimen";
                String ANDROID = "android";
                Context context = cordova.getActivity();
                float barHeight = -1;
                float density = context.getResources().getDisplayMetrics().density;
                int resourceId = context.getResources().getIdentifier("status_bar_height", DIMEN, ANDROID);
                if (resourceId > 0) {
                    barHeight = context.getResources().getDimensionPixelSize(resourceId);
                }
                callbackContext.success("" + (barHeight / density));
            }
            else if("c1".equals(args.getString(0))){//check
                CheckPermissionBean checkPermissionBean;
                CheckPermissionResultBean checkPermissionResultBean;
                String param;
                int [] permissionsResult;
                boolean isAllGrant;
                param = args.getString(1);
                Log.d("hf","c1==>param:"+param);
                checkPermissionBean = new Gson().fromJson(param,CheckPermissionBean.class);
                if (checkPermissionBean.getPermissions() != null
                        && checkPermissionBean.getPermissions().length == 0){
                    callbackContext.error("请传入您要检查的权限");
                    return true;
                }
                checkPermissionResultBean = new CheckPermissionResultBean();
                checkPermissionResultBean.setRequestCode(checkPermissionBean.getRequestCode());
                checkPermissionResultBean.setPermissions(checkPermissionBean.getPermissions());
                permissionsResult = new int[checkPermissionBean.getPermissions().length];
                isAllGrant = true;
                // Each slot gets PERMISSION_GRANTED or PERMISSION_DENIED from Cordova's
                // hasPermission, and a single denial clears isAllGrant.
                for (int i=0;i<permissionsResult.length;i++){

                    String permission = checkPermissionBean.getPermissions()[i];

                    if (cordova.hasPermission(permission)){
                        permissionsResult[i] = PackageManager.PERMISSION_GRANTED;
                    }else{
                        permissionsResult[i] = PackageManager.PERMISSION_DENIED;
                        isAllGrant = false;
                    }
                }
                checkPermissionResultBean.setAllGrant(isAllGrant);


                param = gson.toJson(checkPermissionResultBean);

                if (isAllGrant){
                    callbackContext.success("true");
                }else{
                    callbackContext.error("false");
                }

            }else if("requestPermission".equals(args.getString(0))){
                // Starts the system permission dialog with the given request code and answers
                // success at once. The user's choice arrives later through the activity's
                // permission result, not through this callback.
                CheckPermissionBean checkPermissionBean;
                String param;
                param = args.getString(1);
                Log.d("hf","requestPermission==>param:"+param);
                checkPermissionBean = new Gson().fromJson(param,CheckPermissionBean.class);
                if (checkPermissionBean.getPermissions() != null
                        && checkPermissionBean.getPermissions().length == 0){
                    callbackContext.error("请传入您要申请的权限");
                    return true;
                }
                ActivityCompat.requestPermissions(cordova.getActivity(),checkPermissionBean.getPermissions(),checkPermissionBean.getRequestCode());
                callbackContext.success();

            }
            else {
                callbackContext.success("get->" + args.getString(0));
            }
            return true;
        }
        return false;
    }


    /**
     * Returns an empty map for null, empty or "null" text. Otherwise it copies each requested
     * key's string value in order, and stops silently at invalid JSON or the first missing key, so
     * callers can get a partial map.
     */
    private HashMap<String, String> getJsonFromByKey(String jsonStr, String... keyArgs) {
        HashMap<String, String> hm = new HashMap<String, String>();
        if (jsonStr == null || jsonStr.equals("") || jsonStr.equals("null")) {
            return hm;
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            for (String key : keyArgs) {
                hm.put(key, jsonObj.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hm;
    }

    /**
     * Same as getJsonFromByKey but reads booleans. org.json also accepts the strings "true" and
     * "false"; any other value stops the loop like a missing key.
     */
    private HashMap<String, Boolean> getJsonFromByKeyBoolean(String jsonStr, String... keyArgs) {
        HashMap<String, Boolean> hm = new HashMap<String, Boolean>();
        if (jsonStr == null || jsonStr.equals("") || jsonStr.equals("null")) {
            return hm;
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            for (String key : keyArgs) {
                hm.put(key, jsonObj.getBoolean(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hm;
    }

    /**
     * Queries every row of the provider at the URI, with all columns and no selection. It writes
     * each requested column of each row as "col":"value" into one flat brace-wrapped text, so with
     * several rows the same key repeats. A null cell appears as null inside quotes.
     */
    private String getContentResolver(String Uri_Str, String columnNames) {
        String[] columns = columnNames.split(",");
        if (columns.length <= 0) {
            Log.e("参数错误", columnNames);
            return "参数无效";
        }
        ContentResolver resolver = cordova.getActivity().getContentResolver();
        Uri uri = Uri.parse(Uri_Str);
        Cursor cursor = resolver.query(uri, null, null, null, null);
        // A null cursor is answered with a fixed failure text returned as the result, not as an
        // exception.
        if (cursor == null) {
            Log.e("provider未找到", Uri_Str);
            return "数据查询失败";
        }
        String ret = "{";
        while (cursor.moveToNext()) {
            for (String column : columns) {
                if (column == null) {
                    continue;
                }

                String tmpStr = "\"" + column + "\":\"" + cursor.getString(cursor.getColumnIndex(column)) + "\"";
                // The length test puts a comma before every entry except the first; columns a,b
                // over two rows give {"a":"1","b":"2","a":"3","b":"4"}.
                ret += (ret.length() > 1 ? ("," + tmpStr) : tmpStr);
            }
        }
        cursor.close();
        ret += "}";
        return ret;
    }

    /**
     * Lookup order is the private "filecontext" preferences, then the Cordova preference of the
     * same key, then defaultValue. Callers pass that Cordova preference as the default as well, so
     * both fallbacks give the same value.
     */
    private String getSharedPreference(String key, String defaultValue) {
        return cordova.getActivity().getSharedPreferences("filecontext", Context.MODE_PRIVATE)
                .getString(key, preferences.getString(key, defaultValue));
    }

    /**
     * Null or empty values are ignored, so this cannot clear a stored value; commit writes
     * synchronously.
     */
    private void setSharedPreference(String key, String value) {
        if (value != null && !value.equals("")) {
            cordova.getActivity().getSharedPreferences("filecontext", Context.MODE_PRIVATE)
                    .edit().putString(key, value).commit();
        }
    }
    
    /**
     * 取得cache文件路径
     * @throws Exception
     */
    private String getCacheFilePath() throws Exception{
    	// Creates the folders and an empty file on first use, so getCache can read a zero-length
    	// file instead of failing. It throws when storage is read-only or absent, and both callers
    	// catch that and log it.
    	String packageName = cordova.getActivity().getPackageName();
    	String cacheFilePath;
    	String externalState = Environment.getExternalStorageState();
    	if(Environment.MEDIA_MOUNTED.equals(externalState)){/*sd卡上的共享文件夹：最终类似于 >kyee.ydyl.cache.files/包名/Cachesetting.json*/
    		File file = new File(Environment.getExternalStoragePublicDirectory("kyee.ydyl.cache.files"),packageName);
    		if(!file.exists()){/*如果不存在就创建一个*/
    			if(!file.mkdirs())/*如创建失败就抛出异常*/
    				throw new Exception("外部存储文件夹创建失败!");
    		}
    		file = new File(file,CacheFileName);
    		if(!file.exists()){/*如果不存在就创建一个*/
    			if(!file.createNewFile())/*如创建失败就抛出异常*/
    				throw new Exception("外部存储文件创建失败!");
    		}
    		cacheFilePath = file.getAbsolutePath();
    	}
    	else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalState)){
    		throw new Exception("外部储存只可读!");
    	}
    	else{
    		throw new Exception("找不到可用的外部储存!");
    	}
    	return cacheFilePath;
    }
    
    /**
     * 取得json 缓存对像
     */
    private JSONObject getCache(){
    	try {
			File file = new File(getCacheFilePath());
			FileInputStream finst = new FileInputStream(file);
			InputStreamReader insr = new InputStreamReader(finst,"UTF-8");
			// The buffer is sized by available(), the remaining byte count of a local file, which
			// is at least the number of chars that UTF-8 decoding produces.
			char[] buffer = new char[finst.available()];
			insr.read(buffer);
			insr.close();
			finst.close();
			String jsontext = new String(buffer);
			JSONObject jsonObj;
			// An empty file, as just created, gives an empty object. Any read or parse failure is
			// logged and returns null.
			if(jsontext != null && !jsontext.equals(""))
				jsonObj = new JSONObject(jsontext);
			else 
				jsonObj = new JSONObject();
			return jsonObj;
		} catch (Exception e) {
			Log.i("QueryConfigView->",e.getMessage());
		}
    	return null;
    }
    
    /**
     * 缓存json 数据到外部文件
     * @param content
     */
    private void SaveCacheFile(String content){
    	try {
	    	// Replaces the whole file with content; failures are only logged, so the caller cannot
	    	// tell whether the write happened.
	    	File file = new File(getCacheFilePath());
			FileOutputStream fo = new FileOutputStream(file);
			OutputStreamWriter ow = new OutputStreamWriter(fo, "UTF-8");
			ow.write(content);
			ow.flush();
			ow.close();
			fo.close();
	    } catch (Exception e) {
	    	Log.i("QueryConfigView->",e.getMessage());
	    }
    }
    
    /**
     * 从缓存中取得数据,如果不存在返回null
     * @param valueName
     */
    private Object getCacheWithString(String valueName){
    	// Reads and parses the file on every call. Null covers storage errors, bad JSON and a
    	// missing key. Values come back as stored, so getServerUrl receives the fragment text.
    	JSONObject obj = getCache();
    	if(obj != null && obj.has(valueName)){
    		try{
    			return obj.get(valueName);
    		}catch(JSONException e){
    			Log.i("QueryConfigView->", "jsonError->"+e.getMessage());
    		}
    	}
    	return null;
    }
    
    /**
     * 设置json对像到缓存中
     * @param valueName
     * @param value
     */
    private void setCacheWithString(String valueName,Object value){
    	// Read-modify-write of the whole file, where a null value removes the key. If the file
    	// cannot be read, nothing is written and the existing content is kept.
    	JSONObject obj = getCache();
    	if(obj != null){
	    	try{
	    		if(value != null)
	    			obj.put(valueName, value);
	    		else
	    			obj.remove(valueName);
	    	}catch(JSONException e){
	    		Log.i("QueryConfigView->", "jsonError->"+e.getMessage());
	    		return;
	    	}
	    	SaveCacheFile(obj.toString());
    	}
    }

    // 读取URL下的文本信息
    private String getContent(String url) throws Exception{
        // Blocking HTTP GET with a 3 s connect timeout and a 5 s read timeout. The body is decoded
        // as UTF-8 line by line, and each line gets a trailing newline. A response without an
        // entity yields an empty string.
        StringBuilder sb = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpParams httpParams = client.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
        HttpConnectionParams.setSoTimeout(httpParams, 5000);
        HttpGet get = new HttpGet(url);
        HttpResponse response = client.execute(get);
        HttpEntity entity = response.getEntity();
        BufferedReader reader;
        String line;
        if (entity != null) {
            reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8192);
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            reader.close();
        }
        Log.d("sb",sb.toString());
        return sb.toString();

    }

}
