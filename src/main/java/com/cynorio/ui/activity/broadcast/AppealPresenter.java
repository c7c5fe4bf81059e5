/*
 * Declares a generic presenter base whose view type must implement AppealView, which adds a
 * handleMessage callback taking an Android Message.
 */
package com.cynorio.ui.activity.broadcast;

import android.os.Message;

import com.cynorio.common.presenter.BaseViewPresenter;
import com.cynorio.common.view.BasePresenterView;

public abstract class AppealPresenter<PV extends AppealPresenter.AppealView> extends BaseViewPresenter<PV> {
    public interface AppealView extends BasePresenterView {
        void handleMessage(Message msg);
    }

    public AppealPresenter(PV view) {
        super(view);
    }
}
