/*
 * Builds the group detail screen in three role variants (outsider, member and owner) on top of a
 * shared header with the group photo, name, number, type and description. Each public show method
 * first fills the header, then sets the top-bar right label and the bottom join button for that
 * role, and replaces the content frame with a role-specific scroll view. User actions go back
 * through DelegateCallback, which the activity implements; mCallback must be set before the first
 * click, since the click handlers call it.
 */
package com.cynorio.ui.activity.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.common.OnClickListener;
import com.cynorio.entity.GroupInfo;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.util.PhotoThumbUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.litesuits.common.mvp.view.AppDelegate;
import com.litesuits.common.mvp.view.IDelegateCallback;

public class GroupDetailDelegate extends AppDelegate<GroupDetailDelegate.DelegateCallback> {

    private LinearLayout groupInfo;
    private FrameLayout mContentLayout; //具体内容布局
    private SimpleDraweeView mHeadDraweeView;
    private TextView groupId;
    private TextView groupNature;
    private TextView groupDesc;
    /**
     * Public because the activity attaches the back and right-label listeners to it directly.
     */
    public TopBarWhite mTopBar;
    private Button mBottomButton;
    private View mBottomLayout;

    @Override
    public void initWidget() {
        super.initWidget();
        groupInfo = (LinearLayout) bindView(R.id.groupInfo);
        mContentLayout = (FrameLayout) bindView(R.id.layoutInclude);
        mHeadDraweeView = (SimpleDraweeView) bindView(R.id.headDraweeView);
        groupId = (TextView) bindView(R.id.groupId);
        groupNature = (TextView) bindView(R.id.groupNature);
        groupDesc = (TextView) bindView(R.id.groupDesc);
        mTopBar = (TopBarWhite) bindView(R.id.topBar);
        mBottomButton = (Button) bindView(R.id.bottomButton);
        mBottomLayout = bindView(R.id.bottomLayout);
    }

    private void showDetail(GroupInfo data) {
        // The header shows a thumbnail URL, but a tap passes the original grouphead URL to
        // groupHead for the full image.
        ImageLoaderHelper.displayImage(PhotoThumbUtil.getUrlByThumbnail(data.getGrouphead(), PhotoThumbUtil.PhotoThumb.PROPW)
                , mHeadDraweeView);
        FaceConvertUtil.setTextKeepEmoji(mTopBar.getTitleTextView(), data.getGroupname(), "1");
        groupId.setText("群组号:" + data.getGroupid());
        groupNature.setText(data.getGrouptype());
        FaceConvertUtil.setTextKeepEmoji(groupDesc, data.getGroupdes());

        mHeadDraweeView.setOnClickListener(view -> mCallback.groupHead(view, data.getGrouphead()));
    }

    public void showDetailForUser(Context context, GroupInfo data) {
        showDetail(data);
        mTopBar.setBackgroundColor(context.getResources().getColor(R.color.white));
        // With the right label hidden, the activity's report and edit listener can't fire for
        // outsiders.
        mTopBar.getRightTextView().setVisibility(View.GONE);
        mBottomLayout.setVisibility(View.VISIBLE);
        mBottomButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClickNonRapid(View v) {
                mCallback.applyJoinGroup();
            }
        });
        /**具体内容**/
        GroupDetailForUserScrollView groupDetailForUserScrollView = new GroupDetailForUserScrollView(context);
        groupDetailForUserScrollView.setGroupInfo(data);
        // Clearing first stops repeated calls, such as the cached draw followed by the server
        // draw, from stacking content views.
        mContentLayout.removeAllViews();
        mContentLayout.addView(groupDetailForUserScrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showDetailForOwner(Context context, GroupInfo data) {
        showDetail(data);
        mBottomLayout.setVisibility(View.GONE);
        mTopBar.getRightTextView().setVisibility(View.VISIBLE);
        mTopBar.getRightTextView().setText("编辑");
        mTopBar.getRightTextView().setTag(data); // 把数据粗存起来,为了编辑时候带过去的
        /**具体内容**/
        GroupDetailForOwnerScrollView groupDetailForOwnerScrollView = new GroupDetailForOwnerScrollView(context);
        groupDetailForOwnerScrollView.setData(data);
        mContentLayout.removeAllViews();
        mContentLayout.addView(groupDetailForOwnerScrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        groupDetailForOwnerScrollView.setDissolveGroupClickListener(new OnClickListener() {
            @Override
            public void onClickNonRapid(View v) {
                mCallback.dissolveGroup();
            }
        });
    }

    public void showDetailForMember(Context context, GroupInfo data) {
        showDetail(data);
        mBottomLayout.setVisibility(View.GONE);
        mTopBar.getRightTextView().setVisibility(View.VISIBLE);
        mTopBar.getRightTextView().setText("举报");
        mTopBar.getRightTextView().setTextColor(context.getResources().getColor(R.color.text_color));
        /**具体内容**/
        GroupDetailForMemberScrollView groupDetailForMemberScrollView = new GroupDetailForMemberScrollView(context);
        groupDetailForMemberScrollView.setData(data);
        mContentLayout.removeAllViews();
        mContentLayout.addView(groupDetailForMemberScrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        groupDetailForMemberScrollView.setQuitGroupClickListener(new OnClickListener() {
            @Override
            public void onClickNonRapid(View v) {
                mCallback.quitGroup();
            }
        });
    }

    /**
     * Each method is fired by a click in this delegate except postGroupData and finish, which
     * nothing here calls.
     */
    public interface DelegateCallback extends IDelegateCallback {
        void groupHead(View view, String grouphead);

        void postGroupData();

        void finish();

        void quitGroup();

        void dissolveGroup();

        void applyJoinGroup();
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_group_detail_new;
    }
}
