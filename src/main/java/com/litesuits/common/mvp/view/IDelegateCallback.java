package com.litesuits.common.mvp.view;

/**
 * What a view delegate reports back to its presenter; each screen's callback extends this.
 */
public interface IDelegateCallback {
}
