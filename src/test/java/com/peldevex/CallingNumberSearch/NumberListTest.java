/*
 * Checks the NumberList screen, which lists the call history stored in the DateNumber preference.
 * The history is filled either by real ringing broadcasts through CallReceiverTest.phone or by
 * writing the stored string directly. Rows come from the ListView adapter and clicks go through
 * its listeners. The AlertDialog raised by a long press is answered through Robolectric's shadow,
 * with the main looper idled so the list and the preference are updated before the assertions.
 */
package com.peldevex.CallingNumberSearch;

import static android.telephony.TelephonyManager.EXTRA_STATE_IDLE;
import static android.telephony.TelephonyManager.EXTRA_STATE_RINGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NumberListTest {
	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@After
	public void closeWindows() {
		Overlay.closeAll();
	}

	/**
	 * setup() runs the activity through create, start and resume, so the list is already filled.
	 */
	private NumberList start() {
		return Robolectric.buildActivity(NumberList.class).setup().get();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a fresh row view from the adapter, independent of what is laid out on screen.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void numberHistoryList() {
		sp.edit().putString("SearchText", "phone").commit();
		// Two ringing calls, with idle between them, give two entries, and the newest is at
		// position 0.
		CallReceiverTest.phone(EXTRA_STATE_RINGING, "0312345678");
		CallReceiverTest.phone(EXTRA_STATE_IDLE, null);
		CallReceiverTest.phone(EXTRA_STATE_RINGING, "0399990000");
		NumberList numbers = start();
		ListView list = numbers.findViewById(R.id.num_listview);
		assertEquals(2, list.getAdapter().getCount());
		// What a user sees: once the window is laid out, both entries are on screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.getHeight() > 0);
		assertEquals(2, list.getChildCount());
		assertEquals(View.GONE, numbers.findViewById(R.id.num_no_list).getVisibility());
		View newest = row(list, 0);
		assertEquals("039-999-0000", text(newest, R.id.nl_num));
		assertTrue(text(newest, R.id.nl_date).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		// Tapping a row opens a VIEW intent that searches for the number plus the SearchText.
		list.performItemClick(newest, 0, 0);
		Intent search = shadowOf(numbers).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, search.getAction());
		assertEquals("https://www.google.com/search?q=039-999-0000+phone", search.getDataString());

		// A long press asks; OK deletes the entry and rewrites the history.
		list.getOnItemLongClickListener().onItemLongClick(list, newest, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("031-234-5678", text(row(list, 0), R.id.nl_num));
		// After the deletion, the stored string holds only the remaining entry in date:::number
		// form, ending with a comma.
		assertTrue(sp.getString("DateNumber", "").matches("[^,]+:::031-234-5678,"));

		numbers.findViewById(R.id.setting_btn).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(numbers).getNextStartedActivity().getComponent().getClassName());
		// The ad area holds an AdView that stays INVISIBLE, since its load reports that no ad is
		// available.
		View ad = ((ViewGroup) numbers.findViewById(R.id.nl_ad_area)).getChildAt(0);
		assertTrue(ad instanceof AdView);
		assertEquals(View.INVISIBLE, ad.getVisibility());
	}

	@Test
	public void cancelKeepsTheEntry() {
		String stored = "2026/01/02 10:00:00:::031-234-5678,";
		sp.edit().putString("DateNumber", stored).commit();
		ListView list = start().findViewById(R.id.num_listview);
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation message shows the date and the number on two lines, split at the :::
		// separator.
		assertEquals("2026/01/02 10:00:00\n031-234-5678", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		// Cancel leaves the stored string exactly as it was.
		assertEquals(stored, sp.getString("DateNumber", ""));
	}

	@Test
	public void noNumbers() {
		NumberList numbers = start();
		// With no history, the empty-list notice is visible and the adapter holds nothing.
		assertEquals(View.VISIBLE, numbers.findViewById(R.id.num_no_list).getVisibility());
		assertEquals(0, ((ListView) numbers.findViewById(R.id.num_listview)).getAdapter().getCount());
	}
}
