/*
 * Keeps the on-screen controls as strings in the default SharedPreferences. A button is stored
 * under inputButton plus its index and a d-pad under inputAnalog plus its index. The fields are
 * joined by |: position, size, texture path, then one key code for a button or left, up, right,
 * down for a d-pad. getControls splits them back for EmuActivity, and clearButtons removes them
 * all.
 */
package com.brarevik.genesisdroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stores each on-screen control under its index: "x|y|width|height|texture|key codes".
 */
public class InputPreferences
{
	private static final String BUTTON = "inputButton";
	private static final String ANALOG = "inputAnalog";

	public static void clearButtons(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		// Matches by prefix, so every index of both kinds is removed in a single commit.
		for (String key : prefs.getAll().keySet())
			if (key.startsWith(BUTTON) || key.startsWith(ANALOG))
				edit.remove(key);
		edit.commit();
	}

	public static void setButton(Context context, float x, float y, float width, float height, int code, String texture, int index)
	{
		// Storing under an index that is already used replaces that control.
		put(context, BUTTON + index, x + "|" + y + "|" + width + "|" + height + "|" + texture + "|" + code);
	}

	public static void setAnalog(Context context, float x, float y, float width, float height, int left, int up, int right, int down, String texture, int index)
	{
		put(context, ANALOG + index, x + "|" + y + "|" + width + "|" + height + "|" + texture + "|" + left + "|" + up + "|" + right + "|" + down);
	}

	private static void put(Context context, String key, String value)
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	/** Each stored control, split into its fields. */
	public static List<String[]> getControls(Context context)
	{
		List<String[]> controls = new ArrayList<String[]>();
		// Controls come in the order of the map getAll returns, not sorted by index. Every value
		// under these prefixes must be a String.
		for (Map.Entry<String, ?> entry : PreferenceManager.getDefaultSharedPreferences(context).getAll().entrySet())
			if (entry.getKey().startsWith(BUTTON) || entry.getKey().startsWith(ANALOG))
				controls.add(((String) entry.getValue()).split("\\|"));
		return controls;
	}
}
