/*
 * Carries the number of the order whose payment succeeded, set once in the constructor.
 */
package com.cynorio.event;

/**
 * 订单支付成功
 */
public class OrderPaySuccess {

    private String orderNo;

    public OrderPaySuccess(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
