package com.cynorio.event;

/**
 * 跳转到聊天界面的时候，需要通知关闭播放
 */
public class CloseSiBoPlayEvent {
}
