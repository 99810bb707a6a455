/*
 * Drives the app's phone-state handling under Robolectric by broadcasting ringing, off-hook and
 * idle intents. After each broadcast it checks the floating window found through Overlay, the
 * default shared preferences and any posted notifications. Each test writes preference keys before
 * the first broadcast, because those keys decide whether a window opens, whether it goes through
 * PopupWindowService, and what is recorded or notified. closeWindows runs after every test so that
 * a window left open never shows up in the next test's Overlay.find().
 */
package com.peldevex.CallingNumberSearch;

import static android.telephony.TelephonyManager.EXTRA_STATE_IDLE;
import static android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.EXTRA_STATE_RINGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
	private final NotificationManager notices = app.getSystemService(NotificationManager.class);

	/**
	 * Runs after each test, pass or fail, and closes windows through both MainActivity and
	 * PopupWindowService, so every test starts with Overlay.find() returning null.
	 */
	@After
	public void closeWindows() {
		Overlay.closeAll();
	}

	/**
	 * Static so that NumberListTest can reuse it. It puts the state and number (null for states
	 * that carry none) into one phone-state broadcast, then idles the main looper so the receiver
	 * has run before the caller asserts.
	 */
	static void phone(String state, String number) {
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
		RuntimeEnvironment.getApplication().sendBroadcast(intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Registers Overlay.PhoneProvider under the authority and inserts one row with the number in
	 * the given column. The call log gets its Calls URI; any other authority gets the contacts
	 * Data URI. This lets a contacts or history filter match the number.
	 */
	private void holdNumber(String authority, String column, String number) {
		Robolectric.setupContentProvider(Overlay.PhoneProvider.class, authority);
		ContentValues row = new ContentValues();
		row.put(column, number);
		app.getContentResolver().insert(authority.equals(CallLog.AUTHORITY) ? CallLog.Calls.CONTENT_URI : ContactsContract.Data.CONTENT_URI, row);
	}

	/**
	 * Throws a NullPointerException when no window is open, because web() walks the children of a
	 * null window.
	 */
	private static String loadedUrl() {
		return shadowOf(FloatingWindowTest.web(Overlay.find())).getLastLoadedUrl();
	}

	@Test
	public void incomingCallWindow() {
		// Ten digits under the default format settings are grouped 3-3-4; the trailing + separates
		// the number from the search text, which is empty here.
		phone(EXTRA_STATE_RINGING, "0312345678");
		assertEquals("https://www.google.com/search?q=031-234-5678+", loadedUrl());
		// Answering the call closes the window.
		phone(EXTRA_STATE_OFFHOOK, null);
		assertNull(Overlay.find());
	}

	@Test
	public void incomingCallThroughService() {
		// With useService on, ringing only queues a start of PopupWindowService; the window
		// appears once the service handles its start command.
		sp.edit().putBoolean("useService", true).commit();
		// A sticky restart brings no intent: no window, no crash.
		Robolectric.buildService(PopupWindowService.class).create().get().onStartCommand(null, 0, 1);
		assertNull(Overlay.find());
		phone(EXTRA_STATE_RINGING, "0312345678");
		assertNull(Overlay.find());
		// Builds the service from the intent the receiver started, so it carries the incoming
		// number.
		Robolectric.buildService(PopupWindowService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// The service path builds its URL on the http Google Japan host, unlike the direct path in
		// incomingCallWindow.
		assertEquals("http://www.google.co.jp/search?q=031-234-5678+", loadedUrl());
		phone(EXTRA_STATE_IDLE, null);
		// Going idle stops the service the receiver started.
		assertEquals(PopupWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void noWindowWhenOffOrFiltered() {
		// SystemOn off suppresses the window entirely.
		sp.edit().putBoolean("SystemOn", false).commit();
		phone(EXTRA_STATE_RINGING, "0311112222");
		assertNull("SystemOn off", Overlay.find());
		sp.edit().putBoolean("SystemOn", true).commit();
		// A two-character number opens nothing and is not written to the history.
		phone(EXTRA_STATE_RINGING, "12");
		assertNull("two characters", Overlay.find());
		assertEquals("", sp.getString("DateNumber", ""));

		// Each number is stopped by its own filter alone, in both window copies.
		holdNumber(ContactsContract.AUTHORITY, ContactsContract.CommonDataKinds.Phone.NUMBER, "03-1234-5678");
		// The call-log number and the 090 mobile number need HistoryOff and MobileOff on; the
		// contacts number is filtered with the default settings.
		holdNumber(CallLog.AUTHORITY, CallLog.Calls.NUMBER, "03-9999-0000");
		sp.edit().putBoolean("HistoryOff", true).putBoolean("MobileOff", true).commit();
		for (String number : new String[] {"0312345678", "0399990000", "09012345678"}) {
			phone(EXTRA_STATE_RINGING, number);
			// Each number is also passed straight to PopupWindowService.calling with the last flag
			// true, so both paths are held to the same filters.
			PopupWindowService.calling(number, app, app, true);
			assertNull(number, Overlay.find());
		}
		// An unfiltered number opens a window by broadcast. close_window returns true here because
		// a window was open, and afterwards the service path opens its own.
		phone(EXTRA_STATE_RINGING, "0311112222");
		assertTrue(MainActivity.close_window());
		PopupWindowService.calling("0311112222", app, app, true);
		assertNotNull(Overlay.find());
	}

	@Test
	public void noNetwork() {
		// A null active network makes the app treat the network as unavailable.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		phone(EXTRA_STATE_RINGING, "0312345678");
		Intent service = new Intent(app, PopupWindowService.class).putExtra("Number", "0312345678");
		Robolectric.buildService(PopupWindowService.class, service).create().startCommand(0, 1);
		// The broadcast and the service start together show two toasts, the latest being the
		// network message, and no window opens.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("CallingNumberSearch\nNetwork is not available!!", ShadowToast.getTextOfLatestToast());
		assertNull(Overlay.find());
	}

	@Test
	public void callHistoryRecording() {
		StringBuilder stored = new StringBuilder();
		// Twenty stored entries, old1 first and old20 last, in the comma-joined date:::number
		// form.
		for (int i = 1; i <= 20; i++) stored.append("2026/01/01 00:00:00:::old").append(i).append(',');
		sp.edit().putString("DateNumber", stored.toString()).commit();
		phone(EXTRA_STATE_RINGING, "0312345678");
		// Worked case: 20 stored entries plus the new call makes 21, so the tail old20 is dropped,
		// the new entry goes first and old19 ends up last. The count stays at 20.
		String[] entries = sp.getString("DateNumber", "").split(",");
		assertEquals(20, entries.length);
		assertTrue(entries[0], entries[0].matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d:::031-234-5678"));
		assertEquals("2026/01/01 00:00:00:::old19", entries[19]);
	}

	@Test
	public void historySkipsNumbersInTheContacts() {
		// A number present in the contacts is not recorded, while an unknown number is appended
		// with its formatted digits after the ::: separator.
		holdNumber(ContactsContract.AUTHORITY, ContactsContract.CommonDataKinds.Phone.NUMBER, "03-1234-5678");
		phone(EXTRA_STATE_RINGING, "0312345678");
		assertEquals("", sp.getString("DateNumber", ""));
		phone(EXTRA_STATE_RINGING, "0399990000");
		assertTrue(sp.getString("DateNumber", "").endsWith(":::039-999-0000,,"));
	}

	@Test
	public void missedCallNotification() {
		// With StatusBarOn, a ringing call that goes idle unanswered posts a notification with id
		// R.string.app_name.
		sp.edit().putBoolean("StatusBarOn", true).commit();
		phone(EXTRA_STATE_RINGING, "0312345678");
		phone(EXTRA_STATE_IDLE, null);
		Notification notice = shadowOf(notices).getNotification(R.string.app_name);
		// The notification text is the notice string, the formatted number and the search URL
		// without the trailing +; tapping it opens that same URL.
		String url = "https://www.google.com/search?q=031-234-5678";
		assertEquals(app.getString(R.string.notification_text) + "\n031-234-5678\n" + url,
				notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(url, shadowOf(notice.contentIntent).getSavedIntent().getDataString());
		// No NUMBER key is left in the preferences once the notification is posted.
		assertFalse(sp.contains("NUMBER"));
	}

	@Test
	public void answeredCallsAndContinuedBrowsing() {
		sp.edit().putBoolean("StatusBarOn", true).commit();
		phone(EXTRA_STATE_RINGING, "0312345678");
		// Off-hook before idle marks the call as answered, so no notification is posted even with
		// StatusBarOn.
		phone(EXTRA_STATE_OFFHOOK, null);
		phone(EXTRA_STATE_IDLE, null);
		assertNull("answered", shadowOf(notices).getNotification(R.string.app_name));

		// ContinueStatusOn makes an answered call notify with the page the window was browsing.
		// That page is the one recorded under BROWSING_URL by onPageStarted, and the key is
		// removed afterwards.
		sp.edit().putBoolean("ContinueStatusOn", true).putBoolean("MissedCallStatusOn", false).commit();
		phone(EXTRA_STATE_RINGING, "0312345678");
		WebView web = FloatingWindowTest.web(Overlay.find());
		shadowOf(web).getWebViewClient().onPageStarted(web, "https://example.org/next", null);
		phone(EXTRA_STATE_OFFHOOK, null);
		phone(EXTRA_STATE_IDLE, null);
		Notification notice = shadowOf(notices).getNotification(R.string.app_name);
		assertEquals("https://example.org/next", shadowOf(notice.contentIntent).getSavedIntent().getDataString());
		assertFalse(sp.contains("BROWSING_URL"));
	}
}
