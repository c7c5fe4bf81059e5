/*
 * An instance carries no data, so only its type distinguishes it.
 */
package com.cynorio.event;

public class DialogDismissEvent {
    /** 通知dialog消失 */
}
