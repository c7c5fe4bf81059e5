package com.cynorio.util.view;

/**
 * The kinds of resource that @ResInject reads.
 */
public enum ResType {
    String, Integer
}
