/*
 * Binds an outgoing video message: its cover image, a round upload progress bar, a burn tip and a
 * retry icon. The cover comes from a base64 "cover" entry in the local extension or, after a
 * successful send, from the attachment's thumbnail. Upload progress is read from the static
 * IMChatAdapter.progress map keyed by message uuid, and this holder removes entries once a send
 * ends. A tap stores a ChatEntity in WeakDataUtil under "videomsg" and opens the video details
 * screen with the cover's on-screen bounds.
 */
package com.cynorio.chat.holder;

import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.chat.adapter.IMChatAdapter;
import com.cynorio.chat.base.IMChatViewHolder;
import com.cynorio.chat.listener.IMChatListener;
import com.cynorio.chat.util.WeakDataUtil;
import com.cynorio.common.ChatImgLoadHelper;
import com.cynorio.ui.activity.chat.ChatEntity;
import com.cynorio.ui.activity.chat.video.CihiVideoDetailsActivity;
import com.cynorio.ui.widget.RoundProgressBar;
import com.cynorio.util.view.annotation.ViewInject;
import com.github.piasy.fresco.draweeview.shaped.ShapedDraweeView;
import com.im.IMSend;
import com.im.event.ChatMsgStateEvent;
import com.im.statecode.ChatMsgState;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

/**
 * 视频发送
 *
 */
public class IMMessageNormalRightVideoHolder extends IMChatViewHolder {
    @ViewInject(R.id.video_cover)
    ShapedDraweeView video_cover;

    @ViewInject(R.id.msg_video_pg)
    RoundProgressBar msg_video_pg;

    @ViewInject(R.id.error)
    ImageView error;

    @ViewInject(R.id.videolayout)
    RelativeLayout videolayout;

    @ViewInject(R.id.burn_tip)
    TextView burn_tip;

    public IMMessageNormalRightVideoHolder(View rootView) {
        super(rootView);
    }

    /**
     * Reset at the start of every bind, so a message with no usable cover never shows the previous
     * message's URL.
     */
    String converUrl;
    @Override
    public void onBind(final List<IMMessage> listMessages, final IMMessage message, final IMChatListener listener) {
        converUrl = null;
        Map<String, Object> localExtension = message.getLocalExtension();
        final VideoAttachment ia = (VideoAttachment) message.getAttachment();
        final ChatEntity ce = new ChatEntity();
        // The local base64 cover is used first. It is wrapped in a data: URI so it can go to
        // Uri.parse like a network URL.
        if( localExtension != null && localExtension.get("cover") != null ) {
            converUrl = ( String ) localExtension.get("cover");
            converUrl = "data:mime/type;base64," + converUrl;
        }else{
            //网络图
            if( ia != null && message.getStatus() == MsgStatusEnum.success ){
                // If getThumbUrl throws, the thumbnail path is used instead.
                try{
                    converUrl = ia.getThumbUrl();
                }catch (Exception e){
                    converUrl = ia.getThumbPath();
                }
            }
        }

        ce.setId(message.getUuid());
        ce.setBurn(false);
        ce.setCome(false);
        ce.setImageUrl(converUrl);
        ce.setVideoUrl(ia.getPath() != null ? "file://" + ia.getPath() : ia.getUrl());

        if (!TextUtils.isEmpty(converUrl)) {
            // The attachment width and height are turned into floats by string concatenation. For
            // 640 and 360 this passes 640.0 and 360.0 to getPxSize.
            int[] size = ChatImgLoadHelper.getPxSize(Float.parseFloat("" + ia.getWidth()), Float.parseFloat("" + ia.getHeight()));
            ChatImgLoadHelper.displayNormalImage(video_cover, Uri.parse(converUrl), size);
        } else {
            // Clearing the controller drops any image shown before, so an empty cover URL shows
            // nothing.
            video_cover.setController(null);
        }

        // The tip starts hidden and is shown only when "isburn" holds Boolean true. A value of any
        // other type makes the cast throw ClassCastException.
        burn_tip.setVisibility(View.GONE);
        Map<String, Object> remoteExtension = message.getRemoteExtension();
        if (remoteExtension != null) {
            if (remoteExtension.get("isburn") != null) {
                boolean isBurn = ( boolean ) remoteExtension.get("isburn");
                if (isBurn) {
                    burn_tip.setVisibility(View.VISIBLE);
                }
            }
        }

        // fail and the default case reset the bar and delete the uuid's progress entry. sending
        // shows the stored percentage, and a stored 100 is treated as done: the bar goes back to 0
        // and the entry is removed.
        switch (message.getStatus()) {
            case fail:
                msg_video_pg.setProgress(0);
                error.setVisibility(View.VISIBLE);
                IMChatAdapter.progress.remove(message.getUuid());
                break;
            case sending:
                error.setVisibility(View.GONE);
                // With no entry yet for this uuid, the bar keeps whatever value it already had.
                if(IMChatAdapter.progress.containsKey(message.getUuid())){
                    if(IMChatAdapter.progress.get(message.getUuid())==100){
                        msg_video_pg.setProgress(0);
                        IMChatAdapter.progress.remove(message.getUuid());
                    }else {
                        msg_video_pg.setProgress(IMChatAdapter.progress.get(message.getUuid()));
                    }
                }
                break;
            default:
                msg_video_pg.setProgress(0);
                error.setVisibility(View.GONE);
                IMChatAdapter.progress.remove(message.getUuid());
                break;
        }

        videolayout.setOnClickListener(v -> {
            // Without both a cover URL and a video URL, the tap does nothing.
            if( TextUtils.isEmpty(ce.getImageUrl())||TextUtils.isEmpty(ce.getVideoUrl()) ) return;
            WeakDataUtil.getInstance().saveData("videomsg", ce);
            Rect mRect = new Rect();
            video_cover.getGlobalVisibleRect(mRect);
            // Five values go to the details screen: left, top, right and bottom of the visible
            // rectangle, then the view height.
            int[] rect = new int[5];
            rect[0] = mRect.left;
            rect[1] = mRect.top;
            rect[2] = mRect.right;
            rect[3] = mRect.bottom;
            rect[4] = video_cover.getHeight();
            // Aspect ratio of the cover view. For example, 320 by 180 pixels gives about 1.78.
            float xy =(float) video_cover.getWidth()/(float) video_cover.getHeight();
            CihiVideoDetailsActivity.intoActivity(getRootView().getContext(), rect, xy, ce.getVideoUrl(), null);
        });
        videolayout.setOnLongClickListener(view -> {
            listener.onIMChatClick(message, IMChatListener.LONG_CLICK_TYPE);
            return true;
        });
        error.setOnClickListener(view -> {
            EventBus.getDefault().post(new ChatMsgStateEvent().setId(message.getUuid()).setTo(message.getSessionId()).setState(ChatMsgState.MSG_SENDING));
            IMSend.getInstance().sendNormalMessage(message, true);
        });
    }
}
