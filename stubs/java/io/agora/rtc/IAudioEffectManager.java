/*
 * Stand-in for the Agora RTC SDK: sound effect settings of an engine.
 */
package io.agora.rtc;

public interface IAudioEffectManager {
    int setEffectsVolume(double volume);
}
