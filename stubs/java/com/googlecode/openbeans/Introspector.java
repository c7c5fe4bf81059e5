/*
 * Stand-in for openbeans' com.googlecode.openbeans.Introspector (the java.beans API for Android):
 * getBeanInfo delegates to the JDK's java.beans.Introspector, which the host JVM has.
 */
package com.googlecode.openbeans;

public class Introspector {

    public static BeanInfo getBeanInfo(Class<?> beanClass) throws IntrospectionException {
        try {
            return new BeanInfo(java.beans.Introspector.getBeanInfo(beanClass));
        } catch (java.beans.IntrospectionException e) {
            throw new IntrospectionException(e.getMessage());
        }
    }
}
