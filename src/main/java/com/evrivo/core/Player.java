/*
 * Plays a 16-bit mono PCM buffer on the music stream, one sound at a time. play sets playing and
 * posts a PlayerRunnable delayed by the sound's length. finishPlaying clears the flag so that the
 * next play call is accepted. Calls made while playing is set are dropped, not queued. The
 * singleton keeps the first Context it is given.
 */
package com.evrivo.core;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

public final class Player {
	
	private static Player instance = null;
	
	private AudioManager audioManager;
	private int originalVolume;

	private Player(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	public static Player getInstance(Context context) {
		if(instance == null) {
			instance = new Player(context);
			return instance;
		}
		return instance;
	}
	
	boolean playing;
	private AudioTrack audioTrack;
	
	/**
	 * Synchronized on the same monitor that finishPlaying locks, so the check and the set of
	 * playing cannot interleave with the reset.
	 */
	public final synchronized void play(byte[] bytes, int frequency) {
		if(bytes != null && !playing) {			
			playing = true;
			
			// Two bytes per sample, so 32000 bytes at 16000 Hz gives 32000 / (2 × 16000) × 1000 =
			// 1000 ms.
			long ms = (long)(bytes.length / (2.0f * frequency) * 1000);
			
			// The track of the sound before is done with: its native resources go back.
			if(audioTrack != null) audioTrack.release();
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 
												   frequency, 
												   AudioFormat.CHANNEL_OUT_MONO, 
												   AudioFormat.ENCODING_PCM_16BIT, 
												   bytes.length,
												   AudioTrack.MODE_STATIC);
			
			audioTrack.setStereoVolume(1.0f, 1.0f);			
			audioTrack.write(bytes, 0, bytes.length);
			audioTrack.play();			
			
			// new Handler() binds to the calling thread's Looper, so play must be called from a
			// thread that has one.
			new Handler().postDelayed(new PlayerRunnable(this), ms);
		}
	}

	/**
	 * Called once the sound has played through, so that the next one can play.
	 */
	static void finishPlaying(Player player) {
		synchronized (player) {
			player.playing = false;
		}
	}
}
