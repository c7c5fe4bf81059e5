package com.cynorio.event;

/**
 * 通知关闭当前选择礼物的页面
 */

public class FinishCurrentPageEvent {
}
