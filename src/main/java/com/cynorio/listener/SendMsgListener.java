/*
 * Callback that reports a failed message send with its mid and an error text.
 */
package com.cynorio.listener;

public interface SendMsgListener {
    public void OnSendMsgError(String mid, String message);
}
