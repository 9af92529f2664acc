package com.brarevik.genesisdroid;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the core's 16-bit stereo samples. The sound compatibility setting multiplies
 * the output's buffer: a larger buffer breaks up less on a slow device.
 */
public class AudioPlayer
{
	static final int RATE = 44100;
	static int compat = 1;
	static AudioTrack track;

	public static void setCompat(int value)
	{
		// A changed compat only takes effect on a new track, so the current one is released and
		// the next play builds it at the new size.
		if (value != compat)
			destroy();
		compat = value;
	}

	public static void play(short[] samples, int count)
	{
		if (count <= 0)
			return;
		// The track is built on the first samples, with the minimum buffer times compat: compat 3
		// gives three times the minimum.
		if (track == null)
		{
			int size = AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT) * compat;
			track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
			track.play();
		}
		track.write(samples, 0, count);
	}

	public static void destroy()
	{
		if (track != null)
		{
			track.stop();
			track.release();
			track = null;
		}
	}
}
