/*
 * Tests the path from the menu through FileChooser and back into the core. choose drives both
 * activities. The tests check that a plain ROM or the ROM inside a zip becomes Emulator.rom, and
 * that a result without a filename is refused.
 */
package com.brarevik.genesisdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.calvivia.segashb.Main;
import com.calvivia.segashb.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ChooserTest extends AppTest
{
	/** Opens the chooser from the menu, clicks each name in turn, and hands its answer back to the menu. */
	static void choose(Main main, String... names) throws Exception
	{
		main.spawnFileChooser();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// Request code 1 is the one the menu uses for the chooser.
		assertEquals(1, started.requestCode);
		FileChooser chooser = Robolectric.buildActivity(FileChooser.class, started.intent).setup().get();
		ListView list = chooser.findViewById(R.id.fileChooserView);
		for (String name : names)
		{
			// Each click can relist the folder, so the rows are laid out again before each name is
			// looked up.
			shadowOf(list).populateItems();
			int position = shadowOf(list).findIndexOfItemContainingText(name);
			list.performItemClick(list.getChildAt(position), position, 0);
		}
		// Passes the chooser's result code and intent to the menu's onActivityResult.
		shadowOf(main).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	@Test
	public void chosenRomLoadsWithItsAutoStateAndOpensTheGameScreen() throws Exception
	{
		Main main = launch().get();
		File folder = new File(Preferences.getRomDir(main), "games");
		folder.mkdir();
		Files.write(new File(folder, "sonic.bin").toPath(), new byte[512]);
		// notes.txt has no ROM extension, so the chooser leaves it out.
		Files.write(new File(folder, "notes.txt").toPath(), new byte[1]);
		// The test expects that loading this auto-slot state sets Emulator.frames to 42.
		Files.write(new File(root, "states/sonic.bin.st" + Preferences.AUTO_SLOT).toPath(), "42".getBytes());
		choose(main, "games/", "sonic.bin");
		assertEquals(new File(folder, "sonic.bin").getPath(), Emulator.rom);
		assertEquals(42, Emulator.frames);
		ShadowActivity.IntentForResult game = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(EmuActivity.class.getName(), game.intent.getComponent().getClassName());
		// Request code 70 is the one the menu uses for the game screen.
		assertEquals(70, game.requestCode);
	}

	@Test
	public void chosenZipIsUnpackedIntoTemp() throws Exception
	{
		Main main = launch().get();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "pack.zip"))))
		{
			// readme.txt is skipped because it is not a ROM, and the roms/ folder is dropped when
			// unpacking.
			zip.putNextEntry(new ZipEntry("readme.txt"));
			zip.putNextEntry(new ZipEntry("roms/streets.smd"));
			zip.write(new byte[256]);
		}
		choose(main, "pack.zip");
		File unpacked = new File(root, "temp/streets.smd");
		assertEquals(unpacked.getPath(), Emulator.rom);
		assertEquals(256, unpacked.length());
	}

	@Test
	public void resultWithoutFilenameSaysNoRomSelected() throws Exception
	{
		Main main = launch().get();
		// RESULT_OK without a Filename extra shows a toast, leaves no ROM loaded and keeps the
		// menu open.
		shadowOf(main).callOnActivityResult(1, Activity.RESULT_OK, new Intent());
		assertEquals("No rom selected!", ShadowToast.getTextOfLatestToast());
		assertNull(Emulator.rom);
		assertFalse(main.isFinishing());
	}
}
