/*
 * Keeps a singleton list of display strings, filled either directly or from the service names of
 * ServiceItem objects.
 */
package com.cynorio.util;

import com.cynorio.entity.ServiceItem;

import java.util.ArrayList;
import java.util.List;

public class LuckSpanValuseUtils {
    private static LuckSpanValuseUtils utils;

    public static LuckSpanValuseUtils getInstance() {
        if (utils == null) {
            synchronized (LuckSpanValuseUtils.class) {
                if (utils == null) {
                    utils = new LuckSpanValuseUtils();
                }
            }
        }
        return utils;
    }

    private List<String> values = new ArrayList<>();//显示值

    public List<String> getValues() {
        return values;
    }

    /**
     * Stores the given list itself, so later changes made by the caller show through getValues.
     */
    public void setValues(List<String> values) {
        this.values = values;
    }

    public void setValues(ArrayList<ServiceItem> list) {
        // If ArrayUtils.isEmpty reports the input empty, the old values stay; otherwise they are
        // replaced by each service name in list order.
        if (ArrayUtils.isEmpty(list)) return;
        values.clear();
        for (ServiceItem item : list) {
            values.add(item.getServicename());
        }
    }

    public void clear() {
        values.clear();
    }
}
