/*
 * Tests the game screen and how the menu starts it. startGame clicks the load button, confirms the
 * info dialog and builds the EmuActivity requested with code 70. The helpers find a control by its
 * first key code and send single-pointer touches to the content view. The tests cover copying the
 * built-in ROM, presses through a button and the d-pad, the save, load and exit codes, the trial's
 * toasts and time limit, and what closing releases.
 */
package com.brarevik.genesisdroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivia.segashb.Main;
import com.calvivia.segashb.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

public class GameTest extends AppTest
{
	/** Start game and the info dialog's OK; the game screen that the menu asked for, or null. */
	static ActivityController<EmuActivity> startGame(Main main)
	{
		main.findViewById(R.id.buttonLoadRom).performClick();
		AlertDialog info = dialog();
		// The info dialog is recognised by its title.
		assertEquals("توضیحات", title(info));
		click(info, AlertDialog.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// Null when the menu started nothing, for example after the ROM copy failed.
		if (started == null)
			return null;
		assertEquals(70, started.requestCode);
		return Robolectric.buildActivity(EmuActivity.class, started.intent).setup();
	}

	static EmuActivity.Control control(EmuActivity emu, int code)
	{
		for (EmuActivity.Control control : emu.controls)
			if (control.codes[0] == code && !control.rect.isEmpty())
				return control;
		return null;
	}

	static void touch(EmuActivity emu, int action, float x, float y)
	{
		// Sent to the content view so GameView's onTouchEvent receives it as pointer 0.
		emu.getWindow().getDecorView().findViewById(android.R.id.content).dispatchTouchEvent(
				MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	static void tap(EmuActivity emu, int code)
	{
		EmuActivity.Control button = control(emu, code);
		touch(emu, MotionEvent.ACTION_DOWN, button.rect.centerX(), button.rect.centerY());
		touch(emu, MotionEvent.ACTION_UP, button.rect.centerX(), button.rect.centerY());
	}

	static float screenSize(EmuActivity emu)
	{
		// The default controls are sized from the longer side of the real screen: 7% for a button
		// and 20% for the d-pad.
		return Math.max(Preferences.getRealScreenWidth(emu, emu), Preferences.getRealScreenHeight(emu, emu));
	}

	@Test
	public void startGameCopiesAndLoadsTheRomThenOpensTheGameScreen() throws Exception
	{
		Main main = launch().get();
		assertNotNull(startGame(main));
		// The built-in raw resource is expected to be copied byte for byte into bintemp.
		File rom = new File(root, "bintemp/segashb.bin");
		try (InputStream raw = main.getResources().openRawResource(R.raw.mk3_))
		{
			assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(rom.toPath()));
		}
		assertEquals(rom.getPath(), Emulator.rom);
		assertNotNull(ShadowToast.getLatestToast());

		Emulator.rom = null;
		// Putting a directory where the copy goes makes the copy fail, so no game screen starts
		// and the menu stays open.
		assertTrue(rom.delete() && rom.mkdir());
		assertNull(startGame(main));
		assertNull(Emulator.rom);
		assertFalse(main.isFinishing());
	}

	@Test
	public void gameScreenPressesTheControlsInTheCore() throws Exception
	{
		Main main = launch().get();
		EmuActivity emu = startGame(main).get();
		EmuActivity.Control a = control(emu, 23);
		assertEquals(screenSize(emu) * 0.07f, a.rect.width(), 0.01f);
		assertNotNull(a.texture);
		touch(emu, MotionEvent.ACTION_DOWN, a.rect.centerX(), a.rect.centerY());
		assertTrue(Emulator.pressed.contains(23));
		touch(emu, MotionEvent.ACTION_UP, a.rect.centerX(), a.rect.centerY());
		assertTrue(Emulator.pressed.isEmpty());

		EmuActivity.Control pad = control(emu, 21);
		assertEquals(screenSize(emu) * 0.2f, pad.rect.width(), 0.01f);
		// Just inside the left edge, the offset along x outweighs y, so the pad presses codes[0],
		// 21.
		touch(emu, MotionEvent.ACTION_DOWN, pad.rect.left + 1, pad.rect.centerY());
		assertTrue(Emulator.pressed.contains(21));
		// Moving near the top centre switches to codes[1], 19. Key 21 is released, so only 19
		// stays pressed.
		touch(emu, MotionEvent.ACTION_MOVE, pad.rect.centerX(), pad.rect.top + 1);
		assertEquals(java.util.Set.of(19), Emulator.pressed);
		touch(emu, MotionEvent.ACTION_UP, pad.rect.centerX(), pad.rect.top + 1);

		// Lets the stepper run for a while so Emulator.frames moves past the point that is saved
		// next.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		long saved = Emulator.frames;
		// 125 is EmuActivity.SAVE_CODE and 124 is LOAD_CODE, so loading brings frames back to the
		// saved count.
		tap(emu, 125);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(Emulator.frames > saved);
		tap(emu, 124);
		assertEquals(saved, Emulator.frames);

		// 104 is EXIT_CODE. After the result returns to the menu, no further toast appears within
		// 30 seconds.
		tap(emu, 104);
		assertTrue(emu.isFinishing());
		shadowOf(main).receiveResult(emu.getIntent(), shadowOf(emu).getResultCode(), null);
		int toasts = ShadowToast.shownToastCount();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void trialShowsItsToastsThenEndsTheGame() throws Exception
	{
		Main main = launch().get();
		startGame(main);
		Toast first = ShadowToast.getLatestToast();
		TextView text = first.getView().findViewById(R.id.texttoast1);
		assertEquals("fonts/y.ttf", shadowOf(text.getTypeface()).getFontDescription().getFamilyName());
		// Six seconds later a second toast with different text has appeared, and the load button
		// is still enabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(2, ShadowToast.shownToastCount());
		TextView second = ShadowToast.getLatestToast().getView().findViewById(R.id.texttoast1);
		assertNotEquals(text.getText(), second.getText());
		assertTrue(main.findViewById(R.id.buttonLoadRom).isEnabled());
		// After 90 seconds in all, the trial ends and the load button is disabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(84));
		assertFalse(main.findViewById(R.id.buttonLoadRom).isEnabled());
	}

	@Test
	public void closingReleasesTheSoundDestroysTheCoreAndSavesTheAutoState() throws Exception
	{
		ActivityController<Main> controller = launch();
		startGame(controller.get());
		// Lets the stepper run so AudioPlayer creates its track.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNotNull(AudioPlayer.track);
		// A leftover file in temp checks that closing the menu empties that folder.
		assertTrue(new File(root, "temp/unpacked.smd").createNewFile());
		controller.pause().stop().destroy();
		assertNull(AudioPlayer.track);
		assertFalse(Emulator.running);
		assertTrue(new File(root, "states/segashb.bin.st" + Preferences.AUTO_SLOT).exists());
		assertEquals(0, new File(root, "temp").list().length);
	}
}
