/*
 * Declares no fields or methods, so only its type carries meaning.
 */
package com.cynorio.event;

public class DicingIsPlayingEvent {
    /** 用于查询骰子是否在播放 */
}
