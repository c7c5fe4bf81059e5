/*
 * Holds objects under string keys through weak references, so callers sharing the getInstance
 * object can pass data without keeping it alive; getData returns null once the stored object has
 * been garbage collected.
 */
package com.cynorio.chat.util;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据的借用
 */
public class WeakDataUtil {

    private Map<String,WeakReference<Object>> map;

    private static WeakDataUtil instance ;

    public WeakDataUtil(){
        map = new HashMap<>();
    }
    public static WeakDataUtil getInstance(){
        if(instance==null){
            synchronized (WeakDataUtil.class){
                if(instance==null){
                    instance = new WeakDataUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Saving under a key that is already present replaces the earlier reference.
     */
    public void saveData( String nameIndex, Object o){
        map.put(nameIndex,new WeakReference<Object>(o));
    }

    public Object getData(String nameIndex){
        WeakReference<Object> reference = map.get(nameIndex);
        return reference.get();
    }

}
