/*
 * Presenter-side view contract that adds a handler and a network-error callback.
 */
package com.cynorio.common.view;

import com.cynorio.ui.base.HandlerCompat;

public interface BasePresenterView extends BaseView{

    HandlerCompat getHandler();
    void networkError(int sessionType, String errorMsg);

}
