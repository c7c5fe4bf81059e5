/*
 * Stand-in for openbeans' com.googlecode.openbeans.PropertyDescriptor: wraps the JDK's
 * java.beans.PropertyDescriptor.
 */
package com.googlecode.openbeans;

import java.lang.reflect.Method;

/**
 * Lacks openbeans' public constructors, write method and property type.
 */
public class PropertyDescriptor {

    private final java.beans.PropertyDescriptor descriptor;

    PropertyDescriptor(java.beans.PropertyDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public String getName() {
        return descriptor.getName();
    }

    public Method getReadMethod() {
        return descriptor.getReadMethod();
    }
}
