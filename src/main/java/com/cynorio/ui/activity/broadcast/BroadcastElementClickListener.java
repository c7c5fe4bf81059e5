/*
 * Handles taps inside the broadcast detail list: gifting, reporting, deleting, choosing a reply
 * target, and praise or tread votes. It works directly on the fields of the
 * BroadcastDetailActivity it was built with, writing dest, targetusername, tid and the static
 * commentType. The activity reads these when it sends the next comment. Most handlers first
 * collapse the input box, and tourist users are sent to login before any report, praise or tread.
 */
package com.cynorio.ui.activity.broadcast;

import android.text.TextUtils;
import android.view.View;

import com.cynorio.adapter.CommentAdapter;
import com.cynorio.entity.CommentInfo;
import com.cynorio.entity.broadcast.BroadcastInfo;
import com.cynorio.protocol.Api;
import com.cynorio.protocol.ApiByHTTP;
import com.cynorio.speex.SpeexPlayer;
import com.cynorio.ui.widget.CihiButtomPopWindow;
import com.cynorio.ui.widget.GiftDialog;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.ui.widget.remind.RemindInputState;
import com.cynorio.util.GiftUtil;
import com.cynorio.util.RemarksUtil;
import com.cynorio.util.UserLoginMode;

import java.util.ArrayList;
import java.util.List;

class BroadcastElementClickListener implements CommentAdapter.OnElementClickListener {
    /**
     * Shared mutable state lives on this activity, so handlers here and in the activity must agree
     * on what dest, tid and targetusername mean.
     */
    final BroadcastDetailActivity host;

    BroadcastElementClickListener(BroadcastDetailActivity host) {
        this.host = host;
    }

    @Override
    public void onTipGiftClick(View v, final BroadcastInfo item) {
        //送礼物接口
        if (!TextUtils.equals(item.getHino(), Api.getInstance().getUserName())) {
            // The gift dialog opens only when the broadcast owner is not the logged-in user.
            GiftDialog giftDialog = new GiftDialog(host, item, GiftUtil.giftsLists);
            giftDialog.setHandler(host.getHandler());
            giftDialog.show();
        }
    }

    @Override
    public void onCommentItemClick(View v, final CommentInfo item, boolean type) {
        // Collapsing the input box first keeps a popup from opening over an expanded keyboard or
        // panel.
        if (host.mInputBox != null && host.mInputBox.getCurrentState() != RemindInputState.STATE_ALL_HIDE) {
            host.mInputBox.changeUI(RemindInputState.STATE_ALL_HIDE);
        }
        // A true type opens a report menu for the comment; false makes that comment's author the
        // reply target.
        if (type) {
            //举报回复
            List<String> menuList = new ArrayList<>();
            menuList.add("举报");
            new CihiButtomPopWindow(host, "", menuList, pos -> {
                if (0 == pos) {
                    if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST) {
                        UserLoginMode.getInstance().toLogin(host);
                    } else {
                        List<String> reportReasons = new ArrayList<>();
                        reportReasons.add("不当言论");
                        reportReasons.add("色情暴力");
                        reportReasons.add("欺诈广告");
                        new CihiButtomPopWindow(host, "", reportReasons, (report_type) -> {
                            // The menu position is sent as the report type, so reordering the
                            // three reasons changes what the server receives; the trailing "1"
                            // marks a comment report.
                            ApiByHTTP.getInstance().postReport(host, item.getHino(), item.getCid(), String.valueOf(report_type), "1");
                        }).showBottom(host.rootParent);
                    }
                }
            }).showBottom(host.rootParent);
        } else {
            //回复
            host.dest = item.getHino();
            // The display name passes through the remark lookup, so the user's own remark for that
            // author wins over the author's name.
            host.targetusername = RemarksUtil.getRemarkName(item.getHino(), item.getName());
            host.mInputBox.setSayTo(RemarksUtil.getRemarkName(item.getHino(), item.getName()));
            BroadcastDetailActivity.commentType = BroadcastDetailActivity.CommentType.reply;
            host.tid = item.getCid();
        }
    }

    @Override
    public void onMenuClick(final BroadcastInfo broadcastInfo) {
        //底部举报或删除菜单
        List<String> list = new ArrayList<>();
        // Ownership decides the single menu entry: delete for the user's own broadcast, report
        // otherwise.
        final boolean isMine = TextUtils.equals(broadcastInfo.getHino(), Api.getInstance().getUserName());
        //一条动态显示当前用户与发布者为相同用户，显示删除按钮，反之显示举报按钮
        list.add(isMine ? "删除" : "举报");
        new CihiButtomPopWindow(host, "", list, pos -> {
            // With a one-entry menu the tapped position is ignored; only isMine chooses the
            // branch.
            if (isMine) { //可以删除
                new CihiAlertDialog(host, new CihiAlertDialog.DialogListener() {
                    @Override
                    public void onOk() {
                        host.postDeleteBroadcast(broadcastInfo.getAid(), host.position);
                    }

                    @Override
                    public void onCancel() {
                    }
                }, "删除广播", "广播删除后无法恢复和找回，确定要删除吗？").show();

            } else {  //举报
                if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST) {
                    UserLoginMode.getInstance().toLogin(host);
                } else {
                    List<String> menuList = new ArrayList<>();
                    menuList.add("不当言论");
                    menuList.add("色情暴力");
                    menuList.add("欺诈广告");
                    final CihiButtomPopWindow menuPop = new CihiButtomPopWindow(host, "", menuList, (report_type) -> {
                        // The broadcast aid is reported with "0", unlike the "1" used for comment
                        // reports.
                        ApiByHTTP.getInstance().postReport(host, broadcastInfo.getHino(), broadcastInfo.getAid(), String.valueOf(report_type), "0");

                    });
                    menuPop.showBottom(host.rootParent);
                }
            }
        }).showBottom(host.rootParent);
    }

    @Override
    public void onBroadcastItemClick(View v, BroadcastInfo item) {
        if (host.mInputBox != null && host.mInputBox.getCurrentState() != RemindInputState.STATE_ALL_HIDE) {
            host.mInputBox.changeUI(RemindInputState.STATE_ALL_HIDE);
        }

        // A tap during voice recording leaves the current reply target unchanged.
        if (host.mInputBox.isRecording()) {
            return;
        }
        //恢复为回复本广播
        host.mInputBox.restoreDisplay(host.mInitReplyParams);
        BroadcastDetailActivity.commentType = BroadcastDetailActivity.CommentType.comment;
        // Restores the target id, user and name kept in mInitReplyParams, so later comments go to
        // the broadcast itself rather than a previously chosen comment.
        host.tid = (String) host.mInitReplyParams.get("targetid");
        host.dest = (String) host.mInitReplyParams.get("targetuser");
        host.targetusername = (String) host.mInitReplyParams.get("targetusername");
    }

    @Override
    public boolean onPraiseClick(View v, BroadcastInfo item) {
        if (host.mInputBox != null && host.mInputBox.getCurrentState() != RemindInputState.STATE_ALL_HIDE) {
            host.mInputBox.changeUI(RemindInputState.STATE_ALL_HIDE);
        }
        //游客登陆提示
        if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST) {
            UserLoginMode.getInstance().toLogin(host);
            return true;
        }

        // Voting is blocked while a Speex voice clip plays.
        if (SpeexPlayer.getInstance().isPlaying()) return true;

        if (null != item) {
            // Praise and tread exclude each other: if either flag is already "1", neither vote is
            // allowed again.
            if (TextUtils.equals(item.getPraise(), "1") || TextUtils.equals(item.getTread(), "1")) {
                return true;
            }
        }

        host.playPraiseTread(true);
        host.postPraiseOrTread(item, true);

        // Returns true whenever the vote was refused and false only after the animation has played
        // and the request has been posted.
        return false;
    }

    @Override
    public boolean onTreadClick(View v, BroadcastInfo item) {
        if (host.mInputBox != null && host.mInputBox.getCurrentState() != RemindInputState.STATE_ALL_HIDE) {
            host.mInputBox.changeUI(RemindInputState.STATE_ALL_HIDE);
        }

        if (UserLoginMode.getInstance().getCurrentMode() == UserLoginMode.LoginModeType.TOURIST) {
            UserLoginMode.getInstance().toLogin(host);
            return true;
        }

        // Tread carries an extra gate that praise does not; when invalidateVipTool reports true
        // the vote stops here.
        if (host.invalidateVipTool(item)) return true;

        if (SpeexPlayer.getInstance().isPlaying()) return true;

        if (null != item) {
            if (TextUtils.equals(item.getTread(), "1") || TextUtils.equals(item.getPraise(), "1")) {
                return true;
            }
        }

        host.playPraiseTread(false);
        host.postPraiseOrTread(item, false);

        return false;
    }
}
