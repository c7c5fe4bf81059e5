/*
 * Computes countdown seconds for messages: a length-based total for text, and the time left from a
 * start time stored per name.
 */
package com.cynorio.util;

public class MsgCountDown {
    public static final int COUNT_DOWN_FINISHED = 1;
    public static final int COUNT_DOWN_INTERVAL = 1;
    public static final int TEXT_COUNTTIME = 10;
    public static final int ERRORSTATE_COUNTTIME = 10;
    public static final int IMAGE_COUNTTIME = 7;
    public static final int VOICE_COUNTTIME = 6;

    private static MsgCountDown msgCountDown;

    private MsgCountDown() {

    }

    public static MsgCountDown getInstance() {
        if (msgCountDown == null) {
            synchronized (MsgCountDown.class) {
                if (msgCountDown == null) {
                    msgCountDown = new MsgCountDown();
                }
            }
        }
        return msgCountDown;
    }


    public int getTextCountDown(String txt) {
        if (StringUtil.isEmpty(txt)) return 0;
        // Uses integer arithmetic with a floor of TEXT_COUNTTIME: 20 characters give 12, while 5
        // characters give 3 and so return 10.
        int countTime = txt.length() * 6 / 10;
        if (countTime >= TEXT_COUNTTIME) {
            return countTime;
        } else {
            return TEXT_COUNTTIME;
        }
    }

    public int getCurrentCountDown(int totalTime, String name) {
        String nowTime = DateUtil.getDate();
        // The start time is read from SPUtil under name, defaulting to "0" when none was saved.
        String startTime = SPUtil.getInstance().getBurnMsgStartTime(name, "0");
        long start = DateUtil.parseData(startTime);
        long end = DateUtil.parseData(nowTime);
        if (end < start) {
            return TEXT_COUNTTIME;
        }
        // Elapsed seconds are the parsed difference divided by 1000. With totalTime 10 and a
        // difference of 4500 this gives 10 - 4 = 6; results at or below zero return 0.
        int remaining = totalTime - (int) ((end - start) / 1000);
        if (remaining <= 0) return 0;
        return remaining;
    }

}
