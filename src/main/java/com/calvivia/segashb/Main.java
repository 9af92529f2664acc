/*
 * Activity entry point that defers its startup to the inherited MainActivity.
 */
package com.calvivia.segashb;

import android.os.Bundle;

import com.brarevik.genesisdroid.MainActivity;

public class Main extends MainActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
