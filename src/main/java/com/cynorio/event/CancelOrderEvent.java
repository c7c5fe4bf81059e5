/*
 * Carries one order number, null until setOrderNo is called; the setter returns this for chaining.
 */
package com.cynorio.event;

/**
 * 取消订单或者确认订单成功后主动刷新页面
 */

public class CancelOrderEvent {

    private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }

    public CancelOrderEvent setOrderNo(String orderNo) {
        this.orderNo = orderNo;
        return this;
    }
}
