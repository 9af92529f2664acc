package com.brarevik.genesisdroid;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.calvivia.segashb.R;

/**
 * Settings screen built from the settings resource. Leaving it always answers RESULT_OK.
 */
public class SettingsActivity extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.settings);
		// leaving the settings is not a cancel: MainActivity closes itself on RESULT_CANCELED
		setResult(RESULT_OK);
	}
}
