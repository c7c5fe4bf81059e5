/*
 * Timing constants for private broadcasts, in seconds as the comments confirm (180 is 3 minutes,
 * 600 is 10 minutes, 60 is 1 minute), covering the host's end reminders, the shared wait before
 * ending, and how long the start and audio tips show.
 */
package com.cynorio.ui.activity.broadcast.util;

public class SiboTimeUtil {

    /**
     * 主播结束私播时第一次提示时间3分钟
     */
    public static final int Sibo_First_By_Time = 180;

    /**
     * 主播结束私播时第二次提示时间10分钟
     */
    public static final int Sibo_Second_By_Time = 600;


    /**
     * 观众和主播等待结束的时间1分钟
     */
    public static final int Sibo_By_Wait_Time = 60;

    /**
     * 私播开始时显示，显示时间
     */
    public static final int Sibo_Game_Tip_Time = 60;

    /**
     * 私播开始消失所等待的时间
     */
    public static final int Sibo_Game_Tip_Wait_Time = 5;

    /**
     * 音频状态提示时间
     */
    public static final int Sibo_Audio_Tip_Time = 2;

}
