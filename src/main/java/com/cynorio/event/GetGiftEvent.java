/*
 * An empty type: instances hold no data beyond their class.
 */
package com.cynorio.event;

public class GetGiftEvent {

    /**
     * 获得礼物
     */
}
