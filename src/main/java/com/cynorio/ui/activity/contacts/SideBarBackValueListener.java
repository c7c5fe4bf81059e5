/*
 * Two callbacks, backForFocus and backForFans, each receive a String value.
 */
package com.cynorio.ui.activity.contacts;

public interface SideBarBackValueListener {
    void backForFocus(String value);
    void backForFans(String value);
}
