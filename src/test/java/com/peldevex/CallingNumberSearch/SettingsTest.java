/*
 * Checks MainActivity as a preference screen: default checkbox and list values, summaries, the
 * first-start CDMA notice, the location dialog with its two SeekBars, and the options menu. The
 * location dialog is opened the way a tap opens it, by clicking its row in the preference list. It
 * is answered through its AlertDialog buttons, followed by idling the main looper so that
 * preference writes and summary updates have run before the assertions.
 */
package com.peldevex.CallingNumberSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void settingsScreen() {
		MainActivity main = start();
		// What a user sees: once the window is laid out, the settings rows are on screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getListView().getHeight() > 0);
		assertTrue(main.getListView().getChildCount() > 0);
		// The checkboxes that start checked and those that start unchecked on a fresh install.
		String[] on = {"SystemOn", "AddressBookOff", "DragOn", "MissedCallStatusOn"};
		String[] off = {"useService", "HistoryOff", "MobileOff", "StatusBarOn", "ContinueStatusOn"};
		for (String key : on) assertTrue(key, ((CheckBoxPreference) main.findPreference(key)).isChecked());
		for (String key : off) assertFalse(key, ((CheckBoxPreference) main.findPreference(key)).isChecked());
		assertNotNull(main.findPreference("SearchText"));
		ListPreference engine = (ListPreference) main.findPreference("engine_list");
		assertEquals("Google", engine.getSummary());
		assertEquals("Automatic", main.findPreference("format_list").getSummary());
		assertEquals("0333333333", ((EditTextPreference) main.findPreference("PreviewNumber")).getText());
		// The summary is built from the default position 0 and height 50.
		assertEquals("Position: 0%　Height: 50%", main.findPreference("location_bar").getSummary());
		// Calling the change listener directly updates the summary as a user's choice would.
		engine.getOnPreferenceChangeListener().onPreferenceChange(engine, "Bing");
		assertEquals("Bing", engine.getSummary());

		// The CDMA notice on the first start; OK keeps it from showing again.
		AlertDialog cdma = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.alert_cdma), shadowOf(cdma).getMessage().toString());
		close(DialogInterface.BUTTON_POSITIVE);
		// OK sets CdmaDialogShow to false, so a second start shows no new dialog.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("CdmaDialogShow", true));
		int shown = ShadowDialog.getShownDialogs().size();
		start();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		View ad = ((ViewGroup) main.findViewById(R.id.ad_area)).getChildAt(0);
		assertTrue(ad instanceof AdView);
		assertEquals(View.INVISIBLE, ad.getVisibility());
	}

	/** Opens the location entry's dialog as a tap on it does, and returns its two bars. */
	private List<SeekBar> openLocationDialog(MainActivity main) {
		// Clicks the list position whose adapter item is the location preference, matching the
		// preference object by identity.
		ListAdapter rows = main.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) == main.findPreference("location_bar")) main.getListView().performItemClick(null, i, i);
		}
		// The bars come back in layout order: position first, height second.
		return Overlay.all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SeekBar.class);
	}

	private void close(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void windowPositionAndSize() {
		MainActivity main = start();
		SeekBar position = openLocationDialog(main).get(0);
		// The bar snaps to a multiple of 5, so 43 rounds to 45.
		position.setProgress(43);
		assertEquals(45, position.getProgress());
		close(DialogInterface.BUTTON_POSITIVE);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
		// OK stores the new position and the untouched height, and the summary shows both values.
		assertEquals(45, sp.getInt("WindowLocationY", -1));
		assertEquals(50, sp.getInt("WindowHeight", -1));
		assertEquals("Position: 45%　Height: 50%", main.findPreference("location_bar").getSummary());
	}

	@Test
	public void locationBarsSnapAndStayInBounds() {
		MainActivity main = start();
		List<SeekBar> bars = openLocationDialog(main);
		SeekBar position = bars.get(0), height = bars.get(1);
		// Worked limits: with position 45, a height of 72 is cut to 55 so the two sum to 100. A
		// height of 3 is raised to 10, and a position of 100 is cut to 90.
		position.setProgress(43);
		height.setProgress(72);
		assertEquals("the two within 100", 55, height.getProgress());
		height.setProgress(3);
		assertEquals("height at least 10", 10, height.getProgress());
		position.setProgress(100);
		assertEquals("position at most 90", 90, position.getProgress());
		// The label above the bar updates as the bar moves.
		assertEquals("Position: 90%", ((TextView) ((ViewGroup) position.getParent()).getChildAt(0)).getText());

		close(DialogInterface.BUTTON_NEGATIVE);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
		// Cancel writes neither key.
		assertFalse("Cancel keeps the stored values", sp.contains("WindowLocationY") || sp.contains("WindowHeight"));
	}

	@Test
	public void menu() {
		MainActivity main = start();
		// The help item starts HelpActivity, whose first TextView shows help_text; the other-apps
		// item opens a market search for the publisher.
		shadowOf(main).clickMenuItem(main.MENU_ID_HELP);
		Intent about = shadowOf(main).getNextStartedActivity();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, about).setup().get();
		TextView text = Overlay.all(help.getWindow().getDecorView(), TextView.class).get(0);
		assertEquals(main.getString(R.string.help_text), text.getText().toString());

		shadowOf(main).clickMenuItem(main.MENU_OTHER_APPS);
		assertEquals("market://search?q=pub:peldevex", shadowOf(main).getNextStartedActivity().getDataString());
	}
}
