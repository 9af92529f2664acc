/*
 * Tests the menu activity: the folders, preferences and core paths it sets up at start, the
 * storage error dialog, the activation download and the demo dialog it leads to, a failing
 * download, and the publisher, activation and exit buttons. Tests that use launch talk to the
 * local ActivationServer from AppTest. Tests that go offline skip the download and show the demo
 * dialog straight away.
 */
package com.brarevik.genesisdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.calvivia.segashb.Main;
import com.calvivia.segashb.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class MenuTest extends AppTest
{
	/**
	 * Title of the demo dialog, compared exactly as the app shows it.
	 */
	static final String DEMO_TITLE = "بازی فعال نیست!";

	@Test
	public void startShowsTheMenuAndPreparesTheCore() throws Exception
	{
		Main main = launch().get();
		assertEquals("segashb", main.getTitle());
		for (int id : new int[] {R.id.buttonLoadRom, R.id.buttonResume, R.id.buttonSettings, R.id.buttonactivation, R.id.buttonExit})
			assertEquals("fonts/y.ttf", shadowOf(((Button) main.findViewById(id)).getTypeface()).getFontDescription().getFamilyName());
		for (String folder : new String[] {"bintemp", "states", "sram", "temp"})
			assertTrue(new File(root, folder).isDirectory());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		assertFalse(prefs.getBoolean("genplus_1_7", true));
		// useDefaultInput is set to true, so EmuActivity resets the controls to the defaults
		// through Preferences.loadInputs.
		assertTrue(prefs.getBoolean("useDefaultInput", false));
		assertEquals(main.getApplicationInfo().sourceDir, Emulator.apkPath);
		assertEquals(root.getPath(), Emulator.basePath);
		assertEquals(root + "/bintemp", Emulator.bintempPath);
		assertEquals(root + "/states", Emulator.statesPath);
		assertEquals(root + "/sram", Emulator.sramPath);
		assertEquals(root + "/cheats", Emulator.cheatsPath);
	}

	@Test
	public void unmountedStorageOffersRetryAndExit() throws Exception
	{
		// With storage removed and the network off, the error dialog is the only dialog shown and
		// the menu is not built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		setOnline(false);
		Main main = Robolectric.setupActivity(Main.class);
		AlertDialog error = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("segashb Error", title(error));
		assertNull(main.findViewById(R.id.buttonLoadRom));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The positive button retries, and once storage is mounted again the menu is built.
		click(error, AlertDialog.BUTTON_POSITIVE);
		assertNotNull(main.findViewById(R.id.buttonLoadRom));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		main = Robolectric.setupActivity(Main.class);
		// getShownDialogs keeps the dialogs from the earlier runs, so this run's error dialog is
		// at index 2. Its neutral button closes the app.
		click((AlertDialog) ShadowDialog.getShownDialogs().get(2), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(main.isFinishing());
	}

	@Test
	public void activationCheckDownloadsThenShowsTheDemoDialog() throws Exception
	{
		Main main = launch().get();
		Dialog progress = ShadowDialog.getShownDialogs().get(0);
		assertTrue(progress instanceof ProgressDialog);
		assertFalse(progress.isShowing());
		// The server's answer to the activation check is saved in bintemp.
		assertEquals("refused", new String(Files.readAllBytes(new File(root, "bintemp/segashb.act").toPath())));
		assertEquals(DEMO_TITLE, title(dialog()));

		setOnline(false);
		Robolectric.setupActivity(Main.class);
		// The progress dialog and the first run's demo dialog are still counted, so the offline
		// run adds only its own demo dialog.
		assertEquals(3, ShadowDialog.getShownDialogs().size());
		assertEquals(DEMO_TITLE, title(dialog()));
	}

	@Test
	public void failedDownloadClosesTheProgressAndLeavesTheMenu() throws Exception
	{
		// Binding to port 0 picks a free port. Every request gets a 404 with no body.
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		failing.start();
		for (int port : new int[] {server.getAddress().getPort(), failing.getAddress().getPort()})
		{
			// The proxy port sends the app's requests first to the stopped activation server, so
			// the connection fails, and then to the 404 server. Either way the progress dialog
			// closes and the menu stays open.
			System.setProperty("http.proxyPort", String.valueOf(port));
			server.stop(0);
			Main main = launch().get();
			assertTrue(dialog() instanceof ProgressDialog);
			assertFalse(dialog().isShowing());
			assertFalse(main.isFinishing());
		}
		failing.stop(0);
	}

	@Test
	public void demoDialogTriesTheGameOrOpensTheActivationPage() throws Exception
	{
		setOnline(false);
		Main main = Robolectric.setupActivity(Main.class);
		AlertDialog demo = dialog();
		// The positive button closes the demo dialog and keeps the menu for the trial.
		click(demo, AlertDialog.BUTTON_POSITIVE);
		assertFalse(demo.isShowing());
		assertFalse(main.isFinishing());

		main = Robolectric.setupActivity(Main.class);
		// The negative button opens the activation page in a browser with gcode, imei and macid
		// parameters, and closes the menu.
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		Intent browser = shadowOf(main).getNextStartedActivity();
		Uri page = browser.getData();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://publisher.example/act.php", page.getScheme() + "://" + page.getHost() + page.getPath());
		assertEquals("segashb", page.getQueryParameter("gcode"));
		String mac = ((WifiManager) main.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		// macid is the MD5 that MainActivity.md5 computes from the imei followed by the Wi-Fi MAC
		// address.
		assertEquals(MainActivity.md5(page.getQueryParameter("imei") + mac), page.getQueryParameter("macid"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void publisherButtonOpensThePublisherSite() throws Exception
	{
		Main main = launch().get();
		main.findViewById(R.id.buttonResume).performClick();
		assertEquals(Uri.parse("http://publisher.example/"), shadowOf(main).getNextStartedActivity().getData());
	}

	@Test
	public void activationButtonOpensTheActivationScreen() throws Exception
	{
		// On the activation screen, backtomenu only returns to the menu. actme also opens the
		// act.php page, after which the menu finishes.
		for (int button : new int[] {R.id.backtomenu, R.id.actme})
		{
			Main main = launch().get();
			main.findViewById(R.id.buttonactivation).performClick();
			ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
			// Request code 75 is the one the menu uses for the activation screen.
			assertEquals(75, started.requestCode);
			// Clears the menu's started activities so that only activities the activation screen
			// starts are checked afterwards.
			shadowOf(main).clearNextStartedActivities();
			Activation activation = Robolectric.buildActivity(Activation.class, started.intent).setup().get();
			activation.findViewById(button).performClick();
			assertTrue(activation.isFinishing());
			shadowOf(main).receiveResult(started.intent, shadowOf(activation).getResultCode(), shadowOf(activation).getResultIntent());
			Intent browser = shadowOf(activation).getNextStartedActivity();
			assertEquals(button == R.id.actme, main.isFinishing());
			assertEquals(button == R.id.actme, browser != null && browser.getData().getPath().equals("/act.php"));
		}
	}

	@Test
	public void exitButtonClosesTheAppAndEmptiesTemp() throws Exception
	{
		ActivityController<Main> controller = launch();
		File leftover = new File(root, "temp/game.smd");
		assertTrue(leftover.createNewFile());
		controller.get().findViewById(R.id.buttonExit).performClick();
		assertTrue(controller.get().isFinishing());
		// Destroying the menu after Exit must leave temp empty.
		controller.pause().stop().destroy();
		assertEquals(0, new File(root, "temp").list().length);
	}
}
