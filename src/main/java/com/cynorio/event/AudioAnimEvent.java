/*
 * Carries audio animation state for one voiceId. The isStart and isStop flags are independent and
 * both false by default, so a sender must set each one it needs. voiceId starts as an empty
 * string, not null.
 */
package com.cynorio.event;

public class AudioAnimEvent {

    // 广播中
    private boolean isStart = false;


    // 停止播放
    private boolean isStop = false;

    // 广播id
    private String voiceId = "";

    public boolean isStart() {
        return isStart;
    }

    public AudioAnimEvent setStart(boolean start) {
        isStart = start;
        return this;
    }

    public boolean isStop() {
        return isStop;
    }

    public AudioAnimEvent setStop(boolean stop) {
        isStop = stop;
        return this;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public AudioAnimEvent setVoiceId(String voiceId) {
        this.voiceId = voiceId;
        return this;
    }
}
