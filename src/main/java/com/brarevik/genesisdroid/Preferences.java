/*
 * Static helpers that apply stored settings and give shared locations. The sound setting goes to
 * AudioPlayer. The default-input flag decides whether EmulatorButtons rewrites the controls. The
 * auto-save slot, the real screen size and the storage folders are also defined here.
 */
package com.brarevik.genesisdroid;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

public class Preferences
{
	/**
	 * Kept apart from EmuActivity's STATE_SLOT 0, so the automatic state never overwrites the one
	 * the player saves.
	 */
	static final int AUTO_SLOT = 10;

	public static void loadPrefs(Activity activity, Context context)
	{
		// soundCompat is stored as a string, and the default is "1". A change makes AudioPlayer
		// drop its track so the next one gets the new buffer size.
		AudioPlayer.setCompat(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("soundCompat", "1")));
	}

	public static void loadInputs(Activity activity, Context context)
	{
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("useDefaultInput", false))
			EmulatorButtons.resetInput(activity, context);
	}

	private static DisplayMetrics getRealMetrics(Activity activity)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		// getRealMetrics measures the whole display, system bars included.
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		return metrics;
	}

	public static int getRealScreenWidth(Activity activity, Context context)
	{
		return getRealMetrics(activity).widthPixels;
	}

	public static int getRealScreenHeight(Activity activity, Context context)
	{
		return getRealMetrics(activity).heightPixels;
	}

	public static void DoAutoSave(Context context)
	{
		Emulator.saveState(AUTO_SLOT);
	}

	public static void DoAutoLoad(Context context)
	{
		Emulator.loadState(AUTO_SLOT);
	}

	public static String getRomDir(Context context)
	{
		// ROMs, temp and the core's folders all sit under this one folder on external storage.
		return Environment.getExternalStorageDirectory().toString() + "/Segaroid";
	}

	public static String getTempDir(Context context)
	{
		return getRomDir(context) + "/temp";
	}
}
