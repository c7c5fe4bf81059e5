/*
 * Wraps the service list; data stays null until filled, since there is no setter.
 */
package com.cynorio.entity;

import java.util.List;

/**
 * live/services 的返回：服务项目列表
 */
public class TotalServiceItem {

    private List<ServiceItem> data;

    public List<ServiceItem> getData() {
        return data;
    }
}
