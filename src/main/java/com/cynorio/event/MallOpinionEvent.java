/*
 * Holds an int result code and an order number string; each setter returns the same instance, so
 * both can be set in one chained expression.
 */
package com.cynorio.event;

public class MallOpinionEvent {
    public int getResultCode() {
        return resultCode;
    }

    public MallOpinionEvent setResultCode(int resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public MallOpinionEvent setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
        return this;
    }

    /**
     * Stays 0 until setResultCode is called.
     */
    private int resultCode;

    private String orderNumber;


}
