package com.cynorio.event;

/**
 * 直播间是否播放过抽奖动画
 */

public class HavePlayLotteryEvent {
}
