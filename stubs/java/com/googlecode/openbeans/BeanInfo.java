/*
 * Stand-in for openbeans' com.googlecode.openbeans.BeanInfo: wraps the JDK's java.beans.BeanInfo.
 */
package com.googlecode.openbeans;

/**
 * Unlike openbeans, gives no bean, method or event descriptors.
 */
public class BeanInfo {

    private final java.beans.BeanInfo info;

    BeanInfo(java.beans.BeanInfo info) {
        this.info = info;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        java.beans.PropertyDescriptor[] props = info.getPropertyDescriptors();
        if (props == null) {
            return null;
        }
        PropertyDescriptor[] result = new PropertyDescriptor[props.length];
        for (int i = 0; i < props.length; i++) {
            result[i] = new PropertyDescriptor(props[i]);
        }
        return result;
    }
}
