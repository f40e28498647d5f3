/*
 * Plays short notification sounds from a SoundPool and runs vibration patterns, all through static
 * state. initSounds must run first: it sets the context, pool, id map and AudioManager that the
 * other methods read. loadSounds then registers the sound under index 1, and playSound plays it at
 * the notification stream's volume.
 */
package com.drarolix;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.dravonex.MobileDoctorCH.R;

import java.util.HashMap;

/**
 * 提示音与震动
 */
public class SoundManager {
	private static SoundManager instance;
	private static SoundPool soundPool;
	private static HashMap<Integer, Integer> soundPoolMap;
	private static AudioManager audioManager;
	private static Context context;

	public static synchronized SoundManager getInstance() {
		if (instance == null)
			instance = new SoundManager();
		return instance;
	}

	public static void initSounds(Context theContext) {
		context = theContext;
		// Calling initSounds again frees the previous pool before it is replaced.
		if (soundPool != null)
			soundPool.release();
		// Up to four sounds can play at the same time.
		soundPool = new SoundPool.Builder().setMaxStreams(4).build();
		soundPoolMap = new HashMap<Integer, Integer>();
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/** 提示音 1：R.raw.news */
	public static void loadSounds() {
		soundPoolMap.put(1, soundPool.load(context, R.raw.news, 1));
	}

	public static void playSound(int index, float speed) {
		// An unknown index plays nothing, and so does any index before initSounds has run.
		Integer soundId = soundPoolMap == null ? null : soundPoolMap.get(index);
		if (soundId == null)
			return;
		// The cast comes before the division: a stream volume of 5 out of a max of 7 gives 0.714,
		// where int division would give 0.
		float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)
				/ audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		// Priority is 1, and loop 0 plays the sound once; speed is the playback rate.
		soundPool.play(soundId, volume, volume, 1, 0, speed);
	}

	/** pattern：{延迟, 震动, ...}；repeat 为 -1 时不重复 */
	public static void playVibator(Context context, long[] pattern, int repeat) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(pattern, repeat);
	}
}
