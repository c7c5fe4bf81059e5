/*
 * Gives entity classes reflective access to their own fields by string key, optionally matching
 * Gson SerializedName values instead of Java field names. set and get walk the same field array
 * with the same matching rule, so a key that set accepts also reads back through get.
 */
package com.cynorio.entity;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * 通过反射按字段名读写字段值的基础实体类
 */
public class BaseInfo implements Serializable {
    /**
     * 根据键值设置字段
     *
     * @param key   字段key对应的值
     * @param value 新的字段值
     */
    public void set(String key, Object value) {
        set(key, value, false);
    }

    /**
     * 根据键值设置字段
     *
     * @param key   字段key对应的值
     * @param value 新的字段值
     * @param withSerialisedName 是否使用SerialisedName
     */
    public void set(String key, Object value, boolean withSerialisedName) {
        // getDeclaredFields of the runtime class sees only fields declared in that exact class,
        // not inherited ones, so a key naming a parent's field matches nothing.
        Field[] fields = this.getClass().getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            String fieldName = field.getName();
            // 使用Gson中的SerializedName注解
            if (withSerialisedName) {
                // With the flag on, an annotated field matches only its annotation value: for
                // GroupInfo, key name finds groupname while key groupname finds nothing.
                SerializedName serializedNameAnnotation = field.getAnnotation(SerializedName.class);
                if (serializedNameAnnotation != null)
                    fieldName = serializedNameAnnotation.value();
            }
            // 匹配
            if (TextUtils.equals(fieldName, key)) {
                // 匹配成功
                try {
                    // Every matching field is assigned, and no match leaves the object unchanged
                    // without any error. A value of the wrong type makes Field.set throw
                    // IllegalArgumentException, which this catch does not handle.
                    field.set(this, value);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * 根据Key获取对应的字段值，如果没有则返回null
     *
     * @param key 字段获取key
     * @return 返回对应字段。
     */
    @Nullable
    public Object get(String key) {
        return get(key, false);
    }

    /**
     * 根据Key获取对应的字段值，如果没有则返回null
     *
     * @param key 字段获取key
     * @param withSerialisedName 是否使用SerialisedName
     * @return 返回对应字段。
     */
    @Nullable
    public Object get(String key, boolean withSerialisedName) {
        // Stays null when no field matches, so null means either no such field or a field holding
        // null. Primitives come back boxed, and if several fields match, the last one wins.
        Object result = null;
        Field[] fields = this.getClass().getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
            String fieldName = field.getName();
            // 使用Gson中的SerializedName注解
            if (withSerialisedName) {
                SerializedName serializedNameAnnotation = field.getAnnotation(SerializedName.class);
                if (serializedNameAnnotation != null) {
                    fieldName = serializedNameAnnotation.value();
                }
            }

            // 匹配
            if (TextUtils.equals(fieldName, key)) {
                // 匹配成功
                try {
                    result = field.get(this);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

}
