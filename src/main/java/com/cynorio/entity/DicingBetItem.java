/*
 * Wraps the bet amount options from dice/paylist; each DataBean pairs an id with a value string.
 */
package com.cynorio.entity;

import java.util.List;

/**
 * dice/paylist 的返回：可选的下注额
 */
public class DicingBetItem {

    /**
     * Stays null until filled, since there is no setter or initializer.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String value;

        public String getId() {
            return id;
        }

        public String getValue() {
            return value;
        }
    }
}
