/*
 * Runs the launcher screen of an emulator app that ties play to a per-device activation check. On
 * creation it prepares storage folders and the native emulator, then compares a hash built from
 * the game code, device id and Wi-Fi MAC with a locally stored activation file. When the device is
 * online and not yet activated, it downloads that file, and the download callbacks run the check
 * again. Loading the bundled ROM copies a raw resource to storage and starts the emulator activity
 * with request code 70. Without activation, a 90-second timer shows recurring toasts and then
 * closes that activity.
 */
package com.brarevik.genesisdroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivia.downloader.DownloadFile;
import com.calvivia.downloader.DownloadListener;
import com.calvivia.segashb.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MainActivity extends Activity implements DownloadListener
{
	/**
	 * Created in getfile and dismissed by either download callback, so both callbacks depend on
	 * getfile having run first.
	 */
	private ProgressDialog _progressDialog = null;

	
	private final static String LOG_TAG = "MainActivity";
	private int reqcode = 0;
	/**
	 * Guards init so a Retry from the storage dialog, or a second call, does not build the layout
	 * and emulator paths twice; onDestroy resets it.
	 */
	private boolean _init = false;
	
	/**
	 * Tick counter that picks which toast to show; it runs 1 through 6, then goes back to 0 so the
	 * six messages repeat.
	 */
	private int demot=0;
	final Context context = this;
		 
	
	/**
	 * Trial timer, started only from the load-ROM dialog when isact is false: it ticks every 6
	 * seconds and finishes after 90 seconds.
	 */
	final CountDownTimer myTimer = new CountDownTimer(90000, 6000) {
	     public void onTick(long millisUntilFinished) {
		demot++;
		if(demot==1){ 
		showCustomToast("y\u00c4I\u00b5\u00ba#y\u00c3Q#\u00bb#\u00bc\u00b6j#S\u00b2Ie");
	    
		}
		
		if(demot==2){ 
		showCustomToast(".SwH#\u00c2\u00baI\u00b6p#\u00ae\u0178\u00a4#\u00c1HnHj#nHq\u00ceH#\u00b3o\u00ba#\u00b8\u00c4H");
		  
		}
		
		if(demot==3){ 
		showCustomToast(".SwH#\u00bdk{#\u203ao\u201a#S\u00a4\u00bb#S\u2013Iw#\u00b7HnHq\u00c0#nHq\u00ceH#\u00b3o\u00ba#\u00b8\u00c4H#k\u00c3\u00b2\u00bcU#\u00c1HoM");
		   
		}
		
		if(demot==4){ 
		showCustomToast(".k\u00c3\u00b9\u00a8#S\u00c4I\u00b5e#\u00b7A#\u00b7Iv\u00c4\u00bc\u00ba#\u00be\u00b6I\u00baoM#pH#nHq\u00ceH#\u00b3o\u00ba#\u00b8\u00c4H#k\u00c4oi#IM");
		  
		}
		
		if(demot==5){ 
		showCustomToast(".j\u00bc{#\u00c2\u00b6#\u00beT{HjoM#\u00c2\u00baI\u00b6p#\u00ae\u0178\u00a4#nHq\u00ceH#\u00b3o\u00ba#\u00b8\u00c4H#k\u00c4oi#IM");
		 
		}
		
		// The sixth message resets the counter, so the next tick shows the first message again.
		if(demot==6){ 
		showCustomToast("!SwH#\u00b7I\u00b6\u00bcU#nHq\u00c0#\u00bbj#\u02c6\u00a3\u00ce#\u00ad\u00bc~d\u00b6#\u00b8\u00c4H#S\u00b5\u00c3\u00a4");
		demot=0;
		}
		
		 
	     }

	     // Closes the emulator activity started with request code 70 and disables the load button,
	     // so the trial cannot be restarted from this screen.
	     public void onFinish() {
	    	finishActivity(70);
	    	((Button) findViewById(R.id.buttonLoadRom)).setEnabled(false);
	     }
	  };

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	
		Log.d(LOG_TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		
		System.gc();
		
		// init must come before the activation check because it creates the bintemp folder where
		// readact looks for the activation file.
		init();
		// An unactivated device that is online fetches the activation file, and the download
		// callback decides which dialog to show; if offline, the demo dialog appears at once; an
		// activated device sees neither.
		if (!isact() && isOnline()) 
		getfile();
		else if (!isact() && !isOnline()) 
		showdemoalert();
		
	}
	
	/**
	 * Returns true only when storage is MEDIA_MOUNTED; read-only or any other state shows a dialog
	 * and returns false.
	 */
	private boolean verifyExternalStorage()
	{
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			// We can read and write the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		}
		else
		{
			// Something else is wrong. It may be one of many other states, but all we need
			//  to know is we can neither read nor write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		
		if (mExternalStorageAvailable && mExternalStorageWriteable)
		{
			return true;
		}
		else
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_name) + " Error")
				.setMessage("External Storage not mounted, are you in disk mode?")
				.setPositiveButton("Retry", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Retry re-enters init, which calls this check again, so the dialog
						// reappears until storage is mounted or the user exits.
						init();
					}
				})
				.setNeutralButton("Exit", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				});
				
			dialog.show();
			return false;
		}
	}
	
	private void init()
	{
		// Does nothing unless storage is writable and init has not already completed.
		if (verifyExternalStorage() == true && _init == false)
		{
			String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
			   // Each folder is created only if missing; mkdir makes one level, so the parent
			   // Segaroid folder must be made first.
			   File myNewFolder = new File(extStorageDirectory +"/Segaroid");
			   if(!myNewFolder.exists())
			      myNewFolder.mkdir();
			   myNewFolder = new File(extStorageDirectory +"/Segaroid/bintemp");
			   if(!myNewFolder.exists())
			      myNewFolder.mkdir();
			   myNewFolder = new File(extStorageDirectory +"/Segaroid/states");
			   if(!myNewFolder.exists())
			      myNewFolder.mkdir();
			   myNewFolder = new File(extStorageDirectory +"/Segaroid/sram");
			   if(!myNewFolder.exists())
			      myNewFolder.mkdir();
			   myNewFolder = new File(extStorageDirectory +"/Segaroid/temp");
			   if(!myNewFolder.exists())
			      myNewFolder.mkdir();
			   
			// check if this is the first run, and we need to apply new defaults
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// The flag defaults to true, so this block runs once per install and then stores
			// false.
			boolean firstRun = preferences.getBoolean("genplus_1_7", true);
			if (firstRun)
			{
				SharedPreferences.Editor edit = preferences.edit();
				
				// disable existing prefs
				edit.putBoolean("genplus_1_7", false);
				
				// enable new prefs
				edit.putBoolean("useDefaultInput", true);
				
				// commit prefs
				edit.commit();
			}
			
			PackageManager packMgmr = getPackageManager();
			ApplicationInfo applicationInfo;
			
			try
			{
				// Looks up this package's own install info to get the APK path that the emulator
				// reads its assets from; a missing package stops the app with a RuntimeException.
				applicationInfo = packMgmr.getApplicationInfo(getString(R.string.package_name), 0);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
				throw new RuntimeException("Unable to locate assets, aborting...");
			}
			
			String _apkPath = applicationInfo.sourceDir;
			
			Emulator.init(_apkPath);
			// Arguments in order: base, ROM temp, save states, SRAM and cheats folders, all under
			// the same external storage root.
			Emulator.setPaths(extStorageDirectory +"/Segaroid", extStorageDirectory +"/Segaroid/bintemp", extStorageDirectory +"/Segaroid/states", extStorageDirectory +"/Segaroid/sram",extStorageDirectory +"/Segaroid/cheats");
			Log.d(LOG_TAG, "Done init()");
		
			// The layout must be set before initGUIEvent, because that method finds its buttons by
			// id in this layout.
			setContentView(R.layout.main);
			
			initGUIEvent();
			
			this.setTitle(getString(R.string.app_name));
			
			_init = true;
	
			Log.d(LOG_TAG, "Done onCreate()");
		}
	}
	
	private void initGUIEvent()
	{
		
		// Loads one typeface from assets and applies it to all five menu buttons.
		Typeface face=Typeface.createFromAsset(getAssets(), "fonts/y.ttf");
		
		
		TextView settingsLabel = findViewById(R.id.buttonSettings);
	    settingsLabel.setTypeface(face);
	    TextView exitLabel = findViewById(R.id.buttonExit);
	    exitLabel.setTypeface(face);
	    TextView publisherSiteLabel = findViewById(R.id.buttonResume);
	    publisherSiteLabel.setTypeface(face);
		TextView loadRomLabel = findViewById(R.id.buttonLoadRom);
	    loadRomLabel.setTypeface(face);
		TextView activationLabel = findViewById(R.id.buttonactivation);
	    activationLabel.setTypeface(face);
	    
		Button loadRomButton = this.findViewById(R.id.buttonLoadRom);
		loadRomButton.setOnClickListener
		(		
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Shows an information dialog first; the ROM is only copied and loaded after
					// the user confirms.
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
					
					// set title
					alertDialogBuilder.setTitle("توضیحات");
		 
					// set dialog message
					String alert1="ابعاد و فاصله دکمه ها در بخش تنظیمات قابل تغییر است";

					String alert2="در صورت وجود خـش و بریدگی در صـدا بـا تغییر مقدار ";

					String alert3=" سازگاری صدا در بخش تنظیمات آنرا سازگار کنید.";
					
					alertDialogBuilder.setMessage(alert1+"\n"+alert2+"\n"+alert3).setCancelable(false)
					       .setPositiveButton("تایید",new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog,int id) {
					               dialog.cancel();
					    		if (!isact())
					    		    {
					    			 // The trial timer starts only for unactivated devices; once
					    			 // activated, play is not time-limited.
					    			 myTimer.start();
					    		    }
					    		// The bundled ROM is written to bintemp under a name taken from
					    		// the game code string resource.
					    		String fname = Environment.getExternalStorageDirectory().toString()+"/Segaroid/bintemp"+"/"+ getString(R.string.gcode) +".bin";
					    		// Resolves the raw resource id at runtime by name rather than
					    		// through a compile-time R constant.
					    		int rsid = getResources().getIdentifier(getPackageName() + ":raw/" + "mk3_", null, null);
					    		try {
					    			createFile(fname,getApplicationContext(),rsid);
					    		} catch (IOException e) {
					    			e.printStackTrace();
					    			// If the copy fails, the emulator is not started.
					    			return;
					    		}
					    		
					    		
					    		Preferences.loadPrefs(MainActivity.this, getApplicationContext());
					    		// A return value of 0 means the ROM loaded; any other value leaves
					    		// the user on this screen.
					    		if (Emulator.loadRom(fname) == 0)
								{
									spawnEmulatorActivity();
								}
					    		
							}
					    });
					
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
		 
					// show it
					alertDialog.show();
					
					
					
				}
			}
		);
		Button publisherSiteButton = this.findViewById(R.id.buttonResume);
		publisherSiteButton.setOnClickListener
		(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Uri uriUrl = Uri.parse("http://publisher.example/");
						Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
						startActivity(launchBrowser);
				}
			}
			
		);
		Button settingsButton = this.findViewById(R.id.buttonSettings);
		settingsButton.setOnClickListener
		(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					spawnSettings();
				}
			}
			
		);
		Button activationButton = this.findViewById(R.id.buttonactivation);
		activationButton.setOnClickListener
		(
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// Request code 75; onActivityResult reads the Activation result extra and
						// finishes this screen unless it asks to return to the menu.
						startActivityForResult(new Intent(MainActivity.this, Activation.class), 75);
					}
				}
				
		);
		Button exitButton = this.findViewById(R.id.buttonExit);
		exitButton.setOnClickListener
		(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					finish();
				}
			}
			
		);
	}
	
	@Override
	public void onPause()
	{
		Log.d(LOG_TAG, "onPause()");
		super.onPause();
	}
	
	
	
	@Override
	public void onStop()
	{
		Log.d(LOG_TAG, "onStop()");
		super.onStop();
	}
	
	
	
	@Override
	public void onDestroy()
	{
		Log.d(LOG_TAG, "onDestroy()");
		super.onDestroy();
		
		// Releases native audio and emulator state and stops the trial timer before settings are
		// auto-saved.
		AudioPlayer.destroy();
		Emulator.destroy();
		myTimer.cancel();
		
		Preferences.DoAutoSave(getApplicationContext());
		
		
		
		File tempFolder = new File(Environment.getExternalStorageDirectory().toString()+"/Segaroid/temp"+"/");
		
		
		   // Deletes each entry directly inside the temp folder; File.delete does not remove a
		   // folder that still has contents.
		   if(tempFolder.exists()){
		         String[] children = tempFolder.list();
		         for (int i = 0; i < children.length; i++)
		         {
		        	    File tempFile = new File(tempFolder.getAbsoluteFile(), children[i]);
		        
		        	    if (tempFile.exists()){
		        	    		tempFile.delete();
		        	    }
		         }
		   }
		   

		
		
		// Cleared so that a new instance of this activity runs init in full.
		_init = false;
		
		System.gc();
	}
	
	
	
	protected void spawnEmulatorActivity()
	{
		Intent myIntent = new Intent(this, EmuActivity.class);
	    // Request code 70 links this activity to the trial timer: onFinish closes it with
	    // finishActivity(70), and its result cancels the timer.
	    startActivityForResult(myIntent, 70);
	}
	
	
	
	private void showdemoalert()
	{ 
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			
			// set title
			alertDialogBuilder.setTitle("بازی فعال نیست!");

			// set dialog message
			String alert1="برای آزمایش و بررسی بازی قبل از خرید دکمه آزمایش بازی و";

			String alert2="برای فعال سازی نرم افزار و آشنایی با نحوۀ آن کلید فعال سازی را فشار دهید.";

			alertDialogBuilder.setMessage("ابن بازی دارای قفل زمانی میباشد \n"+alert1+"\n"+alert2).setCancelable(false)
					.setPositiveButton("آزمایش بازی",new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog,int id) {
						    dialog.cancel();
				
						}
						
					})
					.setNegativeButton("فعال سازی",new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog,int id) {
						   // The activation button opens a browser page with the game code, the
						   // device id and an MD5 of device id plus MAC, then closes this
						   // activity.
						   TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE); 
							String ime = tm.getDeviceId();
							String gcode= getString(R.string.gcode); 
							String maca = getMacAddress(getApplicationContext());
							String actc = md5(ime+maca);
							Uri uriUrl = Uri.parse("http://publisher.example/act.php?gcode="+gcode+"&imei="+ime+"&macid="+actc);
							Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
							startActivity(launchBrowser);
							finish();

						}
					   });
			
					
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
					
					// show it
					alertDialog.show();
	}
	
	private void showfullAlert()
	{ 
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			
			// set title
			alertDialogBuilder.setTitle("فعال سازی با موفقیت انجام شد!");
			
			// set dialog message
			String alert1="با تشکر از شما بابت فعال سازی نرم افزار";

			alertDialogBuilder.setMessage(alert1).setCancelable(false)
					.setPositiveButton("تایید",new DialogInterface.OnClickListener() {
						   public void onClick(DialogInterface dialog,int id) {
						     dialog.cancel();

						}
					   });
			
					
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
					
					// show it
					alertDialog.show();
	}
	
	/**
	 * Starts an asynchronous download of the activation file into the same bintemp path that
	 * readact reads; the result comes back through onDownloadSuccess or onDownloadFail on this
	 * listener.
	 */
	private void getfile()
	{
		String maca = getMacAddress(getApplicationContext());
		TelephonyManager tm = (TelephonyManager) MainActivity.this.getSystemService(TELEPHONY_SERVICE); 
		String ime = tm.getDeviceId();
		String gcode= getString(R.string.gcode); 
		// Sends the same md5(deviceId + mac) value that the activation page in showdemoalert
		// receives.
		String actc = md5(ime+maca);
		
		
		

        String actFile1 = Environment.getExternalStorageDirectory().toString()+"/Segaroid/bintemp"+"/"+getString(R.string.gcode)+".act";
        
        
        _progressDialog = new ProgressDialog(this);
        _progressDialog.setMessage("درحال بررسی وضعیت فعال سازی : می بایست به اینترنت متصل باشید!"); 
        _progressDialog.setIndeterminate(false);
        _progressDialog.setMax(100);
        _progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        String outFile = actFile1;
        
        // The downloader receives the progress dialog so it can report progress against the
        // maximum of 100 set above.
        DownloadFile downloadFile = new DownloadFile(outFile, getApplicationContext(), _progressDialog, this);
        downloadFile.execute("http://publisher.example/code.php?gcode="+gcode+"&imei="+ime+"&macid="+actc);
        _progressDialog.show();

        
	}
	
	private void showCustomToast(String ttext)
	{
		Typeface face=Typeface.createFromAsset(getAssets(), "fonts/y.ttf");
		
		LayoutInflater inflater = getLayoutInflater();
		// Inflates the custom toast layout so the toast text can use the app font.
		View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.toast_layout_root));
		
	    TextView temp= (TextView )layout.findViewById(R.id.texttoast1);
	    temp.setTypeface(face);
	    
	    temp.setText(ttext);
	    
	    Toast toast = new Toast(getApplicationContext());
	    
	    // Shows the toast at the top of the screen with no offset.
	    toast.setGravity(Gravity.TOP, 0, 0); 
	    toast.setDuration(Toast.LENGTH_LONG);
	    toast.setDuration(5000); 
	    toast.setView(layout);
	    
	    toast.show();
	 }
	
	protected void spawnFileChooser()
	{
		Context context = getApplicationContext();
		Intent myIntent = new Intent(this, FileChooser.class);
		myIntent.putExtra("StartDir", Preferences.getRomDir(context));
		// Extensions are separated by pipes; request code 1 returns the chosen path in the
		// Filename extra, which onActivityResult loads.
		myIntent.putExtra("Extensions", "smd|gen|bin|sms|zip");
		myIntent.putExtra("TempDir", Preferences.getTempDir(context));
	    startActivityForResult(myIntent, 1);
	
	}
	
	
	protected void spawnSettings()
	{
		Intent myIntent = new Intent(this, SettingsActivity.class);
	    // Request code 2 makes onActivityResult reload preferences and input settings when the
	    // settings screen closes.
	    startActivityForResult(myIntent, 2);
	}
	
	/**
	 * Returns the MD5 of the string's default-charset bytes as lowercase hex, 32 characters long,
	 * or an empty string if MD5 is not available.
	 */
	public static final String md5(final String s) {
	    try {
	        // Create MD5 Hash
	        MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();
	        
	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int i=0; i<messageDigest.length; i++) {
	            // Masking with 0xFF turns a negative byte into 0 to 255, so for example byte -1
	            // becomes "ff" and not a sign-extended value.
	            String h = Integer.toHexString(0xFF & messageDigest[i]);
	            // Pads single-digit values so every byte takes two characters: 0x0A gives "a",
	            // which becomes "0a".
	            while (h.length() < 2)
	                h = "0" + h;
	            hexString.append(h);
	        }
	        return hexString.toString();
	        
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	       
	    }
	    return "";
	} 
	
	/**
	 * Joins all lines without separators, so a file holding "abc" then "def" on two lines becomes
	 * "abcdef"; the result holds no line breaks.
	 */
	public static String readFileAsString(String filePath) throws java.io.IOException{
	    BufferedReader reader = new BufferedReader(
	            new FileReader (filePath));
	        String         line = null;
	    String results = "";
	    		
	    while( ( line = reader.readLine() ) != null ) {
	    	results += line;
	        
	    }
	         
	    reader.close();
	         
	         return results;
	         
	    }
	
	   /**
	    * True when an active network exists and is connected or connecting; a device with no
	    * active network gives null here and returns false.
	    */
	   public boolean isOnline() {
	        ConnectivityManager cm =
	            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo netInfo = cm.getActiveNetworkInfo();
	        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	            return true;
	        }
	        return false;
	    }
	   
	   public String getMacAddress(Context context) {
	        WifiManager wimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	        String macAddress = wimanager.getConnectionInfo().getMacAddress();
	        // Falls back to "0" so the hash input is never built from a null value.
	        if (macAddress == null) {
	            macAddress = "0";
	        }
	        return macAddress;
	    }
	   
	   /**
	    * Expected code is md5(gameCode + md5(deviceId + mac)); it is compared with the trimmed
	    * activation file contents.
	    */
	   public boolean isact() {
			
			String maca = getMacAddress(getApplicationContext());
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE); 
			String ime = tm.getDeviceId();
			String gcode = getString(R.string.gcode);
			// expected code: md5 of the game code followed by md5 of device id and MAC
			String actc = md5(gcode+md5(ime+maca));
			String factc = readact().trim() ;
			
			boolean activ;
			if (actc.trim().equals(factc)) {
			activ = true;
			} else {
			activ = false;
			}
			return activ;
			}
	   
	   
	   /**
	    * Returns an empty string when the activation file cannot be read, so a missing file never
	    * matches a 32-character hash.
	    */
	   private String readact() {
			String ret = "";
			String actFile = Environment.getExternalStorageDirectory().toString()+"/Segaroid/bintemp"+"/"+getString(R.string.gcode)+".act";
				
			   
				try {
		        ret = readFileAsString(actFile);
				} catch (IOException e) {
				e.printStackTrace();
				}
				
				return ret;
			}
	

	/**
	 * Copies a raw resource to a file in 4 KB chunks, closing both streams in the finally block
	 * even if a read or write fails.
	 */
	public static void createFile(String outputFile,Context context, Integer inputRawResources) throws IOException {

		OutputStream outputStream = new FileOutputStream(outputFile);
        InputStream inputStream = null;
        try {
            Resources resources = context.getResources();

            byte[] largeBuffer = new byte[1024 * 4];
            int totalBytes = 0;
            int bytesRead = 0;
        
            inputStream = resources.openRawResource(inputRawResources);
 
            // Stops when read returns 0 or -1.
            while ((bytesRead = inputStream.read(largeBuffer)) > 0) {
                // A full chunk is written as it is; a shorter last chunk is copied into an
                // exact-size array so only the bytes read are written. For example, a 10000-byte
                // resource is written as 4096, 4096 and then 1808 bytes.
                if (largeBuffer.length == bytesRead) {
                    outputStream.write(largeBuffer);
                } else {
                    byte[] shortBuffer = new byte[bytesRead];
                    System.arraycopy(largeBuffer, 0, shortBuffer, 0, bytesRead);

                    outputStream.write(shortBuffer);
                }
                totalBytes += bytesRead;
            }
 
            outputStream.flush();
        } finally {
            if (inputStream != null)
                inputStream.close();
            outputStream.close();
        }
	}
	  @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(LOG_TAG, "onActivityResult(" + requestCode + ", " + resultCode + ")");
		
		// if the request was aborted
		if (resultCode == RESULT_CANCELED && requestCode != 70)
		{
			finish();
		}
		else if (requestCode == 70)
		{	
			// Leaving the emulator stops the trial timer, so the countdown does not run while the
			// user is on this screen.
			myTimer.cancel();
		}
		else if (requestCode == 75)
		{
			// check for back to main menu
			boolean isBackToMenu = data.getBooleanExtra(Activation.isback, false);
			if (isBackToMenu == false)
				finish();
		}
		else if (requestCode == 2)
		{
			Preferences.loadPrefs(this, getApplicationContext());
			Preferences.loadInputs(this, getApplicationContext());
		}
		else if (requestCode == 1)
		{
			// get the filename from settings
			String romFile = data.getStringExtra("Filename");
			if (romFile != null)
			{
				Preferences.loadPrefs(this, getApplicationContext());
				// A ROM picked in the file chooser also restores auto-saved state before the
				// emulator starts, which the bundled-ROM path in initGUIEvent does not do.
				if (Emulator.loadRom(romFile) == 0)
				{
					Preferences.DoAutoLoad(getApplicationContext());
					spawnEmulatorActivity();
				}
			}


			else
				Toast.makeText(getApplicationContext(), "No rom selected!", Toast.LENGTH_SHORT).show();
		} 
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	  
	  @Override
	  public void onDownloadSuccess(String filename, Long sizeBytes) {
	  	// Runs the activation check again against the file just downloaded and shows the success
	  	// dialog or the demo dialog.
	  	_progressDialog.dismiss();
	  	if (isact()){
	  	showfullAlert();}
	  	else{
	  	showdemoalert();}
	 	    
	  }



	  @Override
	  public void onDownloadFail(String filename) {
	  // A failed download only closes the progress dialog; no demo or activation dialog follows.
	  _progressDialog.dismiss();
	    
	  }
}
