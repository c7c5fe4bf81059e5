/*
 * Groups two Alipay event types: Alipay carries the signed order string that starts a payment, and
 * AlipayResult carries its outcome. Every field is final and set once by a constructor.
 */
package com.cynorio.event;

import java.util.Map;

/**
 * 支付宝支付的事件
 */
public class PaymentEvent {

    /** 发起支付：payArgs 为签好名的订单信息 */
    public static class Alipay {
        private final String payArgs;

        public Alipay(String payArgs) {
            this.payArgs = payArgs;
        }

        public String getPayArgs() {
            return payArgs;
        }
    }

    /**
     * 支付结果：code 0 表示拿到了支付宝的结果 data，否则 message 为错误提示
     */
    public static class AlipayResult {
        private final int code;
        private final String message;
        private final Object data;

        /**
         * Error result: data stays null, so code must be checked before data is used.
         */
        public AlipayResult(int code, String message) {
            this.code = code;
            this.message = message;
            this.data = null;
        }

        /**
         * Success result: code is forced to 0 and message left null; the map is returned by
         * getData typed as Object, so reading it as a map needs a cast.
         */
        public AlipayResult(Map<String, String> result) {
            this.code = 0;
            this.message = null;
            this.data = result;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public Object getData() {
            return data;
        }
    }
}
