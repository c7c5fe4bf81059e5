/*
 * Null-safe emptiness checks: each overload treats null the same as an empty collection, map or
 * array.
 */
package com.cynorio.util;

import java.util.Collection;
import java.util.Map;

/**
 * 集合判空
 */
public class ArrayUtils {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
