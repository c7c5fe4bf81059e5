/*
 * After a successful delete, removes the selected members from the adapter; everything else comes
 * from GroupMemberPresenter.
 */
package com.cynorio.ui.activity.group.presenter;

public class GroupMemberDeletePresenter extends GroupMemberPresenter {

    public GroupMemberDeletePresenter(GroupMembersView view) {
        super(view);
    }

    @Override
    public void postDeleteSuccess() {
        getAdapter().removeItems(getSelectedMembers());
    }
}
