/*
 * Stand-in for openbeans' com.googlecode.openbeans.IntrospectionException (the java.beans API for
 * Android): thrown when a class cannot be introspected.
 */
package com.googlecode.openbeans;

public class IntrospectionException extends Exception {

    public IntrospectionException(String message) {
        super(message);
    }
}
