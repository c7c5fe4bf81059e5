/*
 * Binds an image message row with upload progress, failure and burn state, and opens a gallery of
 * the list's images on tap. The picture source is the local file when the attachment path exists,
 * then the remote URL, then a bundled error drawable. Upload progress lives in the static
 * IMChatAdapter.progress map, keyed by uuid. onBind and doRefresh read that map the same way while
 * sending, and drop the entry on fail, on any other status, or once it reaches 100. goImage
 * collects every displayable image in the list and posts an IMMessageImageEvent carrying the
 * tapped image's index.
 */
package com.cynorio.chat.holder;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.chat.adapter.IMChatAdapter;
import com.cynorio.chat.base.IMChatViewHolder;
import com.cynorio.chat.event.IMMessageImageEvent;
import com.cynorio.chat.listener.IMChatListener;
import com.cynorio.common.ChatImgLoadHelper;
import com.cynorio.ui.widget.RoundProgressBar;
import com.cynorio.util.CihiApp;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.view.annotation.ViewInject;
import com.github.piasy.fresco.draweeview.shaped.ShapedDraweeView;
import com.im.IMSend;
import com.im.event.ChatMsgStateEvent;
import com.im.statecode.ChatMsgState;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IMMessageNormalRightImageHolder extends IMChatViewHolder {


    @ViewInject(R.id.bg_progress)
    ProgressBar bg_progress;

    @ViewInject(R.id.msg_image)
    RelativeLayout msg_image;

    @ViewInject(R.id.msg_image_pg)
    RoundProgressBar msg_image_pg;
    @ViewInject(R.id.mShapedDraweeView)
    ShapedDraweeView mShapedDraweeView;

    @ViewInject(R.id.error)
    ImageView error;

    @ViewInject(R.id.burn_tip)
    TextView burn_tip;

    public IMMessageNormalRightImageHolder(View itemView) {
        super(itemView);

    }


    @Override
    public void onBind(List<IMMessage> datas, IMMessage message, IMChatListener listener) {
        ImageAttachment imgAtta = (ImageAttachment) message.getAttachment();


        // The attachment size becomes floats through string concatenation, and getPxSize gives the
        // display size; this size is replaced below when the error drawable is used.
        int[] reWH = ChatImgLoadHelper.getPxSize(Float.parseFloat(imgAtta.getWidth() + ""), Float.parseFloat(imgAtta.getHeight() + ""));

        File file = null;

        if (!TextUtils.isEmpty(imgAtta.getPath())) {

            file = new File(imgAtta.getPath());
        }

        String uri ;
        if (file!=null&&file.exists()){
            uri="file://"+file.getAbsolutePath();
        }else {
            if (!TextUtils.isEmpty(imgAtta.getUrl())){
                uri = imgAtta.getUrl();
            }else {
                // The error image uses a fixed 30 by 30 input to getPxSize instead of the
                // attachment size.
                reWH= ChatImgLoadHelper.getPxSize(30,30);
                uri="res://" + CihiApp.getInstance().getApplicationContext().getPackageName() +"/" + R.drawable.img_message_error;

            }

        }

        // The last loaded URI is kept as a tag on the view. The image is reloaded only when the
        // tag is missing or differs, so rebinding the same message does not trigger a new load.
        Object tag = mShapedDraweeView.getTag(R.id.uriPath);
        if (tag == null || !TextUtils.equals((CharSequence) tag, uri)) {
            // bg_progress is hidden while sending and shown otherwise, and it is only updated when
            // a new load starts.
            if (message.getStatus() == MsgStatusEnum.sending) {
                bg_progress.setVisibility(View.GONE);
            } else {
                bg_progress.setVisibility(View.VISIBLE);
            }
            ChatImgLoadHelper.displayNormalImage(mShapedDraweeView, Uri.parse(uri), reWH);
            mShapedDraweeView.setTag(R.id.uriPath, uri);
        }

        Map<String, Object> extension = message.getRemoteExtension();
        // The burn tip shows only when "isburn" exists and is true.
        if (extension != null && extension.get("isburn") != null && (Boolean) extension.get("isburn")) {
            burn_tip.setVisibility(View.VISIBLE);
        } else {
            burn_tip.setVisibility(View.GONE);
        }

        // This status handling matches doRefresh. Fail resets the ring to 0, shows the error icon
        // and drops the progress entry; any status other than fail or sending resets and drops it
        // without the icon.
        switch (message.getStatus()) {
            case fail:
                msg_image_pg.setProgress(0);
                error.setVisibility(View.VISIBLE);
                IMChatAdapter.progress.remove(message.getUuid());
                break;
            case sending:


                error.setVisibility(View.GONE);
                // While sending, a stored value below 100 is shown as is, so 45 sets the ring to
                // 45. A value of 100 resets the ring to 0 and removes the entry, and with no entry
                // the ring keeps whatever it already showed.
                if (IMChatAdapter.progress.containsKey(message.getUuid())) {
                    if (IMChatAdapter.progress.get(message.getUuid()) == 100) {
                        msg_image_pg.setProgress(0);
                        IMChatAdapter.progress.remove(message.getUuid());
                    } else {
                        msg_image_pg.setProgress(IMChatAdapter.progress.get(message.getUuid()));
                    }
                }

                break;
            default:
                msg_image_pg.setProgress(0);
                error.setVisibility(View.GONE);
                IMChatAdapter.progress.remove(message.getUuid());
                break;
        }
        // This effectively final copy lets the click lambda capture the chosen URI.
        String finalUri = uri;
        msg_image.setOnClickListener(v -> goImage(message, datas, finalUri));
        msg_image.setOnLongClickListener(v -> {
            listener.onIMChatClick(message, IMChatListener.LONG_CLICK_TYPE);
            return true;
        });
        error.setOnClickListener(v -> {
            // A retry posts MSG_SENDING for this uuid and session before resending the message.
            EventBus.getDefault().post(new ChatMsgStateEvent().setId(message.getUuid()).setTo(message.getSessionId()).setState(ChatMsgState.MSG_SENDING));
            IMSend.getInstance().sendNormalMessage(message, true);
        });

    }

    /**
     * Updates only the status views, without reloading the image, using the same rules as onBind.
     */
    @Override
    public void doRefresh(IMMessage message) {
        switch (message.getStatus()) {
            case fail:
                msg_image_pg.setProgress(0);
                error.setVisibility(View.VISIBLE);
                IMChatAdapter.progress.remove(message.getUuid());
                break;
            case sending:

                error.setVisibility(View.GONE);

                if (IMChatAdapter.progress.containsKey(message.getUuid())) {
                    if (IMChatAdapter.progress.get(message.getUuid()) == 100) {
                        msg_image_pg.setProgress(0);
                        IMChatAdapter.progress.remove(message.getUuid());
                    } else {
                        msg_image_pg.setProgress(IMChatAdapter.progress.get(message.getUuid()));
                    }
                }

                break;
            default:
                msg_image_pg.setProgress(0);
                error.setVisibility(View.GONE);
                IMChatAdapter.progress.remove(message.getUuid());
                break;
        }

    }

    /**
     * Builds parallel lists of image sources and uuids from datas in list order. It uses the same
     * file-then-URL choice as onBind, but skips images that have neither.
     */
    public void goImage(IMMessage message, List<IMMessage> datas, String uri) {
        // Repeated fast taps are ignored, so a quick double tap posts only one event.
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        ArrayList<String> urls = new ArrayList<String>();
        ArrayList<String> uuids = new ArrayList<>();
        for (IMMessage data : datas) {
            if (data.getMsgType() == MsgTypeEnum.image) {
                ImageAttachment imgAtta = (ImageAttachment) data.getAttachment();
                File file = null;

                if (!TextUtils.isEmpty(imgAtta.getPath())) {
                    file = new File(imgAtta.getPath());
                }
                // A uuid is added only for an image message whose path or URL was added.
                if (file != null && file.exists()) {
                    urls.add("file://" + file.getAbsolutePath());
                    uuids.add(data.getUuid());
                } else if (!TextUtils.isEmpty(imgAtta.getUrl())) {
                    urls.add(imgAtta.getUrl());
                    uuids.add(data.getUuid());
                }
            }


        }
        IMMessageImageEvent event = new IMMessageImageEvent();
        // This is the tapped message's index within uuids. For datas [text, A, B with neither path
        // nor URL, C], uuids is [A, C], so tapping C gives 1 and tapping B gives -1 because B was
        // skipped.
        event.setNowIndex( (uuids.indexOf(message.getUuid())));
        event.setImgs(urls);
        event.setMsgIds(uuids);
        event.setShapedDraweeView(mShapedDraweeView);
        event.setMessage(message);
        EventBus.getDefault().post(event);
    }

}
