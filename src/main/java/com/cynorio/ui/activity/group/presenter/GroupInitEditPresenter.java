/*
 * Edit-mode variant of the group init presenter: confirming asks the view to update the existing
 * group, and messages go straight to the base handler.
 */
package com.cynorio.ui.activity.group.presenter;

import android.os.Message;

public class GroupInitEditPresenter extends GroupInitPresenter {

    public GroupInitEditPresenter(GroupInitView view) {
        super(view);
    }

    @Override
    public void performConfirm() {
        getView().updateGroup();
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }


}
