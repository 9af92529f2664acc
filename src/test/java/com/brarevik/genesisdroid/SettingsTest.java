/*
 * Drives the settings screen through Robolectric. open() clicks a dialog preference and returns
 * its dialog, and slide() uses it to set the seek bar, read the value shown and press a button.
 * One test travels from the main menu to settings and back into a game, and the other checks
 * clamping and cancel.
 */
package com.brarevik.genesisdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvivia.segashb.Main;
import com.calvivia.segashb.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class SettingsTest extends AppTest
{
	/** Clicks the setting in the list and answers the dialog that it opens. */
	static AlertDialog open(SettingsActivity settings, String key)
	{
		DialogPreference preference = (DialogPreference) settings.findPreference(key);
		// The preference's order is used as its list position, so this clicks the right row only
		// while the two agree.
		settings.getListView().performItemClick(null, preference.getOrder(), 0);
		// Runs the looper's pending work, so the dialog is shown before getDialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) preference.getDialog();
	}

	/**
	 * Returns the value the dialog displays after the slider is set, so a test sees any clamping
	 * before the button is pressed.
	 */
	static int slide(SettingsActivity settings, String key, int progress, int button)
	{
		AlertDialog dialog = open(settings, key);
		((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(progress);
		int shown = Integer.parseInt(((TextView) dialog.findViewById(R.id.current_value)).getText().toString());
		click(dialog, button);
		return shown;
	}

	@Test
	public void settingsChangeTheControlsAndTheSound() throws Exception
	{
		Main main = launch().get();
		main.findViewById(R.id.buttonSettings).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// Settings must be started for a result with request code 2.
		assertEquals(2, started.requestCode);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
		slide(settings, "bntsiz", 80, AlertDialog.BUTTON_POSITIVE);
		AlertDialog sound = open(settings, "soundCompat");
		sound.getListView().performItemClick(null, 2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		settings.onBackPressed();
		// Hands the result of settings back to main, as the platform would when settings finishes.
		shadowOf(main).receiveResult(started.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		assertFalse(main.isFinishing());
		assertEquals(4, AudioPlayer.compat);
		EmuActivity emu = GameTest.startGame(main).get();
		// The expected width of control 23 scales screenSize by 0.07 and 100/50, within 0.01.
		assertEquals(GameTest.screenSize(emu) * 0.07f * 100 / 50, GameTest.control(emu, 23).rect.width(), 0.01f);
	}

	@Test
	public void sliderKeepsToItsRangeAndCancelKeepsTheOldValue() throws Exception
	{
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		// Clamping per these checks: 1000 shows 100 and -5 shows 20, and the negative button
		// leaves the stored 100.
		assertEquals(100, slide(settings, "bntsiz", 1000, AlertDialog.BUTTON_POSITIVE));
		assertEquals(100, PreferenceManager.getDefaultSharedPreferences(settings).getInt("bntsiz", 0));
		assertEquals(20, slide(settings, "bntsiz", -5, AlertDialog.BUTTON_NEGATIVE));
		assertEquals(100, PreferenceManager.getDefaultSharedPreferences(settings).getInt("bntsiz", 0));
		assertEquals(20, slide(settings, "bntsiz", -5, AlertDialog.BUTTON_POSITIVE));
		assertEquals(20, PreferenceManager.getDefaultSharedPreferences(settings).getInt("bntsiz", 0));
	}
}
