package com.cynorio.event;

/**
 * 骰子游戏的 IM 通知（对方接受 diceaccept / 拒绝 dicerefuse）
 */
public class HavePlayDicingEvent {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The payload Gson reads from the IM message.
     */
    public static class DataBean {
        private String status;

        public String getStatus() {
            return status;
        }
    }
}
