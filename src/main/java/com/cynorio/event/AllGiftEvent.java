package com.cynorio.event;

/**
 * 打赏事件
 */

public class AllGiftEvent {
}
