/*
 * Stand-in for the Genesis emulator core, a native library that is not rebuilt here.
 * It keeps the paths it is given, the loaded ROM, the pressed keys and a frame counter:
 * a frame is a blank picture with silent samples, and a state slot is a file in the
 * states folder that holds the frame counter.
 */
package com.brarevik.genesisdroid;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Emulator
{
	public static final int WIDTH = 320;
	public static final int HEIGHT = 224;
	public static final int SAMPLES = 735 * 2;

	static String apkPath, basePath, bintempPath, statesPath, sramPath, cheatsPath;
	static String rom;
	static boolean running;
	static long frames;
	static final Set<Integer> pressed = new HashSet<Integer>();

	public static void init(String apk)
	{
		apkPath = apk;
	}

	public static void setPaths(String base, String bintemp, String states, String sram, String cheats)
	{
		basePath = base;
		bintempPath = bintemp;
		statesPath = states;
		sramPath = sram;
		cheatsPath = cheats;
	}

	public static int loadRom(String path)
	{
		try (InputStream in = new FileInputStream(path))
		{
			while (in.read(new byte[4096]) > 0);
		}
		catch (IOException e)
		{
			return -1;
		}
		rom = path;
		frames = 0;
		pressed.clear();
		running = true;
		return 0;
	}

	public static void destroy()
	{
		running = false;
		pressed.clear();
	}

	public static int stepFrame(int[] pixels, short[] samples)
	{
		if (!running)
			return 0;
		Arrays.fill(pixels, 0xFF000000);
		Arrays.fill(samples, (short) 0);
		frames++;
		return SAMPLES;
	}

	public static void keyDown(int code)
	{
		pressed.add(code);
	}

	public static void keyUp(int code)
	{
		pressed.remove(code);
	}

	private static File stateFile(int slot)
	{
		return new File(statesPath, new File(rom).getName() + ".st" + slot);
	}

	public static boolean saveState(int slot)
	{
		if (rom == null)
			return false;
		try (FileWriter out = new FileWriter(stateFile(slot)))
		{
			out.write(Long.toString(frames));
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public static boolean loadState(int slot)
	{
		if (rom == null)
			return false;
		try (BufferedReader in = new BufferedReader(new FileReader(stateFile(slot))))
		{
			frames = Long.parseLong(in.readLine().trim());
			return true;
		}
		catch (IOException | RuntimeException e)
		{
			return false;
		}
	}
}
