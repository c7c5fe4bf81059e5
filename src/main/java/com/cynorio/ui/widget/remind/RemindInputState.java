package com.cynorio.ui.widget.remind;

/**
 * 消息输入框状态
 */
public enum RemindInputState {
    
    /** 恢复最初状态 */
    STATE_ALL_HIDE, 
    
    /** 显示键盘状态 */
    STATE_SOFTINPUT, 

    /** 显示表情状态*/
    STATE_FACE, 

    /** 显示图片状态*/
    STATE_IMAGE, 

    /** 显示录音状态*/
    STATE_SOUND, 
    
}
