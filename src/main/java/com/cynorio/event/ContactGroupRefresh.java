/*
 * Carries one group id, null until set; the setter returns this, so the event builds inline.
 */
package com.cynorio.event;

/*
* 群组资料更新后（设置里面好友标签），通知更新群组资料以及聊天记录界面重置用户
* */
public class ContactGroupRefresh {

    private String groupId;

    public String getGroupId() {
        return groupId;
    }

    public ContactGroupRefresh setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }
}
