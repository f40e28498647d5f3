/*
 * Robolectric tests of the QueryConfigView plugin through the page side of the Cordova bridge.
 * Each test starts MainActivity, opens a Start.Page and clears the recorded javascript: calls.
 * Replies are checked in Cordova's encoded message form: "S01" is a plain success, "F09" an error,
 * and a payload prefixed with "s" is a string.
 */
package com.dravonex.plugin.queryconfigview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.WindowManager;

import com.dravonex.MobileDoctorCH.MainActivity;
import com.dravonex.Pages;
import com.dravonex.Start;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QueryConfigViewTest {
	private MainActivity activity;
	private Start.Page page;

	@Before
	public void start() throws Exception {
		activity = Start.launch();
		page = new Start.Page();
		// Clearing here means each test sees only the calls it causes itself, not those from
		// start-up.
		Start.RecordingWebView.scripts.clear();
	}

	@Test
	public void serverUrlsGoToPreferencesAndCacheFileWhichWins() throws Exception {
		String urls = "{\"serverurl\":\"http://127.0.0.1:8080/\",\"pushurl\":\"http://127.0.0.1:10013/\"}";
		assertTrue(Pages.call(page, "setServerUrl", urls).contains(" S01 "));
		String stored = "\"serverurl\":\"http:\\/\\/127.0.0.1:8080\\/\"";
		Context prefs = activity;
		assertEquals(stored, prefs.getSharedPreferences("filecontext", 0).getString("ServerUrl", ""));
		// The same value is also written to CacheSetting.json, in a public external directory
		// named after the package.
		File cache = new File(Environment.getExternalStoragePublicDirectory("kyee.ydyl.cache.files"),
				activity.getPackageName() + "/CacheSetting.json");
		assertEquals(stored, new JSONObject(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8)).getString("ServerUrl"));

		// After the preference is overwritten, getServerUrl still answers with the cached file's
		// value.
		prefs.getSharedPreferences("filecontext", 0).edit().putString("ServerUrl", "\"serverurl\":\"other\"").commit();
		assertTrue(Pages.call(page, "getServerUrl").contains(" s{" + stored + ",\"pushurl\":\"http:\\/\\/127.0.0.1:10013\\/\","));

		// Without pushurl the call fails: F09 marks an error, QueryConfigView3 is the third call's
		// callback id, and "no" is the payload.
		assertTrue(Pages.call(page, "setServerUrl", "{\"serverurl\":\"http://127.0.0.1:8080/\"}").endsWith(" F09 QueryConfigView3 sno"));
	}

	@Test
	public void receivedNotificationIsShownAndItsTapReachesThePage() throws Exception {
		// The flags are passed as strings; vibratorFlag "true" must start the vibrator.
		Pages.call(page, "receivedNotification", "{\"newsMsg\":\"hello\",\"vibratorFlag\":\"true\",\"soundFlag\":\"false\"}");
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// newsMsg becomes the notification text.
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("hello", notification.extras.getString(Notification.EXTRA_TEXT));
		assertTrue(shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		// Sending the content intent acts as a tap; once the looper has run, the page must have
		// received onNotification().
		notification.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Start.RecordingWebView.scripts.contains("javascript:DravoNex.GeneralFunction.onNotification();"));
	}

	@Test
	public void permissionsAreCheckedRequestedAndReportedToThePage() throws Exception {
		// VIBRATE is granted and READ_PHONE_STATE denied, so checking both with c1 must answer
		// "false".
		String both = "{\"permissions\":[\"" + Manifest.permission.VIBRATE + "\",\"" + Manifest.permission.READ_PHONE_STATE + "\"],\"requestCode\":7}";
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.VIBRATE);
		shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		assertTrue(Pages.call(page, "c1", both).endsWith(" sfalse"));
		// An empty permission list gets an error text instead of a verdict.
		assertTrue(Pages.call(page, "c1", "{\"permissions\":[],\"requestCode\":7}").endsWith(" s请传入您要检查的权限"));

		assertTrue(Pages.call(page, "requestPermission", both).contains(" S01 "));
		// The requested array keeps the page's order, so READ_PHONE_STATE is second.
		String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.READ_PHONE_STATE, asked[1]);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		assertTrue(Pages.call(page, "c1", both).endsWith(" strue"));
		// A grant result of 0 is PERMISSION_GRANTED; the page then gets the requestCode, the
		// overall verdict and the result bean as JSON in one onRequestPermissionsResult call.
		activity.onRequestPermissionsResult(7, asked, new int[] { 0, 0 });
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:DravoNex.GeneralFunction.onRequestPermissionsResult(7,true,'{\"requestCode\":7,\"permissions\":[\""
				+ asked[0] + "\",\"" + asked[1] + "\"],\"allGrant\":true}');", Start.RecordingWebView.scripts.get(0));
	}

	@Test
	public void barcodesDecodeBackToTheirText() throws Exception {
		String answer = Pages.call(page, "createBarcodeBase64", "12345");
		// The Base64 payload follows the last " s"; decoding it and reading the barcode must give
		// back the input text.
		byte[] png = Base64.decode(answer.substring(answer.lastIndexOf(" s") + 2), Base64.DEFAULT);
		assertEquals("12345", decode(png));

		// The file variant answers with the path of the PNG it wrote.
		answer = Pages.call(page, "createBarcodeImageFile", "67890");
		File file = new File(answer.substring(answer.lastIndexOf(" s") + 2));
		assertEquals("67890", decode(Files.readAllBytes(file.toPath())));
	}

	/**
	 * Reads the PNG on the JVM with ImageIO and decodes it with ZXing, without using Android's
	 * Bitmap.
	 */
	private static String decode(byte[] png) throws Exception {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
		int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
		RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	@Test
	public void deviceFacts() throws Exception {
		// The MAC must be either empty or six colon-separated upper-case hex pairs, the two forms
		// UpdateConfig.getMacAddress returns.
		assertTrue(Pages.call(page, "getMacAddress").matches("(?s).* s(([0-9A-F]{2}:){5}[0-9A-F]{2})?"));
		// The channel id comes from the manifest meta-data, which here is "official".
		assertTrue(Pages.call(page, "getChannelId").endsWith(" sofficial"));
		// The status bar size comes back as a decimal number.
		assertTrue(Pages.call(page, "GetStatusBarSize").matches("(?s).* s\\d+\\.\\d+"));
	}

	/**
	 * A test provider whose query always returns one row: a=1, b=2, c=3.
	 */
	public static class Provider extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "a", "b", "c" });
			cursor.addRow(new Object[] { "1", "2", "3" });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void contentResolverColumnsAsJson() throws Exception {
		Robolectric.buildContentProvider(Provider.class).create("test.provider");
		// The argument has the form "uri|columns", and the named columns of the row come back as a
		// JSON object; without "|", the answer is an error text.
		assertTrue(Pages.call(page, "getContentResolver", "content://test.provider/rows|a,b").endsWith(" s{\"a\":\"1\",\"b\":\"2\"}"));
		assertTrue(Pages.call(page, "getContentResolver", "content://test.provider/rows").endsWith(" s参数错误"));
	}

	@Test
	public void hasReadyLeavesFullScreenAndUnknownNamesAreEchoed() throws Exception {
		// Full screen is set first, so that hasReady has something to clear.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Pages.call(page, "hasReady");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// An unknown name is echoed back as "get->" followed by the name.
		assertTrue(Pages.call(page, "whatever").endsWith(" sget->whatever"));
	}
}
