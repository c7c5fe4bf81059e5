/*
 * Mutable holder for a subtype and a message string; each setter returns the same instance, so
 * both values can be set in one chained expression.
 */
package com.im.bean;

public class AttachCommon {
    /*附件通用公共部分的实现
    * */
    private String subtype;
    private String message;

    public String getSubtype() {
        return subtype;
    }

    public AttachCommon setSubtype(String subtype) {
        this.subtype = subtype;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public AttachCommon setMessage(String message) {
        this.message = message;
        return this;
    }
}
