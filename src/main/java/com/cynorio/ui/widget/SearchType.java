/*
 * Search kinds; fromString returns GROUP for a null or unknown name.
 */
package com.cynorio.ui.widget;

public enum  SearchType {
    LOCATION,
    GROUP,
    CONTACTS;

    public static SearchType fromString(String searchType) {
        try {
            return valueOf(searchType);
        } catch (Exception ex) {
            return GROUP;
        }
    }
}
