/*
 * A group details screen for a user who is not a member: it shows the creation date, the member
 * count, the owner and the member avatars, with no setting or admin actions. setGroupInfo stores
 * the GroupInfo in mData and fills the views from it. The owner and member rows are wired only at
 * that point, to one shared listener that reads mData to open the owner's profile or the member
 * list in view mode.
 */
package com.cynorio.ui.activity.group;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.common.UIhelper;
import com.cynorio.entity.GroupInfo;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.util.view.ViewUtils;
import com.cynorio.util.view.annotation.ViewInject;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 获取数据方式：传入GroupInfo
 * 功能：1.进入非成员群详情界面
 */
public class GroupDetailForUserScrollView extends LinearLayout {

    @ViewInject(R.id.layoutMembers)//群成员头像加载列表
    private LinearLayout mLayoutMembers;

    @ViewInject(R.id.tv_group_create_time)
    private TextView mTvGroupCrateTime;

    @ViewInject(R.id.ivHead)//群主名片
    private SimpleDraweeView mCivOwnerHead;

    @ViewInject(R.id.tv_group_member_count)//成员信息
    private TextView mTvGroupMemberCount;

    @ViewInject(R.id.tv_group_owner_name)
    private TextView mTvGroupOwnerName;

    /**
     * Unlike the other detail views, these rows get their listener in initData and not in the
     * constructor, so they do nothing until setGroupInfo has been called with non-null data.
     */
    @ViewInject(R.id.layout_group_owner)
    private View layoutOwner;


    @ViewInject(R.id.layout_group_member)
    private View layoutMember;

    // 由于layoutOwner,layoutMember的点击事件完全相同，因此抽取出来
    private com.cynorio.common.OnClickListener mClickListener = new com.cynorio.common.OnClickListener() {
        // Lives as long as the listener and is reused on each click, so keys from earlier clicks
        // stay in it.
        private Bundle extra = new Bundle();

        @Override
        public void onClickNonRapid(View v) {

            int viewId = v.getId();
            if (viewId == R.id.civ_group_head) {// 群头像
                UIhelper.startImageActivity((Activity) getContext(), mData
                        .getGrouphead());
            }
            // 查看群成员
            else if (viewId == R.id.layout_group_member) {
                // Opens the member list in VIEW_MODE with the group id and the manager.
                extra.putString("first_key", mData
                        .getGroupid());

                extra.putInt("member_mode", GroupMembersActivity.VIEW_MODE);
                extra.putSerializable("second_key",
                        mData.getManager());
                UIhelper.startAcitvity((Activity) getContext(),
                        GroupMembersActivity.class, extra);
            }

            // 跳转到群主详情
            else if (viewId == R.id.layout_group_owner) {
                // Needs the manager entry to be non-null, since getHino is called on it directly.
                UIhelper.startProfileActivity((Activity) getContext(), mData.getManager().getHino());
            }

        }
    };

    public GroupDetailForUserScrollView(Context context) {
        super(context);
        initView();
    }

    public GroupDetailForUserScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GroupDetailForUserScrollView(Context context, AttributeSet attrs,
                                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflation must come before injection so the annotated views can be found; no listeners are
     * wired here.
     */
    private void initView() {
        LinearLayout.inflate(getContext(), R.layout.layout_group_detail_for_user, this);
        ViewUtils.inject(this, this);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Null until setGroupInfo runs; the shared click listener reads it.
     */
    private GroupInfo mData;

    /**
     * Stores info and fills the views; a null argument is kept, but initData then returns early
     * and changes nothing.
     */
    public void setGroupInfo(GroupInfo info) {
        mData = info;
        initData();
    }


    private void initData() {

        // An early return leaves the views unfilled and the rows without click listeners.
        if (mData == null) return;
        layoutOwner.setOnClickListener(mClickListener);
        layoutMember.setOnClickListener(mClickListener);

        String createTime = mData.getDate();
        // As in the member view, the date is cut to 10 characters; a null date leaves the text
        // unchanged.
        if (createTime != null) {
            if (createTime.length() > 10) {
                createTime = createTime.substring(0, 10);
            }
            mTvGroupCrateTime.setText(createTime.replaceAll("-", "."));
        }

        // An empty or null memnum shows "0/0"; otherwise, for example, "8" and "100" give "8/100".
        String memberCount = TextUtils.isEmpty(mData.getMemnum()) ? "0/0" :
                mData.getMemnum() + "/" + mData.getMaxmems();
        mTvGroupMemberCount.setText(memberCount);
        FaceConvertUtil.setTextKeepEmoji(mTvGroupOwnerName, mData.getManager().getNick());
        ImageLoaderHelper.displayImage(mData.getManager().getHeadurl(), mCivOwnerHead);
        // The true argument is passed the same way as in the member and owner views.
        GroupUtil.initGroupMembersList(mLayoutMembers, mData, true);
    }

}
