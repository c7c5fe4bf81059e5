/*
 * The group owner's version of the group details screen; beyond what a member sees, it can delete
 * members, manage members, and make the group public. setData binds a GroupInfo and stores it in
 * mGroupInfo, which the click handlers read later, so it must run before any row is clicked.
 * Member management and deletion start GroupMembersActivity for a result in different modes. The
 * three setting rows (mute, push, publicity) go through postUpdateGroup: the box is flipped at
 * once, the server call is made, the box is flipped back if the call fails, and the pair is
 * written to the local database if it succeeds.
 */
package com.cynorio.ui.activity.group;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.Constants;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.common.UIhelper;
import com.cynorio.entity.GroupInfo;
import com.cynorio.ui.activity.group.presenter.ActionCallback;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ViewInject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.im.event.ChatMsgStateEvent;
import com.im.statecode.ChatMsgState;
import com.litesuits.common.ExecutorUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import de.greenrobot.event.EventBus;

public class GroupDetailForOwnerScrollView extends LinearLayout implements
        View.OnClickListener {

    //群成员头像加载列表
    @ViewInject(R.id.layoutMembers)
    private LinearLayout mLayoutMembers;

    @ViewInject(R.id.tv_group_create_time)
    private TextView mTvGroupCrateTime;

    //群主名片
    @ViewInject(R.id.ivHead)
    private SimpleDraweeView mIvOwnerHead;

    //成员信息
    @ViewInject(R.id.tv_group_member_count)
    private TextView mTvGroupMemberCount;

    @ViewInject(R.id.tv_group_owner_name)
    private TextView mTvGroupOwnerName;

    @ViewInject(R.id.layout_invite_member)
    private View mLayoutInviteMember;

    @ViewInject(R.id.cb_block_message)
    private CheckBox mCbBlockMsg;
    @ViewInject(R.id.cb_close_push)
    private CheckBox mCbClosePush;
    @ViewInject(R.id.cb_publicity)
    private CheckBox mCbPublicity;

    @ViewInject(R.id.layout_clear_content)
    private View mLayoutClearContent;
    @ViewInject(R.id.layout_delete_members)
    private View mLayoutDeleteMember;
    @ViewInject(R.id.layout_group_member)
    private View mLayoutGroupMember;
    @ViewInject(R.id.layout_group_owner)
    private View mLayoutGroupOwner;
    @ViewInject(R.id.group_publicity)
    private View mLayoutOpen;
    @ViewInject(R.id.close_push)
    private View mLayoutPush;
    @ViewInject(R.id.block_message)
    private View mBlockMsg;

    @ViewInject(R.id.btn_dissolve_group)
    private View mBtnDissolveGroup;

    /**
     * Set by setData and read by every click handler and by clearGroupMsg.
     */
    private GroupInfo mGroupInfo;

    public GroupDetailForOwnerScrollView(Context context) {
        super(context);
        initView();
    }

    public GroupDetailForOwnerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GroupDetailForOwnerScrollView(Context context, AttributeSet attrs,
                                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Here the orientation is set before injection; injection still has to follow inflate so the
     * annotated views exist.
     */
    private void initView() {
        inflate(getContext(), R.layout.layout_group_detail_for_owner, this);
        setOrientation(VERTICAL);
        ViewUtils.inject(this, this);
        initEvent();
    }

    private void initEvent() {
        mLayoutGroupOwner.setOnClickListener(this);
        mLayoutGroupMember.setOnClickListener(this);
        mLayoutInviteMember.setOnClickListener(this);
        mLayoutDeleteMember.setOnClickListener(this);
        mLayoutClearContent.setOnClickListener(this);
        mBlockMsg.setOnClickListener(this);
        mLayoutOpen.setOnClickListener(this);
        mLayoutPush.setOnClickListener(this);
    }

    /**
     * The manager entry must be non-null, because its nick and head URL are read directly.
     */
    public void setData(GroupInfo info) {
        mGroupInfo = info;
        String createTime = info.getDate();
        // Keeps the date part of a longer value, for example "YYYY-MM-DD hh:mm" becomes
        // "YYYY-MM-DD", which the next line shows as "YYYY.MM.DD".
        if (createTime != null && createTime.length() > 10) {
            createTime = createTime.substring(0, 10);
        }
        mTvGroupCrateTime.setText(createTime.replaceAll("-", "."));
        String nick = info.getManager().getNick();
        FaceConvertUtil.setTextKeepEmoji(mTvGroupOwnerName, nick);
        // Unlike the member view, the raw head URL is passed with no thumbnail size.
        ImageLoaderHelper.displayImage(info.getManager().getHeadurl(), mIvOwnerHead);

        // Each box mirrors a string flag: isshield "1" means muted, ispush "0" means push is off,
        // and isopen "1" means the group is public.
        mCbBlockMsg.setChecked("1".equals(info.getIsshield()));
        mCbClosePush.setChecked("0".equals(info.getIspush()));
        mCbPublicity.setChecked("1".equals(info.getIsopen()));

        initMembersLayout(info);
    }

    /**
     * Public so the host can refresh the count and the avatar strip, for example after
     * GroupMembersActivity returns.
     */
    public void initMembersLayout(GroupInfo info) {
        mTvGroupMemberCount.setText(info.getMemnum() + "/" + info.getMaxmems());
        GroupUtil.initGroupMembersList(mLayoutMembers, info, true);
    }

    /**
     * This Bundle is shared by all clicks, so keys written by one launch, such as second_key, are
     * still present when a later launch reuses it.
     */
    private Bundle data = new Bundle();

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.civ_group_head:// 群头像
                UIhelper.startImageActivity((Activity) getContext(), mGroupInfo
                        .getGrouphead());
                break;

            // 群聊管理
            case R.id.layout_group_member:
                // MANAGER_MODE receives the group id, the team id and the manager; the team id is
                // passed here but not in the member view.
                data.putString("first_key", mGroupInfo
                        .getGroupid());

                data.putString("tid_key", mGroupInfo
                        .getTid());
                data.putInt("member_mode", GroupMembersActivity.MANAGER_MODE);
                data.putSerializable("second_key",
                        mGroupInfo.getManager());
                // Both member launches use request code GROUP_MEMBER, so the host activity gets
                // both results under that single code.
                UIhelper.startAcitvityForResult((Activity) getContext(),
                        GroupMembersActivity.class, data, Constants.Request.GROUP_MEMBER);
                break;
            // 删除群成员
            case R.id.layout_delete_members:
                data.putString("first_key", mGroupInfo
                        .getGroupid());

                data.putString("tid_key", mGroupInfo
                        .getTid());
                // DELETE_MODE receives no new second_key, though an earlier click may have left
                // one in the shared Bundle.
                data.putInt("member_mode", GroupMembersActivity.DELETE_MODE);

                UIhelper.startAcitvityForResult((Activity) getContext(),
                        GroupMembersActivity.class, data, Constants.Request.GROUP_MEMBER);
                break;
            // 邀请群成员
            case R.id.layout_invite_member:
                // The invite screen gets the whole GroupInfo under second_key, which replaces any
                // manager object stored there by an earlier click.
                data.putString("first_key", mGroupInfo
                        .getGroupid());

                data.putString("tid_key", mGroupInfo
                        .getTid());
                data.putSerializable("second_key",
                        mGroupInfo);
                UIhelper.startAcitvity((Activity) getContext(),
                        GroupInviteActivity.class, data);
                break;

            // 跳转到群主详情
            case R.id.layout_group_owner:
                UIhelper.startProfileActivity((Activity) getContext(), mGroupInfo.getManager().getHino());
                break;

            // 消息免打扰
            case R.id.block_message:
                // The value sent is the opposite of the current box state: a checked (muted) box
                // sends "0" and an unchecked box sends "1".
                postUpdateGroup(new Pair<>("isshield", mCbBlockMsg.isChecked() ? "0" : "1"), mCbBlockMsg);
                break;

            // 关闭群推送
            case R.id.close_push:
                // A checked box means push is off, so clicking it sends "1" to turn push back on.
                postUpdateGroup(new Pair<>("ispush", mCbClosePush.isChecked() ? "1" : "0"), mCbClosePush);
                break;

            // 公开群
            case R.id.group_publicity:
                // Same pattern as the mute row: a checked (public) box sends "0" to make the group
                // private, and an unchecked box sends "1".
                postUpdateGroup(new Pair<>("isopen", mCbPublicity.isChecked() ? "0" : "1"), mCbPublicity);
                break;

            // 清空聊天记录
            case R.id.layout_clear_content:
                clearGroupMsg();
                break;
            default:
                break;
        }
    }


    /**
     * 更新群信息
     *
     */
    private void postUpdateGroup(final Pair<String, String> kv, final CheckBox cbox) {

        // Optimistic update: the box changes before the server answers, and failure() undoes it.
        cbox.toggle();

        //使用伪同步
        GroupUtil.postUpdateGroup(mGroupInfo.getGroupid(), kv, new ActionCallback<String>() {

            @Override
            public void success(String msg) {

                // 更新数据库信息
                ExecutorUtil.execute(new Runnable() {

                    @Override
                    public void run() {
                        // Runs on a background executor; the same kv pair sent to the server is
                        // written to the local group row, keyed by group id.
                        DatabaseUtil dbUtil = new DatabaseUtil();
                        dbUtil.open();
                        dbUtil.updateGroupInfo(mGroupInfo.getGroupid(), kv);
                        dbUtil.close();
                    }
                });
            }

            @Override
            public void failure(@Nullable String errorMsg) {
                // Reverses the toggle made before the request, so the box shows the unchanged
                // server value.
                cbox.toggle();
            }
        });
    }

    //清空聊天记录
    public void clearGroupMsg() {

        // The event is posted before the SDK call so that open chat screens for this team id clear
        // along with the stored history.
        EventBus.getDefault().post(new ChatMsgStateEvent().setTo(mGroupInfo.getTid()).setState(ChatMsgState.CLEAR_CHAT_HISTORY));
        NIMClient.getService(MsgService.class)
                .clearChattingHistory(mGroupInfo.getTid(), SessionTypeEnum.Team);
        ToastUtil.showToast(getContext(), "已清空聊天记录", 0);
    }

    /**
     * The host supplies the dissolve action; the null check skips wiring when the button was not
     * bound.
     */
    public void setDissolveGroupClickListener(OnClickListener listener) {
        if (null != mBtnDissolveGroup)
            mBtnDissolveGroup.setOnClickListener(listener);
    }
}
