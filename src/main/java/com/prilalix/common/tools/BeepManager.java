/*
 * Keeps a SoundPool that plays at most one stream on the music stream, and maps each caller-chosen
 * id to the sound id the pool returned when loading.
 */
package com.prilalix.common.tools;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays short sounds from raw resources through a SoundPool, each under an id of the caller's
 * choosing.
 */
public class BeepManager {

	private final Context context;
	private final SoundPool soundPool;
	private final SparseIntArray sounds = new SparseIntArray();

	public BeepManager(Context context) {
		this.context = context;
		this.soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	}

	/** Loads the raw resource rawId under the given id. */
	public void loadSound(int rawId, int id) {
		// Loading is asynchronous, so a play right after it may be silent.
		sounds.put(id, soundPool.load(context, rawId, 1));
	}

	/** Plays the sound loaded under id; loop is the number of repeats (-1 = forever). */
	public void playSound(int id, int loop) {
		// An id never loaded reads as 0, which matches no loaded sound.
		soundPool.play(sounds.get(id), 1f, 1f, 1, loop, 1f);
	}
}
