/*
 * Generic view contract that exposes a callback object of a chosen type.
 */
package com.cynorio.common.view;

/**
 * base view
 */
public interface BaseView<Callback> {
    Callback getCallback();
}
