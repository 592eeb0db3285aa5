/*
 * Plays short effects through one shared SoundPool and music through one shared MediaPlayer. Each
 * instance built with a resource loads it into the pool, keeps its sample id and registers itself
 * in playerPools, so after release initSoundPool can build a new pool and reload every registered
 * sound. Music calls stop the current track before creating another and do nothing when the same
 * resource is already playing, as tracked by playedId.
 */
package biz.tz.velight.model;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import biz.tz.velight.RG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayersPool {
	
	private static int MAX_STREAMS = 4;

	private static float SOUND_VOLUME_COEFF = 0.2f;
	
	private static SoundPool soundPool;
	
	public int resId;
	
	private int soundId;	
	
	private AudioManager audioManager;

	/**
	 * Maps resource id to SoundPool sample id for playSound(int); reloading puts the new id over
	 * the old one.
	 */
	private static HashMap<Integer, Integer> soundPoolMap = new HashMap<Integer, Integer>();
	
	private static List<PlayersPool> playerPools = new ArrayList<PlayersPool>();
	
	public static MediaPlayer playing;
	
	private static int playedId;
	
	public PlayersPool(Context context, int resId, boolean circle, AudioManager audioManager) {
		if (soundPool == null) {
			soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 100);
		}
		// In a constructor this field is always still null, so the given manager is always stored.
		if (this.audioManager == null) {
			this.audioManager = audioManager;
		}
		
		initSound(context, resId);
		playerPools.add(this);
		this.resId = resId;
	}

	public PlayersPool(AudioManager audioManager) {
		if (soundPool == null) {
			soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 100);
		}
		if (this.audioManager == null) {
			this.audioManager = audioManager;
		}
	}

	public int initSound(Context context, int resId) {
		// SoundPool.load returns the sample id at once, while the sound itself loads in the
		// background.
		int soundId = soundPool.load(context, resId, 1);
		soundPoolMap.put(resId, soundId);
		this.soundId = soundId;
		
		return soundId;
	}
	
	public void playSound(int resId) {
		// SoundPool takes volumes from 0 to 1, so the stream volume is given as a share of its maximum.
		float streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// For a resId never loaded, get returns null and unboxing it throws a
		// NullPointerException.
		soundPool.play(soundPoolMap.get(resId), streamVolume, streamVolume, 1, 0, 1f);	
	} 
	
	public static void playSound(Context context, int resId, int volume) {
		// playedId is 0 at first and -1 after a stop, so a request for the resource already
		// playing is ignored.
		if (resId!=playedId) {
			stopPlayCircle();
			// One attempt: create gives null for a track it can't play, and a retry would fail the
			// same way. An exception in create or start is logged.
			if (playing==null) {
				try {
					playing = MediaPlayer.create(context, resId);
					playing.setAudioStreamType(AudioManager.STREAM_MUSIC);
					playing.setVolume(volume, volume);
					playing.start();				
					playedId = resId;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Hook run after each effect played by playSound(); empty here, so subclasses can react.
	 */
	protected void onCompletePlay() {
	}
	
	public final synchronized void playSound() {
		if (RG.SOUND_ON) {
			int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Volume is scaled and kept within SoundPool's 0 to 1, e.g. stream volume 3 gives 0.6.
			float volume = Math.min(1f, streamVolume * SOUND_VOLUME_COEFF);		
			soundPool.play(soundId, volume, volume, 1, 0, 1f);	

			onCompletePlay();
		} 
	}
	
	public static final synchronized void playCircle(Context context, int resId) {
		// Unlike the static playSound, this checks RG.SOUND_ON and sets the track to loop.
		if (RG.SOUND_ON && resId!=playedId) {
			stopPlayCircle();
			if (playing==null) {
				try {
					playing = MediaPlayer.create(context, resId);
					playing.setAudioStreamType(AudioManager.STREAM_MUSIC);
					playing.setLooping(true);
					playing.start();				
					playedId = resId;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static final void release() {
		if (soundPool != null) {
			// Setting the pool to null lets initSoundPool rebuild it; until then the instance
			// playSound methods would fail on the null pool.
			soundPool.release();
			soundPool = null;
		}
	}
	
	public static final synchronized void stopPlayCircle() {
		if (playing!=null) {
			playing.stop();
			playing.release();
			playing = null;
			// -1 clears the current id so the next request for any resource starts a track.
			playedId = -1;
		}
	}

	public static void initSoundPool(Context context) {
		if (soundPool == null) {
			soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 100);
			for (PlayersPool pool : playerPools) {
				// initSound also replaces each instance's soundId, since sample ids from the
				// released pool no longer apply.
				pool.initSound(context, pool.resId);
			}
		}
	}
}
