/*
 * Plays short notification sounds from a shared SoundPool and drives vibration, both gated by
 * ringer mode and AppSetting prompts, and manages audio focus. Sounds load lazily: the first play
 * records the request, initSounds starts loading all four raw resources, and the load-complete
 * listener plays the recorded sound once its sample is ready. The pool, the sample map and the
 * pending request are static and shared by all callers. The instance holds only the AudioManager
 * used for focus.
 */
package com.cynorio.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.cynorio.R;

import java.util.HashMap;
import java.util.Map;

public class AudioUtil {
	private static AudioUtil util;
	/**
	 * At most five streams play at once.
	 */
	private static final SoundPool sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	public static final Integer MSG_SOUND = 0;
	public static final Integer PUSH_SOUND = 1;
	public static final Integer CHAT_RECORD_SOUND = 2;
	public static final Integer MSG_SEND_SOUND = 3;
	/**
	 * Maps the sound constants above to SoundPool sample ids, and stays null until initSounds
	 * runs.
	 */
	private static Map<Integer, Integer> sounds = null;
	/**
	 * Only the latest pending request is kept: each write replaces the last, and the request is
	 * cleared once played.
	 */
	private static volatile Integer pendingSound = null;
	private static volatile float pendingVolumnRatio;
	private static final AudioManager am = (AudioManager) CihiApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
	private static final Vibrator vibrator = (Vibrator) CihiApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
	private static final float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	/**
	 * This pattern plays only once, since vibrate is given repeat -1.
	 */
	private static long[] pattern = { 100, 400, 100, 400 }; // 停止 开启
	
	AudioManager mAudioManager;
	private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		
		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	};
	
	
	private AudioUtil() {
		
	}
	
	public static AudioUtil getInstance() {
		if (util == null) {
			util = new AudioUtil();
		}
		return util;
	}
	
	/**
	 * Replaces any AudioManager stored by an earlier call.
	 */
	public static AudioUtil getInstance(AudioManager am) {
		if(util == null) {
			util = new AudioUtil();
		}
		util.mAudioManager = am;
		return util;
	}
	
	public void requestAudioFocus() {
		if(mAudioManager == null) {
			mAudioManager = (AudioManager)CihiApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
		}
		if(mAudioManager != null) {
			// Earphone mode turns the speakerphone off and takes focus on the voice-call stream.
			// Otherwise the speakerphone is on and the music stream is used.
			if(AppSetting.getInstance().isEarphoneMode()) {
				mAudioManager.setSpeakerphoneOn(false);
				mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			} else {
				mAudioManager.setSpeakerphoneOn(true);
				mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			}
		}
	}
	
	public void loseAudioFocus() {
		if(mAudioManager != null) {
			mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
			// Cleared so that the next requestAudioFocus fetches the system service again.
			mAudioManager = null;
		}
	}
	
	@SuppressLint("UseSparseArrays")
	public static void initSounds() {
		if (sounds == null) {
			sounds = new HashMap<Integer, Integer>();
			sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					Integer pendingId = pendingSound == null ? null : sounds.get(pendingSound);
					// Status 0 means the load succeeded. Samples that finish loading earlier are
					// skipped, so only the pending one plays.
					if (status == 0 && pendingId != null && pendingId == sampleId) {
						pendingSound = null;
						soundPool.play(sampleId, pendingVolumnRatio, pendingVolumnRatio, 1, 0, 1.0f);
					}
				}
			});
			sounds.put(MSG_SOUND, sp.load(CihiApp.getInstance(), R.raw.message, 1));
			sounds.put(PUSH_SOUND, sp.load(CihiApp.getInstance(), R.raw.push, 1));
			sounds.put(CHAT_RECORD_SOUND, sp.load(CihiApp.getInstance(), R.raw.chat_reocrd, 1));
			sounds.put(MSG_SEND_SOUND, sp.load(CihiApp.getInstance(), R.raw.sent_message, 1));
		}
	}
	
	public static void playRecordSound() {
		float volumeCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Volume follows the music stream's level; for example, 9 of 15 gives 0.6 for both
		// channels.
		final float volumnRatio = volumeCurrent / audioMaxVolumn;
		play(CHAT_RECORD_SOUND, volumnRatio);
	}

	/** 首次播放时才加载音效，加载完成后再播放 */
	private static void play(Integer sound, float volumnRatio) {
		if (sounds == null) {
			pendingVolumnRatio = volumnRatio;
			pendingSound = sound;
			initSounds();
			return;
		}
		sp.play(sounds.get(sound), volumnRatio, volumnRatio, 1, 0, 1.0f);
	}
	
	@SuppressLint("UseSparseArrays")
	public static void recvMsg(int sound, boolean alwaysPlay) {
		int currentMode = am.getRingerMode();
		switch (currentMode) {
		case AudioManager.RINGER_MODE_NORMAL:
			float volumeCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			float volumnRatio = volumeCurrent / audioMaxVolumn;
			if(alwaysPlay) {
				if(AppSetting.getInstance().isSoundPromptOpened()) {
					play(sound, volumnRatio);
				}
				if (AppSetting.getInstance().isShakePromptOpened() && sound != MSG_SEND_SOUND) {
					vibrator.vibrate(pattern, -1);
				}
			} else {
				play(sound, volumnRatio);
				if (sound != MSG_SEND_SOUND) {
					vibrator.vibrate(pattern, -1);
				}
			}
			
			break;
		case AudioManager.RINGER_MODE_SILENT:
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			if(alwaysPlay) {
				if(AppSetting.getInstance().isShakePromptOpened()) {
					vibrator.vibrate(pattern, -1);
				}
			} else {
				vibrator.vibrate(pattern, -1);
			}
			
			break;
		default:
			break;
		}
		
		
	}
}
