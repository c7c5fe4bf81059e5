/*
 * Copies each readable bean property into a map keyed by property name, using introspection and
 * skipping the class property and null values. Failures are printed and never thrown, so callers
 * always get a map back, which may be empty.
 */
package com.im.util;

import com.googlecode.openbeans.BeanInfo;
import com.googlecode.openbeans.Introspector;
import com.googlecode.openbeans.PropertyDescriptor;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Description：Javabean对应Map的相互转换
 */
public class BeanMapConvertUtil {
    /**
     * bean -> map
     */
    public static Map bean2Map(Object bean) {
        Map map = new HashMap();
        Method getter = null;
        // Getters take no arguments, so one empty array serves every invoke call.
        Object[] args = new Object[0];
        try {
            // A null bean throws here and is caught below, which yields an empty map.
            BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass());
            PropertyDescriptor[] props = beanInfo.getPropertyDescriptors();

            if (props != null && props.length > 0) {
                for (PropertyDescriptor prop : props) {
                    String name = prop.getName();// 属性名称

                    if (!name.equals("class")) {// 过滤Class属性

                        // A property without a getter is skipped, and a getter that throws leaves
                        // out only its own property.
                        getter = prop.getReadMethod();  //获取Getter
                        if (getter == null)
                            continue;
                        Object value;
                        try {
                            value = getter.invoke(bean, args);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        // Null values are left out, so a missing key and a null property look the
                        // same; for example, name=a and age=null gives {name=a}.
                        if (value != null)
                            map.put(name, value);//将名称-值对存在Map中
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
