package com.cynorio.event;

/**
 * 切换到附近的广播
 */
public class MoveToNearBroadcastEvent {
}
