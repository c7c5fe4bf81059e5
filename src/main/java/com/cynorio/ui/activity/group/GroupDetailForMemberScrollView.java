/*
 * A member's read-only view of a group's details, which also lets the member change the group's
 * mute and push settings and clear the chat history. setData fills the screen from a GroupInfo and
 * keeps it in mGroupInfo, and every later click handler reads from that field, so setData must be
 * called before any row is clicked. Clicks open member, invite or owner-profile screens, or send a
 * settings change through postUpdateGroup. postUpdateGroup flips the check box at once, sends the
 * change to the server, flips the box back if the call fails, and saves the new value to the local
 * database if it succeeds.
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
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.common.UIhelper;
import com.cynorio.entity.GroupInfo;
import com.cynorio.ui.activity.group.presenter.ActionCallback;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.PhotoThumbUtil;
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

/**
 * 获取数据方式：传入GroupInfo
 * 功能：1.初始化界面
 * 2.初始化事件及跳转
 * 3.清空聊天记录
 */
public class GroupDetailForMemberScrollView extends LinearLayout implements
        View.OnClickListener {


    //群成员头像加载列表
    @ViewInject(R.id.layoutMembers)
    private LinearLayout mLayoutMembers;

    /**
     * Shows the group's creation date, shortened by setData.
     */
    @ViewInject(R.id.tv_group_create_time)
    private TextView mTvGroupCrateTime;

    @ViewInject(R.id.ivHead)
    private SimpleDraweeView mIvOwnerHead;

    //成员信息
    @ViewInject(R.id.tv_group_member_count)
    private TextView mTvGroupMemberCount;

    @ViewInject(R.id.tv_group_owner_name)
    private TextView mTvGroupOwnerName;

    @ViewInject(R.id.layout_clear_content)
    private View mLayoutClearContent;
    @ViewInject(R.id.layout_group_member)
    private View mLayoutGroupMember;
    @ViewInject(R.id.layout_group_owner)
    private View mLayoutGroupOwner;

    @ViewInject(R.id.cb_block_message)
    private CheckBox mCbBlockMsg;
    @ViewInject(R.id.cb_close_push)
    private CheckBox mCbClosePush;

    @ViewInject(R.id.layout_invite_member)
    private View mLayoutInviteMember;
    @ViewInject(R.id.block_message)
    private View mBlockMsg;
    @ViewInject(R.id.close_push)
    private View mClosePush;

    @ViewInject(R.id.btn_quit_group)
    private View mBtnQuitGroup;

    /**
     * The group most recently passed to setData, read by every click handler; it is null until
     * setData runs.
     */
    private GroupInfo mGroupInfo;

    public GroupDetailForMemberScrollView(Context context) {
        super(context);
        initView();
    }

    public GroupDetailForMemberScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GroupDetailForMemberScrollView(Context context, AttributeSet attrs,
                                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_group_detail_for_member, this);
        // Must follow inflate, because the annotated views can only be found once the layout has
        // been added to this view.
        ViewUtils.inject(this, this);
        setOrientation(VERTICAL);
        initEvent();
    }

    /**
     * Listeners go on the row views, not on the check boxes; postUpdateGroup toggles the boxes in
     * code.
     */
    private void initEvent() {
        mLayoutGroupOwner.setOnClickListener(this);
        mLayoutGroupMember.setOnClickListener(this);
        mLayoutInviteMember.setOnClickListener(this);
        mLayoutClearContent.setOnClickListener(this);
        mBlockMsg.setOnClickListener(this);
        mClosePush.setOnClickListener(this);
    }

    /**
     * Fills the screen from info and stores it for the click handlers; the manager entry must not
     * be null, since its nick and head URL are read with no check.
     */
    public void setData(GroupInfo info) {
        mGroupInfo = info;

        // A date longer than 10 characters is cut to its first 10, and dashes are turned to dots;
        // a null value leaves the text view as it was.
        String createTime = info.getDate();
        if (createTime != null) {
            if (createTime.length() > 10)
                createTime = createTime.substring(0, 10);
            mTvGroupCrateTime.setText(createTime.replaceAll("-", "."));
        }

        info.getGroupdes();
        // Shown as members over capacity, for example memnum 12 and maxmems 50 give "12/50";
        // initMembersLayout below sets the same text again.
        mTvGroupMemberCount.setText(info.getMemnum() + "/" + info.getMaxmems());

        String nick = info.getManager().getNick();
        FaceConvertUtil.setTextKeepEmoji(mTvGroupOwnerName, nick);
        // The owner's avatar is loaded at the list-thumbnail size and not as the full image.
        ImageLoaderHelper.displayImage(PhotoThumbUtil.getUrlByThumbnail(info.getManager().getHeadurl(),
                PhotoThumbUtil.PhotoThumb.LISTW), mIvOwnerHead);

        // Server values are strings: isshield "1" means messages are muted, so the box is checked.
        mCbBlockMsg.setChecked("1".equals(info.getIsshield()));
        // ispush "0" means push is off, so the "close push" box is checked when push is disabled.
        mCbClosePush.setChecked("0".equals(info.getIspush()));

        initMembersLayout(info);
    }

    /**
     * Public so the host can refresh the count and the avatar strip when the member list changes,
     * without setting every other field again.
     */
    public void initMembersLayout(GroupInfo info) {
        mTvGroupMemberCount.setText(info.getMemnum() + "/" + info.getMaxmems());
        GroupUtil.initGroupMembersList(mLayoutMembers, info, true);
    }

    /**
     * Lets the host handle the quit button; the null check skips wiring when the button was not
     * bound.
     */
    public void setQuitGroupClickListener(OnClickListener listener) {
        if (null != mBtnQuitGroup)
            mBtnQuitGroup.setOnClickListener(listener);
    }

    /**
     * One Bundle is kept for the view's life and filled again on each click, so keys put there by
     * an earlier click stay in it for later launches.
     */
    private Bundle data = new Bundle();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.civ_group_head:// 群头像
                UIhelper.startImageActivity((Activity) getContext(), mGroupInfo
                        .getGrouphead());
                break;
            // 查看群成员
            case R.id.layout_group_member:
                data.putString("first_key", mGroupInfo
                        .getGroupid());

                data.putInt("member_mode", GroupMembersActivity.VIEW_MODE);
                data.putSerializable("second_key",
                        mGroupInfo.getManager());
                UIhelper.startAcitvity((Activity) getContext(),
                        GroupMembersActivity.class, data);
                break;
            // 邀请群成员
            case R.id.layout_invite_member:
                data.putString("first_key", mGroupInfo
                        .getGroupid());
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
                // The value is chosen from the box state before it toggles: a checked box (muted,
                // "1") sends "0" to unmute, and an unchecked box sends "1".
                postUpdateGroup(new Pair<>("isshield", mCbBlockMsg.isChecked() ? "0" : "1"), mCbBlockMsg);
                break;

            // 关闭群推送
            case R.id.close_push:
                // The inverse mapping: a checked box means push is off, so the click sends "1" to
                // turn push back on, and an unchecked box sends "0".
                postUpdateGroup(new Pair<>("ispush", mCbClosePush.isChecked() ? "1" : "0"), mCbClosePush);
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

        // The box is flipped before the request so the UI reacts at once; failure() flips it again
        // to restore the earlier state.
        cbox.toggle();

        //使用伪同步
        GroupUtil.postUpdateGroup(mGroupInfo.getGroupid(), kv, new ActionCallback<String>() {

            @Override
            public void success(String msg) {

                // 更新数据库信息
                ExecutorUtil.execute(new Runnable() {

                    @Override
                    public void run() {
                        // Runs on ExecutorUtil's background executor so the database work stays
                        // off the UI thread; the database is opened, updated with the same
                        // key/value pair that was sent, and closed.
                        DatabaseUtil dbUtil = new DatabaseUtil();
                        dbUtil.open();
                        dbUtil.updateGroupInfo(mGroupInfo.getGroupid(), kv);
                        dbUtil.close();
                    }
                });
            }

            @Override
            public void failure(@Nullable String errorMsg) {
                // The second toggle undoes the one made before the request, so the box matches the
                // server again.
                cbox.toggle();
            }
        });
    }


    /**
     * First posts an EventBus event so any open chat screen for this team id can clear its list,
     * then removes the stored team history through the NIM MsgService, then shows a toast.
     */
    public void clearGroupMsg() {

        EventBus.getDefault().post(new ChatMsgStateEvent().setTo(mGroupInfo.getTid()).setState(ChatMsgState.CLEAR_CHAT_HISTORY));
        NIMClient.getService(MsgService.class)
                .clearChattingHistory(mGroupInfo.getTid(), SessionTypeEnum.Team);
        ToastUtil.showToast(getContext(), "已清空聊天记录", 0);
    }
}
