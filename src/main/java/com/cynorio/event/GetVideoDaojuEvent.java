package com.cynorio.event;

/**
 * 看视频获得的道具发送到需要的页面
 */

public class GetVideoDaojuEvent {
}
