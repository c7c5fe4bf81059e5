/*
 * Lists the three sticker categories, each holding a string code sent to the server and put in
 * service intents; setValue changes that shared constant everywhere.
 */
package com.cynorio.util.stickers;

public enum DaoJuState {

    /**
     * 录制视频
     */
    VIDEO_RECORD("0"),
    /**
     * 私播
     */
    SIBO("1"),
    SVGA("2");

    public  String value = "0";

    DaoJuState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public DaoJuState setValue(String value) {
        this.value = value;
        return this;
    }
}
