/*
 * Reports the voice-call stream volume as a percentage of its maximum.
 */
package com.cynorio.util;

import android.content.Context;
import android.media.AudioManager;

public class VolumeUtil {

	/**
	 * 获取司保的音量
	 */
	public static double getSibBoVolume(){
		AudioManager audioManager=(AudioManager) CihiApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		return getSibBoVolume(currentVolume, maxVolume);
	}
	
	public static double getSibBoVolume(int currentVolume,int maxVolume){
		// A zero maximum returns 0 instead of dividing by zero.
		if(maxVolume==0){
			return 0;
		}
		// Integer arithmetic truncates before the result widens to double: volume 3 of a maximum
		// of 7 gives 300/7 = 42, so 42.0.
		return currentVolume*100/maxVolume;
	}
}
