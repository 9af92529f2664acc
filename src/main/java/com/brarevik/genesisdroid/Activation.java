/*
 * Shows an activation screen with two buttons, and each one closes the activity and returns
 * RESULT_OK with a boolean extra under isback. The activate button reads the telephony device ID
 * and the Wi-Fi MAC address. It hashes their concatenation with md5 and opens a browser on an
 * activation URL that carries a string resource, the raw device ID and that hash, then returns
 * isback false. The back button returns isback true, so the caller can tell which button closed
 * the screen.
 */
package com.brarevik.genesisdroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvivia.segashb.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Activation extends Activity{
	/**
	 * Extra key set by both buttons; its boolean is true for the back button and false after
	 * activation starts.
	 */
	public static final String isback = "isbacktomenu";  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activation);
		final Typeface face = Typeface.createFromAsset(this.getAssets(), "fonts/y.ttf");
        TextView activateLabel = findViewById(R.id.actme);
        activateLabel.setTypeface(face);   
        TextView backLabel = findViewById(R.id.backtomenu);
        backLabel.setTypeface(face);         
		// This uses the same id as activateLabel above, so the label and the button are one view;
		// Button extends TextView, which lets both lookups succeed.
		Button activateButton = findViewById(R.id.actme);
		activateButton.setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View v) {  
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);			
				String ime = tm.getDeviceId();
				String gcode = getString(R.string.gcode);
				String maca = getMacAddress(getApplicationContext());
				// The two values are joined before hashing, so the hash covers both together; when
				// no MAC is reported, "0" is appended instead.
				String actc = md5(ime+maca);
				Uri uriUrl = Uri.parse("http://activation.example/act.php?gcode="+gcode+"&imei="+ime+"&macid="+actc);
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				// The browser intent is started before finish, so the activation page opens as
				// this screen closes and returns its result.
				startActivity(launchBrowser); 
				Intent intent = new Intent();	
				intent.putExtra(isback, false);				
				setResult(RESULT_OK,intent);	
				finish();								
			}  
		});       
		Button backButton = findViewById(R.id.backtomenu);
		backButton.setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View v) {  
				Intent intent = new Intent();	
				intent.putExtra(isback, true);				
				setResult(RESULT_OK,intent);	
				finish();								
			}  
		});   
	}
	public String getMacAddress(Context context) {
	    WifiManager wimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	    String macAddress = wimanager.getConnectionInfo().getMacAddress();
	    // Falls back to "0" so the click handler always has a string to concatenate and hash.
	    if (macAddress == null) {
	        macAddress = "0";
	    }
	    return macAddress;
	}
	public static final String md5(final String s) {
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();
	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int i=0; i<messageDigest.length; i++) {
	            // Masking with 0xFF turns a signed byte into 0..255; e.g. byte -1 gives "ff" and
	            // byte 10 gives "a", which the loop pads to "0a", so each byte adds exactly two
	            // hex digits.
	            String h = Integer.toHexString(0xFF & messageDigest[i]);
	            while (h.length() < 2)
	                h = "0" + h;
	            hexString.append(h);
	        }
	        return hexString.toString();
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	    // Reached only when MD5 is unavailable, so the caller gets an empty string rather than an
	    // exception.
	    return "";
	}
}
