/*
 * Carries one order number string, which stays null until the chained setter is called.
 */
package com.cynorio.event;

public class OrderPaySuccessEvent {
    public String getOrderNo() {
        return orderNo;
    }

    public OrderPaySuccessEvent setOrderNo(String orderNo) {
        this.orderNo = orderNo;
        return this;
    }

    private String orderNo;
}
