/*
 * Lists the on-screen controls by index and builds a default layout for them from the screen size
 * and three user scale settings. resetInput sizes every control from the longer screen side. It
 * then calls InputPreferences.clearButtons and stores each control with its rectangle, key code,
 * texture path and its enum ordinal as the slot. The four direction slots keep their key codes but
 * get a zero rectangle and no texture, and one analog pad carries those same four codes instead.
 */
package com.brarevik.genesisdroid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;

public enum EmulatorButtons
{
    /**
     * setButton receives each constant's ordinal as its slot, so reordering the constants changes
     * which stored slot each control uses.
     */
    BUTTON_INDEX_A,
    BUTTON_INDEX_B,
    BUTTON_INDEX_C,
    BUTTON_INDEX_X,
    BUTTON_INDEX_Y,
    BUTTON_INDEX_Z,
    BUTTON_INDEX_START,
    BUTTON_INDEX_LEFT,
    BUTTON_INDEX_UP,
    BUTTON_INDEX_RIGHT,
    BUTTON_INDEX_DOWN,
    BUTTON_INDEX_EXIT,	
    BUTTON_INDEX_SAVE,
    BUTTON_INDEX_LOAD,
    BUTTON_INDEX_CHEAT,
    /**
     * Its ordinal is 15, the number of controls declared above it.
     */
    BUTTON_INDEX_COUNT; // Must be last!

    private static String LOG_TAG = "EmulatorButtons";

    public static void resetInput(Activity activity, Context context)
    {
        // All positions below are measured in this width and height, while sizes scale with the
        // longer of the two.
        float width = Preferences.getRealScreenWidth(activity, context);
        float height = Preferences.getRealScreenHeight(activity, context);
        Log.d(LOG_TAG, "resetInput(" + width + ", " + height + ")");

        float bufferSize;

        // bufferSize is the longer side, so sizes stay the same whether the screen is in portrait
        // or landscape; e.g. 1920x1080 gives 1920.
        if(width > height)
            bufferSize = width;
        else
            bufferSize = height;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
             	
        // Each stored setting is divided by 50, so the default 50 gives a factor of 1, 100 doubles
        // the size and 0 shrinks it to zero.
        float bntsiz = sharedPref.getInt("bntsiz", 50)/(float)50;
        float bsepsiz = sharedPref.getInt("bsepsiz",50)/(float)50;
        float bpadsiz = sharedPref.getInt("bpadsiz", 50)/(float)50;

        // Pad width is 20% of the longer side times the pad factor, e.g. 1920 * 0.2 * 1 = 384; all
        // three API-level branches set the height equal to the width, so the pad is always square.
        float dpadWidth = bufferSize * 0.2f*bpadsiz;
        float dpadHeight;
        if(Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 14)
        	dpadHeight = dpadWidth;
        else if(Build.VERSION.SDK_INT >= 14)
            dpadHeight = dpadWidth;
        else
            dpadHeight = dpadWidth;
        // The pad sits 1% of the longer side in from the left and bottom edges; e.g. on 1920x1080
        // it lands at x 19.2 and y 1080 - 384 - 19.2 = 676.8.
        float dPadX = 0.0f + bufferSize * 0.01f;
        float dPadY = height - dpadHeight - bufferSize * 0.01f;

        // Face buttons are square, 7% of the longer side times the size factor, and the gaps
        // between them are 3% of it times the separation factor.
        float buttonsWidth = bufferSize * 0.07f * bntsiz;
        float buttonsHeight = buttonsWidth;

        float buttonSep = bufferSize * 0.03f * bsepsiz;

        if(Build.VERSION.SDK_INT < 11 || Build.VERSION.SDK_INT >= 14)
            if(Build.VERSION.SDK_INT >= 14)
                if((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_LARGE)
                {
                    int screenLayout = activity.getResources().getConfiguration().screenLayout;
                }

        // A, B and C form a row that starts three button-plus-gap widths from the right edge, and
        // each step right rises a third of a button height; e.g. on 1920x1080 with default factors
        // (button 134.4, gap 57.6), A is at 1344,912, B at 1536,867.2 and C at 1728,822.4.
        float aButtonX = width - 3.0f * buttonsWidth - 3.0f * buttonSep;
        float aButtonY = height - buttonsHeight - buttonsHeight / 4.0f;
        float bButtonX = aButtonX + buttonsWidth + buttonSep;
        float bButtonY = aButtonY - buttonsHeight / 3.0f;
        float cButtonX = bButtonX + buttonsWidth + buttonSep;
        float cButtonY = bButtonY - buttonsHeight / 3.0f;

        // Exit ignores the scale settings and sits 10 units in from the top-right corner.
        float exButtonWidth = bufferSize * 0.075f;
        float exButtonHeight = bufferSize * 0.04f;
        float exButtonX = width-exButtonWidth - 10.0f;
        float exButtonY = 10.0f;
        
        // X, Y and Z sit one button height plus one gap above A, B and C, so the second row keeps
        // the same slant.
        float xButtonX = aButtonX;
        float xButtonY = aButtonY - buttonsHeight - buttonSep;
        float yButtonX = bButtonX;
        float yButtonY = bButtonY - buttonsHeight - buttonSep;
        float zButtonX = cButtonX;
        float zButtonY = cButtonY - buttonsHeight - buttonSep;
        
        float startButtonWidth = bufferSize * 0.075f;
        float startButtonHeight = bufferSize * 0.04f;
        // Start is centred horizontally and sits 1% of the longer side above the bottom edge.
        float startButtonX = width / 2.0f - startButtonWidth / 2.0f;
        float startButtonY = height - startButtonHeight - bufferSize * 0.01f;

        float ffButtonWidth = bufferSize * 0.05f;
        float ffButtonHeight = bufferSize * 0.025f;
        float ffButtonX = width - (bufferSize * 0.015f + ffButtonWidth * 2.0f);
        float ffButtonY = 0.0F + ffButtonHeight  + bufferSize * 0.015f;

        float rrButtonWidth = bufferSize * 0.05f;
        float rrButtonHeight = bufferSize * 0.025f;
        float rrButtonX = 0.0F + rrButtonWidth + bufferSize * 0.015f;
        float rrButtonY = 0.0F + rrButtonHeight + bufferSize * 0.015f;
        
        float savebuttonWidth = bufferSize * 0.075f;
        float savebuttonHeight = bufferSize * 0.03f;
        // Save hugs the right edge and load the left edge, and both have their bottom at one third
        // of the screen height.
        float savebuttonX = width - (10.0f + savebuttonWidth);
        float savebuttonY = height / 3.0f - savebuttonHeight;

        float loadbuttonWidth = bufferSize * 0.075f;
        float loadbuttonHeight = bufferSize * 0.03f;
        float loadbuttonX = 0.0f + loadbuttonWidth / 5.0f;
        float loadbuttonY = height / 3.0f - loadbuttonHeight;
         
        float cheatbuttonWidth = bufferSize * 0.075f;
        float cheatbuttonHeight = bufferSize * 0.03f;
        // Cheat shares the load button's x and sits one button height below the top.
        float cheatbuttonX = 0.0f + cheatbuttonWidth / 5.0f;
        float cheatbuttonY = 0.0f + cheatbuttonHeight;
        
        
        String aTex = "Textures/ButtonA.png";
        String bTex = "Textures/ButtonB.png";
        String cTex = "Textures/ButtonC.png";

        String xTex = "Textures/ButtonX.png";
        String yTex = "Textures/ButtonY.png";
        String zTex = "Textures/ButtonZ.png";
        
        String startTex = "Textures/StartButton.png";
        String dPadTex = "Textures/DirectionalPad.png";
        
        String Extxt = "Textures/Exit.png";

        String svtxt = "Textures/SaveButton.png";
        String ldtxt = "Textures/LoadButton.png";
        String chtxt = "Textures/cheat.png";
        
        
        // Face, exit, save, load and cheat use fixed numeric codes, while start and the directions
        // use KeyEvent constants; each control is stored with its code.
        int aCode = 23;
        int bCode = 99;
        int cCode = 33;

        int xCode = 100;
        int yCode = 102;
        int zCode = 103;
        
        int startCode = KeyEvent.KEYCODE_BUTTON_START;
        int leftCode = KeyEvent.KEYCODE_DPAD_LEFT;
        int upCode = KeyEvent.KEYCODE_DPAD_UP;
        int rightCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        int downCode = KeyEvent.KEYCODE_DPAD_DOWN;
        
        int exitCode = 104;
        
		int svCode = 125;
		int ldCode = 124;
		int chCode = 126;
        // clearButtons runs before every setButton call, so anything it removes cannot undo the
        // layout written below.
        InputPreferences.clearButtons(context);  
        // The last argument is the enum ordinal, which ties the rectangle, code and texture to
        // that control's slot.
        InputPreferences.setButton(context, cheatbuttonX, cheatbuttonY, cheatbuttonWidth, cheatbuttonHeight, chCode, chtxt, BUTTON_INDEX_CHEAT.ordinal());
        InputPreferences.setButton(context, savebuttonX, savebuttonY, savebuttonWidth, savebuttonHeight, svCode, svtxt, BUTTON_INDEX_SAVE.ordinal());
        InputPreferences.setButton(context, loadbuttonX, loadbuttonY, loadbuttonWidth, loadbuttonHeight, ldCode, ldtxt, BUTTON_INDEX_LOAD.ordinal());
        InputPreferences.setButton(context, exButtonX, exButtonY, exButtonWidth, exButtonHeight, exitCode, Extxt, BUTTON_INDEX_EXIT.ordinal());

        InputPreferences.setButton(context, cButtonX, cButtonY, buttonsWidth, buttonsHeight, cCode, cTex, BUTTON_INDEX_C.ordinal());
        InputPreferences.setButton(context, bButtonX, bButtonY, buttonsWidth, buttonsHeight, bCode, bTex, BUTTON_INDEX_B.ordinal());
        InputPreferences.setButton(context, aButtonX, aButtonY, buttonsWidth, buttonsHeight, aCode, aTex, BUTTON_INDEX_A.ordinal());
        
        InputPreferences.setButton(context, xButtonX, xButtonY, buttonsWidth, buttonsHeight, xCode, xTex, BUTTON_INDEX_X.ordinal());
        InputPreferences.setButton(context, yButtonX, yButtonY, buttonsWidth, buttonsHeight, yCode, yTex, BUTTON_INDEX_Y.ordinal());
        InputPreferences.setButton(context, zButtonX, zButtonY, buttonsWidth, buttonsHeight, zCode, zTex, BUTTON_INDEX_Z.ordinal());

        InputPreferences.setButton(context, startButtonX, startButtonY, startButtonWidth, startButtonHeight, startCode, startTex, BUTTON_INDEX_START.ordinal());
        // Use analog stick instead of buttons.
        InputPreferences.setButton(context, 0.0f, 0.0F, 0.0F, 0.0F, leftCode, null, BUTTON_INDEX_LEFT.ordinal());
        // Like LEFT above, UP, RIGHT and DOWN keep only their key codes, with a zero-size
        // rectangle and no texture.
        InputPreferences.setButton(context, 0.0f, 0.0F, 0.0F, 0.0F, upCode, null, BUTTON_INDEX_UP.ordinal());
        InputPreferences.setButton(context, 0.0f, 0.0F, 0.0F, 0.0F, rightCode, null, BUTTON_INDEX_RIGHT.ordinal());
        InputPreferences.setButton(context, 0.0f, 0.0F, 0.0F, 0.0F, downCode, null, BUTTON_INDEX_DOWN.ordinal());
        
        // The analog pad gets the same four direction codes as the empty slots above, plus the
        // square rectangle computed at the start.
        InputPreferences.setAnalog(context, dPadX, dPadY, dpadWidth, dpadHeight, leftCode, upCode, rightCode, downCode, dPadTex, 0);
    }

}
