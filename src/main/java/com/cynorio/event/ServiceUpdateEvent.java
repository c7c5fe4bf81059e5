/*
 * Pairs a string type with a ServiceItem. Both start null and are set through setters that return
 * this, so one chained expression can build the object.
 */
package com.cynorio.event;

import com.cynorio.entity.ServiceItem;

public class ServiceUpdateEvent {
    private String type;

    private ServiceItem item;

    public String getType() {
        return type;
    }

    public ServiceUpdateEvent setType(String type) {
        this.type = type;
        return this;
    }

    public ServiceItem getItem() {
        return item;
    }

    public ServiceUpdateEvent setItem(ServiceItem item) {
        this.item = item;
        return this;
    }
}
