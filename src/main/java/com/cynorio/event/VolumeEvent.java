/*
 * Carries a current and a maximum volume as ints; both setters return this.
 */
package com.cynorio.event;

public class VolumeEvent {
    public int getCurrentVolume() {
        return currentVolume;
    }

    public VolumeEvent setCurrentVolume(int currentVolume) {
        this.currentVolume = currentVolume;
        return this;
    }

    public int getMaxVolume() {
        return maxVolume;
    }

    public VolumeEvent setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
        return this;
    }

    /**
     * Both start at 0, so on an unset instance an integer division of currentVolume by maxVolume
     * would throw ArithmeticException.
     */
    private int currentVolume = 0;
    private int maxVolume = 0;
}
