/*
 * Stand-in for the Agora RTC SDK: the constants the app passes to the engine.
 */
package io.agora.rtc;

public class Constants {
    public static final int AUDIO_RECORDING_QUALITY_HIGH = 2;
}
