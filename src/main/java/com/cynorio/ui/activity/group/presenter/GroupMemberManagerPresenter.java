/*
 * After a successful delete, removes the selected members from the adapter, then leaves edit mode
 * through outEditMode.
 */
package com.cynorio.ui.activity.group.presenter;

public class GroupMemberManagerPresenter extends GroupMemberPresenter {

    public GroupMemberManagerPresenter(GroupMembersView view) {
        super(view);
    }

    @Override
    public void postDeleteSuccess() {
        getAdapter().removeItems(getSelectedMembers());
        outEditMode();
    }
}
