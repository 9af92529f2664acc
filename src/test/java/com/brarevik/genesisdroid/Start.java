/*
 * Launches the app as the launcher would, prints the title and each menu button's text, and draws
 * the window, plus a showing dialog, into one bitmap saved as a PNG. The HTTP server from
 * prepareDevice runs until the end.
 */
package com.brarevik.genesisdroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvivia.segashb.Main;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command: launches the app as the device's launcher would, prints what
 * it shows and saves the screen as target/screen.png. A start, not a test: surefire skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		HttpServer server = AppTest.prepareDevice();
		Activity main = AppTest.launch().get();
		System.out.println("Title: " + main.getTitle());
		// The menu is taken as the parent of the load-ROM button, and every child is cast to
		// TextView.
		ViewGroup menu = (ViewGroup) main.findViewById(com.calvivia.segashb.R.id.buttonLoadRom).getParent();
		for (int i = 0; i < menu.getChildCount(); i++)
			System.out.println("Button: " + ((TextView) menu.getChildAt(i)).getText());
		View screen = main.getWindow().getDecorView();
		// The bitmap matches the decor view's size, which is known only once the activity has been
		// laid out.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		AlertDialog dialog = AppTest.dialog();
		if (dialog != null && dialog.isShowing())
		{
			System.out.println("Dialog: " + AppTest.title(dialog) + "\n" + org.robolectric.Shadows.shadowOf(dialog).getMessage());
			View window = dialog.getWindow().getDecorView();
			// Centres the dialog on the screen: with a 480-wide screen and a 400-wide dialog, the
			// canvas moves 40 right.
			canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		// The path is relative to the working directory, so the target folder must already exist.
		try (OutputStream out = new FileOutputStream("target/screen.png"))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Zero means the server stops at once without waiting for open exchanges.
		server.stop(0);
	}
}
