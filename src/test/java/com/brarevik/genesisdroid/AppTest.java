/*
 * Base for the Robolectric tests. Before each test it clears the static state that Emulator and
 * AudioPlayer keep between tests, mounts storage, marks the network connected and starts
 * ActivationServer, which it stops afterwards. launch starts the launcher activity and waits for
 * its activation download to finish. The small helpers read and click the latest AlertDialog.
 */
package com.brarevik.genesisdroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.calvivia.segashb.ActivationServer;
import com.calvivia.segashb.Main;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

/** The device the app runs on: storage mounted, network up, the publisher's stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	HttpServer server;
	File root;

	@Before
	public void setUpDevice() throws Exception
	{
		// These statics outlive a test in the same JVM, so each test starts from a known state.
		Emulator.rom = null;
		Emulator.running = false;
		Emulator.pressed.clear();
		AudioPlayer.track = null;
		AudioPlayer.compat = 1;
		server = prepareDevice();
		// The same folder that Preferences.getRomDir builds.
		root = new File(Environment.getExternalStorageDirectory(), "Segaroid");
	}

	@After
	public void stopServer()
	{
		server.stop(0);
	}

	public static HttpServer prepareDevice() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setOnline(true);
		return ActivationServer.start();
	}

	static void setOnline(boolean online)
	{
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see itself as offline.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Starts the app as the launcher does, and waits for its activation check. */
	public static ActivityController<Main> launch() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class, intent).setup();
		// The download finishes on another thread, so this idles the main looper and sleeps 20 ms
		// per round. That is up to 250 rounds, about 5 seconds, stopping once the latest dialog is
		// no longer a showing ProgressDialog.
		for (int i = 0; i < 250; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (!(dialog instanceof ProgressDialog) || !dialog.isShowing())
				break;
			Thread.sleep(20);
		}
		return controller;
	}

	static AlertDialog dialog()
	{
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String title(AlertDialog dialog)
	{
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	static void click(AlertDialog dialog, int which)
	{
		dialog.getButton(which).performClick();
		// Idling runs whatever the click posted before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
