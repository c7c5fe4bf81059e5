/*
 * Integer codes for where a video recording starts, plus the RECORD_TYPE key string.
 */
package com.cynorio.ui.activity.broadcast.sibo.util;

public interface VideoRecordType {
    String RECORD_TYPE = "RECORD_TYPE";
    int FROM_ChAT = 0;
    int FROM_BOZHU_RECORD = 1;
    int FROM_IDENTITY_AUTHENTICATION = 2;
    int FROM_BROADCAST_RECORD = 3;

}
