/*
 * Exercises the floating search window and the static helpers that MainActivity and
 * PopupWindowService each provide, running the same assertions against both. The helpers reach
 * views by fixed child positions: the frame at window index 0, a content group inside it holding
 * the title TextView and then the WebView, the button row at frame index 1 and the progress bar at
 * index 2. A layout reorder would therefore break them. WebView and WebChromeClient callbacks are
 * invoked by hand through Robolectric shadows, and the main looper is advanced to release delayed
 * work.
 */
package com.peldevex.CallingNumberSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Locale;
import java.util.function.BiFunction;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

	@After
	public void closeWindows() {
		Overlay.closeAll();
	}

	/**
	 * title, web and content are shared with CallReceiverTest; they all expect a non-null window
	 * from Overlay.find.
	 */
	static TextView title(ViewGroup window) {
		return (TextView) content(window).getChildAt(0);
	}

	static WebView web(ViewGroup window) {
		return (WebView) content(window).getChildAt(1);
	}

	/**
	 * The path is window, then child 0 (the frame), then child 0 (the content group).
	 */
	private static ViewGroup content(ViewGroup window) {
		return (ViewGroup) ((ViewGroup) window.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void preview() {
		// The preview button starts PreviewWindow. Building that activity from the started intent
		// opens the window for the default preview number 0333333333, shown as 033-333-3333
		// followed by the SearchText.
		sp.edit().putString("SearchText", "phone").putBoolean("StatusBarOn", true).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.preview_btn).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		ActivityController<PreviewWindow> preview = Robolectric.buildActivity(PreviewWindow.class, started).setup();

		ViewGroup window = Overlay.find();
		assertEquals("033-333-3333 phone", title(window).getText().toString());
		assertEquals("https://www.google.com/search?q=033-333-3333+phone", shadowOf(web(window)).getLastLoadedUrl());

		// Tearing down the preview activity closes its window. With StatusBarOn, a notification
		// titled for the preview remains.
		preview.pause().stop().destroy();
		assertNull(Overlay.find());
		Notification notice = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("CallingNumberSearch Preview ", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void previewThroughService() {
		// With useService on, PreviewWindow passes the number to PopupWindowService in the Number
		// extra instead of opening a window itself, and pausing the activity stops that service.
		sp.edit().putBoolean("useService", true).commit();
		Intent intent = new Intent(app, PreviewWindow.class).putExtra("Number", "0312345678");
		ActivityController<PreviewWindow> preview = Robolectric.buildActivity(PreviewWindow.class, intent).setup();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(PopupWindowService.class.getName(), service.getComponent().getClassName());
		assertEquals("0312345678", service.getStringExtra("Number"));
		assertNull(Overlay.find());
		preview.pause();
		assertEquals(PopupWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	private static void touch(View v, int action, int y) {
		// A single event at x 5 and the given y; only y matters to these assertions.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, y, 0));
	}

	private static WindowManager.LayoutParams params(ViewGroup window) {
		return (WindowManager.LayoutParams) window.getLayoutParams();
	}

	private static int drawn(View v) {
		// The resource id the background was inflated from, used to tell the pressed and released
		// button images apart.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void windowControls() {
		int display = app.getSystemService(WindowManager.class).getDefaultDisplay().getHeight();
		for (int copy = 0; copy < 2; copy++) {
			// The first pass opens the window through MainActivity.calling and the second through
			// PopupWindowService.calling, both with the last flag false.
			if (copy == 0) MainActivity.calling("0312345678", app, app, false);
			else PopupWindowService.calling("0312345678", app, app, false);
			ViewGroup window = Overlay.find();
			ViewGroup frame = (ViewGroup) window.getChildAt(0), buttons = (ViewGroup) frame.getChildAt(1);
			// Indices 0, 2 and 4 of the button row are back, resize drag and close.
			View back = buttons.getChildAt(0), drag = buttons.getChildAt(2), close = buttons.getChildAt(4);
			int height = params(window).height;

			// Dragging the title moves the window, within the display.
			TextView title = title(window);
			// Worked drag: going down at y 10 anchors the drag. A move to 5000 clamps y to display
			// - height, keeping the whole window on screen. A move to -500 clamps y to 0, and a
			// move to 110 lands at 100, keeping the 10 px offset from the touch-down point.
			touch(title, MotionEvent.ACTION_DOWN, 10);
			touch(title, MotionEvent.ACTION_MOVE, 5000);
			assertEquals(display - height, params(window).y);
			touch(title, MotionEvent.ACTION_MOVE, -500);
			assertEquals(0, params(window).y);
			touch(title, MotionEvent.ACTION_MOVE, 110);
			assertEquals(100, params(window).y);
			touch(title, MotionEvent.ACTION_UP, 110);

			// The drag button resizes it: at least 120 px, within the display, pressed picture while held.
			touch(drag, MotionEvent.ACTION_DOWN, 150);
			// The drag button shows its pressed image while held.
			assertEquals(R.drawable.drag_on, drawn(drag));
			// With the window top at 100, a move to 150 gives the 120 px floor, and a move to 5000
			// gives display - 100, the space left below the top.
			touch(drag, MotionEvent.ACTION_MOVE, 150);
			assertEquals(120, params(window).height);
			touch(drag, MotionEvent.ACTION_MOVE, 5000);
			assertEquals(display - 100, params(window).height);
			touch(drag, MotionEvent.ACTION_UP, 5000);
			assertEquals(R.drawable.drag, drawn(drag));

			// Page start, progress, back.
			WebView web = web(window);
			// Every page start stores its URL under BROWSING_URL, which the continue-browsing
			// notification in CallReceiverTest reads.
			shadowOf(web).getWebViewClient().onPageStarted(web, "https://example.org/next", null);
			assertEquals("https://example.org/next", sp.getString("BROWSING_URL", null));
			ProgressBar loading = (ProgressBar) frame.getChildAt(2);
			// The progress bar shows the percentage while below 100 and is gone at 100.
			shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
			assertEquals(40, loading.getProgress());
			assertEquals(View.VISIBLE, loading.getVisibility());
			shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
			assertEquals(View.GONE, loading.getVisibility());
			shadowOf(web).getWebViewClient().onPageFinished(web, "https://example.org/next");
			// The back button is rechecked at each page finish and is visible only when the
			// WebView can go back.
			assertEquals(View.INVISIBLE, back.getVisibility());
			shadowOf(web).setCanGoBack(true);
			shadowOf(web).getWebViewClient().onPageFinished(web, "https://example.org/next");
			assertEquals(View.VISIBLE, back.getVisibility());
			back.performClick();
			assertEquals(1, shadowOf(web).getGoBackInvocations());

			// A page that keeps failing is retried twice, each a second later, without blocking the UI thread.
			for (int tries = 0; tries < 4; tries++) {
				shadowOf(web).getWebViewClient().onPageStarted(web, "https://example.org/down", null);
				long start = System.nanoTime();
				shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", "https://example.org/down");
				// The error handler must return within half a second, so the retry has to be
				// scheduled rather than waited for on the UI thread.
				assertTrue(System.nanoTime() - start < 500_000_000L);
				// Advancing the looper by one second releases any pending retry.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			}
			// Four failures on the same URL produce only two reloads.
			assertEquals(2, shadowOf(web).getReloadInvocations());

			close.performClick();
			assertNull(Overlay.find());
		}
	}

	@Test
	public void numberFormatting() {
		// Both static formatters are wrapped in one functional type so the loop applies identical
		// cases to each.
		BiFunction<String, SharedPreferences, String>[] copies = new BiFunction[] {
				(BiFunction<String, SharedPreferences, String>) MainActivity::get_formatted_number,
				(BiFunction<String, SharedPreferences, String>) PopupWindowService::get_formatted_number};
		// The default locale is saved here and restored in finally, because Automatic reads it and
		// a changed default would leak into later tests in the same JVM.
		Locale locale = Locale.getDefault();
		try {
			for (BiFunction<String, SharedPreferences, String> format : copies) {
				// Japan groups 090 numbers 3-4-4 and 03 numbers 2-4-4; NANP groups ten digits
				// 3-3-4.
				sp.edit().putString("format_list", "Japan").commit();
				assertEquals("090-1234-5678", format.apply("09012345678", sp));
				assertEquals("050-1234-5678", format.apply("05012345678", sp));
				assertEquals("03-1234-5678", format.apply("0312345678", sp));
				sp.edit().putString("format_list", "NANP").commit();
				assertEquals("212-555-1234", format.apply("2125551234", sp));
				// Automatic follows the locale: 09012345678 becomes 090-123-45678 under US but
				// 090-1234-5678 under JAPAN.
				sp.edit().putString("format_list", "Automatic").commit();
				Locale.setDefault(Locale.US);
				assertEquals("090-123-45678", format.apply("09012345678", sp));
				assertEquals("212-555-1234", format.apply("2125551234", sp));
				Locale.setDefault(Locale.JAPAN);
				assertEquals("090-1234-5678", format.apply("09012345678", sp));
				assertEquals("03-1234-5678", format.apply("0312345678", sp));
			}
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void searchUrlPerEngine() {
		// Each row holds the engine preference value, then the MainActivity prefix (https), then
		// the PopupWindowService prefix (http, with Google on its Japan host).
		String[][] expected = {
				{"Google", "https://www.google.com/search?q=", "http://www.google.co.jp/search?q="},
				{"Bing", "https://www.bing.com/search?q=", "http://www.bing.com/search?q="},
				{"Yahoo!", "https://search.yahoo.com/search?p=", "http://search.yahoo.com/search?p="},
				{"Yahoo!Japan", "https://search.yahoo.co.jp/search?p=", "http://search.yahoo.co.jp/search?p="}};
		for (String[] engine : expected) {
			sp.edit().putString("engine_list", engine[0]).commit();
			// In the query, the space becomes + and the non-ASCII characters are percent-encoded.
			assertEquals(engine[1] + "03-1234+%E9%9B%BB%E8%A9%B1", MainActivity.get_se_url("03-1234 電話", sp));
			assertEquals(engine[2] + "03-1234+%E9%9B%BB%E8%A9%B1", PopupWindowService.get_se_url("03-1234 電話", sp));
		}
	}

	@Test
	public void mobilePrefix() {
		// Method references to both from_mobile versions, checked with the same numbers.
		Predicate<String>[] copies = new Predicate[] {
				(Predicate<String>) MainActivity::from_mobile, (Predicate<String>) PopupWindowService::from_mobile};
		for (Predicate<String> mobile : copies) {
			// Numbers starting 090, 080 and 070 count as mobile; 050, 03 and a number without its
			// leading 0 do not.
			assertTrue(mobile.test("09012345678") && mobile.test("08012345678") && mobile.test("07012345678"));
			assertFalse(mobile.test("05012345678") || mobile.test("0312345678") || mobile.test("9012345678"));
		}
	}
}
