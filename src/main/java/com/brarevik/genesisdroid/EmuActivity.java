/*
 * Runs the emulator core while the game screen is visible and turns touches on the on-screen
 * controls into core key presses. onCreate builds one Control for each stored control and installs
 * a GameView. Once onResume posts stepper, it fetches a frame and its audio from
 * Emulator.stepFrame, shows the frame, plays the audio and reposts itself until onPause removes
 * it. GameView draws the frame scaled to fit with each control's texture on top. Its touch handler
 * records, for each pointer id, which code that pointer holds, so each key is released exactly
 * when its pointer moves off it or lifts.
 */
package com.brarevik.genesisdroid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The game screen: steps the core while it is shown, draws its frame and the
 * on-screen controls, and hands touches on the controls to the core.
 */
public class EmuActivity extends Activity
{
	/**
	 * Codes that press handles itself instead of passing them to the core: close the screen, save
	 * the state in STATE_SLOT, or load it back.
	 */
	static final int EXIT_CODE = 104;
	static final int SAVE_CODE = 125;
	static final int LOAD_CODE = 124;
	static final int STATE_SLOT = 0;

	/**
	 * One on-screen control: its screen rectangle, the picture drawn over it, and either one key
	 * code or four for a d-pad in the order left, up, right, down.
	 */
	static class Control
	{
		RectF rect;
		Bitmap texture;
		int[] codes;

		/** The key code that a touch at x, y presses, or 0; the d-pad's by direction. */
		int codeAt(float x, float y)
		{
			if (!rect.contains(x, y))
				return 0;
			if (codes.length == 1)
				return codes[0];
			// The larger offset from the centre picks the axis, and ties go to up or down. On a
			// 100x100 pad at 0,0, a touch at 10,40 gives dx -40 and dy -10, so codes[0], left.
			float dx = x - rect.centerX(), dy = y - rect.centerY();
			if (Math.abs(dx) > Math.abs(dy))
				return dx < 0 ? codes[0] : codes[2];
			return dy < 0 ? codes[1] : codes[3];
		}
	}

	/**
	 * Filled once in onCreate in the order getControls returns, and read by GameView and the
	 * tests.
	 */
	final List<Control> controls = new ArrayList<Control>();
	/**
	 * Maps a pointer id to the code that pointer holds now. An id that has no entry reads as 0,
	 * which means nothing is held.
	 */
	private final SparseIntArray touches = new SparseIntArray();
	private final Handler handler = new Handler();
	/**
	 * pixels, samples and frame are allocated once and reused on every step.
	 */
	private final int[] pixels = new int[Emulator.WIDTH * Emulator.HEIGHT];
	private final short[] samples = new short[Emulator.SAMPLES];
	private final Bitmap frame = Bitmap.createBitmap(Emulator.WIDTH, Emulator.HEIGHT, Bitmap.Config.ARGB_8888);
	private View view;

	/**
	 * Runs on the main thread through handler, so frame and view are only ever touched from that
	 * thread.
	 */
	private final Runnable stepper = new Runnable()
	{
		public void run()
		{
			// count is the number of samples the core wrote this frame. AudioPlayer.play ignores 0
			// or less.
			int count = Emulator.stepFrame(pixels, samples);
			frame.setPixels(pixels, 0, Emulator.WIDTH, 0, 0, Emulator.WIDTH, Emulator.HEIGHT);
			AudioPlayer.play(samples, count);
			view.invalidate();
			// Reposting after 16 ms gives roughly 60 steps a second.
			handler.postDelayed(this, 16);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// loadInputs may first reset the stored controls to the defaults, so it has to run before
		// getControls reads them.
		Preferences.loadInputs(this, getApplicationContext());
		for (String[] fields : InputPreferences.getControls(this))
		{
			Control control = new Control();
			// Fields follow InputPreferences' layout: x, y, width, height, texture asset path, and
			// then the key codes from index 5 on. A button has one code and a d-pad has four.
			float x = Float.parseFloat(fields[0]), y = Float.parseFloat(fields[1]);
			control.rect = new RectF(x, y, x + Float.parseFloat(fields[2]), y + Float.parseFloat(fields[3]));
			control.codes = new int[fields.length - 5];
			for (int i = 0; i < control.codes.length; i++)
				control.codes[i] = Integer.parseInt(fields[5 + i]);
			// An empty rectangle gets no texture, so it is never drawn, and codeAt never matches
			// it.
			if (!control.rect.isEmpty())
				control.texture = loadTexture(fields[4]);
			controls.add(control);
		}
		view = new GameView(this);
		setContentView(view);
	}

	/**
	 * Returns null if the asset can't be opened. onDraw then skips that control.
	 */
	private Bitmap loadTexture(String path)
	{
		try (InputStream in = getAssets().open(path))
		{
			return BitmapFactory.decodeStream(in);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		handler.post(stepper);
	}

	@Override
	protected void onPause()
	{
		// Removing the callback stops the core from stepping and playing sound while the screen is
		// hidden.
		handler.removeCallbacks(stepper);
		super.onPause();
	}

	/**
	 * Every code, including the three special ones, is later released through Emulator.keyUp by
	 * onTouchEvent when its pointer leaves it.
	 */
	private void press(int code)
	{
		if (code == EXIT_CODE)
			finish();
		else if (code == SAVE_CODE)
			Emulator.saveState(STATE_SLOT);
		else if (code == LOAD_CODE)
			Emulator.loadState(STATE_SLOT);
		else
			Emulator.keyDown(code);
	}

	private class GameView extends View
	{
		GameView(Context context)
		{
			super(context);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			// Fits the frame inside the view without distortion. For a 320x224 frame in a 1280x720
			// view, scale is min(4, 3.214) = 3.214, the width becomes 1028.6, left is 125.7 and
			// top is 0.
			float scale = Math.min(getWidth() / (float) Emulator.WIDTH, getHeight() / (float) Emulator.HEIGHT);
			float left = (getWidth() - Emulator.WIDTH * scale) / 2, top = (getHeight() - Emulator.HEIGHT * scale) / 2;
			// Using getWidth() - left and getHeight() - top as the right and bottom keeps the
			// borders equal on both sides.
			canvas.drawBitmap(frame, null, new RectF(left, top, getWidth() - left, getHeight() - top), null);
			for (Control control : controls)
				if (control.texture != null)
					canvas.drawBitmap(control.texture, null, control.rect, null);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			int action = event.getActionMasked();
			for (int i = 0; i < event.getPointerCount(); i++)
			{
				// ACTION_UP and ACTION_CANCEL end every pointer. ACTION_POINTER_UP ends only the
				// pointer at getActionIndex.
				boolean lifted = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
						|| (action == MotionEvent.ACTION_POINTER_UP && i == event.getActionIndex());
				int code = 0;
				// The first control in the list whose rectangle contains the point wins. A lifted
				// pointer keeps code 0.
				for (Control control : controls)
					if (!lifted && code == 0)
						code = control.codeAt(event.getX(i), event.getY(i));
				int id = event.getPointerId(i), old = touches.get(id);
				// Only a change of code acts. Sliding from a d-pad's left to its up releases left
				// and then presses up. A lift turns the held code into 0, which releases it.
				if (code != old)
				{
					if (old != 0)
						Emulator.keyUp(old);
					if (code != 0)
						press(code);
					touches.put(id, code);
				}
			}
			// Every event is consumed, so later moves and lifts of the same gesture keep arriving.
			return true;
		}
	}
}
