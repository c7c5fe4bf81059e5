package com.cynorio.ui.widget.subscaleview.decoder;

/**
 * Factory for decoder instances.
 */
public interface DecoderFactory<T> {

    /**
     * @return a new decoder instance.
     */
    T make() throws IllegalAccessException, InstantiationException;

}
