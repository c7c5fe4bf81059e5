/*
 * fromString maps any null or unmatched name to NORMALCHAT.
 */
package com.cynorio.ui.activity.chat;

public enum  ChatType {
    GROUPCHAT,NORMALCHAT;

    public static ChatType fromString(String value) {
        try {
            return valueOf(value);
        } catch (Exception e) {
            return NORMALCHAT;
        }
    }
}
