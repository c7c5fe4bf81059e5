/*
 * Callback contract that reports recording outcomes as a RecordState and passes a view click back
 * through lightClick.
 */
package com.cynorio.ui.activity.broadcast.sibo.listener;

import android.view.View;

public interface OnRecordStateChangeListener {

    public enum RecordState {
        /**开始录制*/
        start_record,
        /**录制失败*/
        invalid_record,
        /**录制时间过短*/
        short_time_record,
        /**录制成功正常停止*/
        stop_record,
    }

    /**
     * Called with one of the four RecordState values declared above.
     */
    public void getRecordState(RecordState state);

    void lightClick(View view);
}
