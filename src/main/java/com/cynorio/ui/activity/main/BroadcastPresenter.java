/*
 * Generic base presenter whose view type must implement AppealView, which adds scroll-to-top and a
 * notify-data-changed-once setter to the base view contract.
 */
package com.cynorio.ui.activity.main;

import com.cynorio.common.presenter.BaseViewPresenter;
import com.cynorio.common.view.BasePresenterView;

public abstract class BroadcastPresenter<View extends BroadcastPresenter.AppealView> extends BaseViewPresenter<View> {
    public BroadcastPresenter(View view) {
        super(view);
    }

    public interface AppealView extends BasePresenterView {
        void scrollToTop(boolean smooth);

        void setIsNotifyDataChangedOnce(boolean isNotifyDataChangedOnce);
    }
}
