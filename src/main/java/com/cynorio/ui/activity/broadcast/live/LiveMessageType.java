/*
 * View-type codes that LiveMessageAdapter assigns to text, gift and tip rows.
 */
package com.cynorio.ui.activity.broadcast.live;

public interface LiveMessageType {

    int LIVE_MESSAGE_TEXT = 0;
    int LIVE_MESSAGE_GIFT = 1;
    int LIVE_MESSAGE_TIP = 2;
}
