/*
 * Shows a non-cancelable dialog that asks the user to confirm forwarding a chat message to a
 * target session. The dialog previews that message, lets the user add an optional note, and on
 * confirm passes the forwarded message to the registered listener, plus a second text message when
 * the note is sent too. The constructor stores the message and target, and init builds and shows
 * the dialog straight away. initData fills in exactly one preview by message type and stores
 * imageUrl and chatEntity. onClick later reuses those to open full-screen image, video, text or
 * navigation screens.
 */
package com.cynorio.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.chat.util.UserInfoUtil;
import com.cynorio.chat.util.WeakDataUtil;
import com.cynorio.common.ChatImgLoadHelper;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.common.transformimageview.TransformUtil;
import com.cynorio.common.transformimageview.Transformer;
import com.cynorio.config.Configure;
import com.cynorio.entity.ImageDetailParams;
import com.cynorio.protocol.Api;
import com.cynorio.ui.activity.broadcast.photoview.ImagePagerActivity;
import com.cynorio.ui.activity.chat.ChatEntity;
import com.cynorio.ui.activity.chat.ChatTextViewActivity;
import com.cynorio.ui.activity.chat.video.CihiVideoDetailsActivity;
import com.cynorio.ui.activity.maphelp.NavigationActivity;
import com.cynorio.util.CihiApp;
import com.cynorio.util.DatabaseUtil;
import com.cynorio.util.DensityUtil;
import com.cynorio.util.DisplayUtil;
import com.cynorio.util.IMEUtil;
import com.cynorio.util.ToastUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.piasy.fresco.draweeview.shaped.ShapedDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.im.bean.AttachBaseBean;
import com.im.bean.chat.AttachNormalChat;
import com.im.util.BeanMapConvertUtil;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

/**
 * The class is its own OnClickListener, so one onClick handles both buttons and the three tappable
 * preview layouts, told apart by view id.
 */
public class ImForwardDialog implements View.OnClickListener{

    private Context context;
    private Dialog dialog;
    private LinearLayout mLinearLayout;
    private View mView;
    private IMMessage message;
    private String sessionId;
    private SessionTypeEnum sessionTypeEnum;
    /**
     * Created up front so the video click can call its getters even for non-video messages; only
     * the video branch of initData fills it.
     */
    private ChatEntity chatEntity = new ChatEntity();
    /**
     * Set only by the image branch of initData and read again when the image preview is tapped.
     */
    private String imageUrl;

    private SimpleDraweeView ivHead;
    private TextView tvName;
    private EditText edittext;
    private RelativeLayout textLayout;
    private TextView msg_text;
    private RelativeLayout expressionLayout;
    private SimpleDraweeView msg_face;
    private RelativeLayout imageLayout;
    private ShapedDraweeView msg_image;
    private RelativeLayout videoLayout;
    private ShapedDraweeView video_cover;
    private Button dismissBtn;
    private Button btnOk;

    /**
     * Stays null unless setOnDialogListener is called; while null, confirming only dismisses and
     * nothing is forwarded.
     */
    private AlertDialogListener alertDialogListener;


    /**
     * Returns this for chaining. The dialog is already showing once the constructor returns, but
     * the listener is only read at click time, so setting it afterwards still takes effect.
     */
    public ImForwardDialog setOnDialogListener(AlertDialogListener listener) {
        this.alertDialogListener = listener;
        return this;
    }

    public ImForwardDialog(Context context, IMMessage message, String sessionId, SessionTypeEnum sessionTypeEnum) {
        this.context = context;
        this.message = message;
        this.sessionId = sessionId;
        this.sessionTypeEnum = sessionTypeEnum;
        // init shows the dialog, so constructing an instance is enough to display it.
        init();
    }

    private void init() {
        dialog = new Dialog(context, R.style.Translucent_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 得到加载view
        mView = LayoutInflater.from(context).inflate(R.layout.foward_dialog, null);
        // initView must run before initData and initClick, because both use the view fields it
        // fills; the content view is set only after the preview data has been bound.
        initView(mView);
        initData();
        initClick();
        dialog.setContentView(mView);
        // Not cancelable, so the back key does nothing and only the cancel or OK button closes the
        // dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void initData() {
        // Avatar and name come from the target sessionId and type, so the header shows where the
        // message is going.
        ImageLoaderHelper.displayImage(UserInfoUtil.getAvatar(sessionId, sessionTypeEnum), ivHead);
        FaceConvertUtil.setTextKeepEmoji(tvName, UserInfoUtil.getName(sessionId, sessionTypeEnum));
        // Only the layout for the message type is made visible; text and location share
        // textLayout, and any unlisted type falls to the sticker preview.
        switch (message.getMsgType()) {
            case text:
                textLayout.setVisibility(View.VISIBLE);
                FaceConvertUtil.setTextKeepEmoji(msg_text, message.getContent());
                break;
            case image://图片
                imageLayout.setVisibility(View.VISIBLE);
                File file = null;
                ImageAttachment imageAttachment = (ImageAttachment) message.getAttachment();
                // Attachment width and height are turned into text and parsed as floats so
                // getPxSize can compute the display size passed to the image loader.
                int[] size = ChatImgLoadHelper.getPxSize(Float.parseFloat("" + imageAttachment.getWidth()), Float.parseFloat("" + imageAttachment.getHeight()));
                if (!TextUtils.isEmpty(imageAttachment.getPath())) {
                    file = new File(imageAttachment.getPath());
                }
                if (file != null && file.exists()) {
                    imageUrl = "file://" + file.getAbsolutePath();
                } else if (!TextUtils.isEmpty(imageAttachment.getUrl())) {
                    imageUrl = imageAttachment.getUrl();
                } else {
                    // The fallback URI is built from the app package name and a fixed numeric
                    // resource id.
                    imageUrl = "res://" + CihiApp.getInstance().getApplicationContext().getPackageName() + "/2131231132";
                }
                ChatImgLoadHelper.displayNormalImage(msg_image, Uri.parse(imageUrl), size);
                break;
            case video:
                String imgUrl = "";
                videoLayout.setVisibility(View.VISIBLE);
                Map<String, Object> map = message.getLocalExtension();
                VideoAttachment videoAttachment = (VideoAttachment) message.getAttachment();
                int[] videoSize = ChatImgLoadHelper.getPxSize(Float.parseFloat("" + videoAttachment.getWidth()), Float.parseFloat("" + videoAttachment.getHeight()));
                // A base64 cover stored in the local extension under "cover" wins. Otherwise the
                // thumbnail URL is tried only for a message whose status is success, with the
                // thumb path used if that call throws. If neither applies, imgUrl stays empty and
                // no cover is loaded.
                if (null != map && null != map.get("cover"))
                    imgUrl = "data:mime/type;base64," + (String) map.get("cover");
                else if (videoAttachment != null && message.getStatus() == MsgStatusEnum.success) {
                    try {
                        imgUrl = videoAttachment.getThumbUrl();
                    } catch (Exception e) {
                        imgUrl = videoAttachment.getThumbPath();
                    }
                }
                chatEntity.setId(message.getUuid());
                chatEntity.setBurn(false);
                chatEntity.setCome(false);
                chatEntity.setImageUrl(imgUrl);
                chatEntity.setVideoUrl(videoAttachment.getPath() != null ? "file://" + videoAttachment.getPath() : videoAttachment.getUrl());
                if (!TextUtils.isEmpty(imgUrl)) {
                    ChatImgLoadHelper.displayNormalImage(video_cover, Uri.parse(imgUrl), videoSize);
                }
                break;
            case location:
                textLayout.setVisibility(View.VISIBLE);
                LocationAttachment attachment = (LocationAttachment) message.getAttachment();
                // Only the text before the first comma of the address is shown, after the location
                // label. For example, "Park,Main St 5" shows as the label plus "Park".
                FaceConvertUtil.setTextKeepEmoji(msg_text, "[位置]" + attachment.getAddress().split(",")[0]);
                break;
            default:
                expressionLayout.setVisibility(View.VISIBLE);
                // Any other type is handled as a custom attachment: it is serialized to JSON and
                // read back as AttachBaseBean wrapping AttachNormalChat.
                String content = message.getAttachment().toJson(false);
                Gson gson = new Gson();
                AttachBaseBean bean = gson.fromJson(content, new TypeToken<AttachBaseBean<AttachNormalChat>>() {}.getType());
                AttachNormalChat attachNormalChat = (AttachNormalChat) bean.getData();
                // A remote maximageurl is preferred. Otherwise, when both a face group and a face
                // id are set, a local GIF at faceFilePath + group + "/" + id + ".gif" is loaded.
                if (!TextUtils.isEmpty(attachNormalChat.getMaximageurl())) {
                    ImageLoaderHelper.displayImage(attachNormalChat.getMaximageurl(), msg_face);
                } else if (!TextUtils.isEmpty(attachNormalChat.getFacegroup()) && !TextUtils.isEmpty(attachNormalChat.getFaceid())) {
                    // list() yields null when the face folder is missing; the GIF is only loaded
                    // when the group name appears among the folder's entries.
                    String[] faceGroups = new File(Configure.faceFilePath).list();
                    if (faceGroups != null) {
                        for (String element : faceGroups) {
                            if (TextUtils.equals(attachNormalChat.getFacegroup(), element)) {
                                try {
                                    File f = new File(Configure.faceFilePath + attachNormalChat.getFacegroup() + "/" + attachNormalChat.getFaceid() + ".gif");
                                    if (f.exists()) {
                                        GifDrawable gifDrawable = new GifDrawable(f);
                                        msg_face.setImageDrawable(gifDrawable);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Looks up every view the other methods use. expressionLayout is found here but not wired for
     * clicks, so tapping a sticker preview does nothing.
     */
    public void initView(View view) {
        mLinearLayout = view.findViewById(R.id.ll);
        dismissBtn = view.findViewById(R.id.btn_cancel);
        btnOk = view.findViewById(R.id.btn_ok);

        ivHead = view.findViewById(R.id.ivHead);
        tvName = view.findViewById(R.id.tvName);
        edittext = view.findViewById(R.id.edittext);

        textLayout = view.findViewById(R.id.textLayout);
        msg_text = view.findViewById(R.id.msg_text);

        expressionLayout = view.findViewById(R.id.expressionLayout);
        msg_face = view.findViewById(R.id.msg_face);


        imageLayout = view.findViewById(R.id.imageLayout);
        msg_image = view.findViewById(R.id.msg_image);


        videoLayout = view.findViewById(R.id.videoLayout);
        video_cover = view.findViewById(R.id.video_cover);


    }

    public void initClick() {
        dismissBtn.setOnClickListener(this::onClick);
        btnOk.setOnClickListener(this::onClick);
        textLayout.setOnClickListener(this::onClick);
        imageLayout.setOnClickListener(this::onClick);
        videoLayout.setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        // The keyboard, which the note field may have opened, is hidden before any click is
        // handled.
        IMEUtil.hideIME(dialog.getCurrentFocus());
        switch (v.getId()) {
            // Cancel only dismisses; the listener is not told.
            case R.id.btn_cancel:
                //取消
                dialog.dismiss();
                break;
            case R.id.btn_ok:
                // With a listener set, a note over 1000 characters shows a toast and leaves the
                // dialog open. Without a listener, the length is not checked and the dialog simply
                // closes.
                if (alertDialogListener != null && edittext.getText().toString().length() > 1000) {
                    ToastUtil.show("不能超过1000字");
                    return;
                }
                dialog.dismiss();
                // The current user's stored profile supplies the sender fields for the note
                // message; if it is null, no note message is built.
                Bundle bundle = DatabaseUtil.getUserInfo(Api.getInstance().getUserName());
                if (alertDialogListener != null) {
                    // The forward copy targets the chosen session. For every type except text, the
                    // content and push text are replaced by a bracketed type label.
                    IMMessage imMessage = MessageBuilder.createForwardMessage(message, sessionId, sessionTypeEnum);
                    switch (imMessage.getMsgType()) {
                        case text:
                            break;
                        case image:
                            imMessage.setContent("[图片]");
                            imMessage.setPushContent("[图片]");
                            break;
                        case video:
                            imMessage.setContent("[视频]");
                            imMessage.setPushContent("[视频]");
                            break;
                        case location:
                            imMessage.setContent("[位置]");
                            imMessage.setPushContent("[位置]");
                            break;
                        default:
                            imMessage.setContent("[动态表情]");
                            imMessage.setPushContent("[动态表情]");
                            break;
                    }
                    if (edittext.getText().toString().length() > 1000) {
                        ToastUtil.show("不能超过1000字");
                        return;
                    }
                    IMMessage textMessage = null;
                    // A note message is built only when the note is non-empty and the profile
                    // bundle was found.
                    if (!TextUtils.isEmpty(edittext.getText().toString()) && bundle != null) {
                        textMessage = MessageBuilder.createTextMessage(sessionId, sessionTypeEnum, edittext.getText().toString());
                        // The note carries sender username, head image, user type, a not-burn flag
                        // and an empty auto-delete value, converted to a map as its remote
                        // extension.
                        AttachNormalChat attachNormalChat = new AttachNormalChat()
                                .setIsburn(false)
                                .setAutoDelete("")
                                .setUsername(bundle.getString("username"))
                                .setSendheadAddress(bundle.getString("inithead"))
                                .setUsertype(bundle.getString("usertype"));
                        if (attachNormalChat != null)
                            textMessage.setRemoteExtension(BeanMapConvertUtil.bean2Map(attachNormalChat));
                    }

                    // The listener gets either one message or two, with the forwarded message
                    // first and the note second.
                    if (textMessage == null) {
                        alertDialogListener.onOkay(imMessage);
                    } else {
                        alertDialogListener.onOkay(imMessage, textMessage);
                    }
                }
                break;
            case R.id.textLayout:
                // Only text and location messages show textLayout, so other types do nothing here.
                // Text opens a full-text viewer, and location opens navigation unless the address
                // is empty.
                switch (message.getMsgType()) {
                    case text:
                        Intent textIntent = new Intent(context, ChatTextViewActivity.class);
                        textIntent.putExtra("text", message.getContent());
                        context.startActivity(textIntent);
                        break;
                    case location:
                        LocationAttachment attachment = (LocationAttachment) message.getAttachment();
                        String address = attachment.getAddress();
                        if (TextUtils.isEmpty(address)) {
                            return;
                        }
                        Intent intent = new Intent(context, NavigationActivity.class);
                        // An address with exactly one comma is split into name and detail; for
                        // example, "Park,Main St 5" gives name "Park" and detail "Main St 5". Any
                        // other comma count passes the whole address as the name.
                        if (address.split(",").length == 2) {
                            intent.putExtra("location_name", address.split(",")[0]);
                            intent.putExtra("location_addr", address.split(",")[1]);
                        } else {
                            intent.putExtra("location_name", address);
                        }
                        intent.putExtra("latitude", attachment.getLatitude());
                        intent.putExtra("longitude", attachment.getLongitude());
                        context.startActivity(intent);
                        break;
                }
                break;
            case R.id.imageLayout:
                // Single-item lists make the pager show only this image, using the same imageUrl
                // picked for the preview; the measured size of the preview view is passed along
                // with it.
                ArrayList<String> netListUrls = new ArrayList<>();
                ArrayList<String> msgids = new ArrayList<>();
                netListUrls.add(imageUrl);
                msgids.add(message.getUuid());
                Transformer.SizeF sizeF = TransformUtil.getSizeF(msg_image, true);
                Intent intent = ImagePagerActivity.createIntent(context, new ImageDetailParams()
                        .setUrl(imageUrl)
                        .setImageFromType("0")
                        .setImageIndex(-1)
                        .setUrls(netListUrls)
                        .setSizeF(sizeF));
                intent.putExtra("msgid", message.getUuid());
                intent.putStringArrayListExtra("msgids", msgids);
                // The cast requires context to be an Activity; the call switches off the default
                // activity transition.
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(0, 0);
                break;
            case R.id.videoLayout:
                // Opens the player only when both a cover and a video URL are known; chatEntity is
                // handed over through WeakDataUtil under "videomsg" rather than in an intent.
                if (!TextUtils.isEmpty(chatEntity.getImageUrl()) && !TextUtils.isEmpty(chatEntity.getVideoUrl())) {
                    WeakDataUtil.getInstance().saveData("videomsg", chatEntity);
                    int verticalMinOffset;
                    // The offsets shift the cover's visible rect by half the space the centered
                    // dialog content leaves free. For example, a 1080x1920 screen with a 900x1200
                    // layout gives a horizontal offset of 90 and a vertical offset of 360. The
                    // status bar height is subtracted unless width divided by height is at most
                    // 0.5.
                    if ((float) DisplayUtil.getWidth()/DisplayUtil.getHeight() <= 0.5) {
                        verticalMinOffset = (DisplayUtil.getHeight() - mLinearLayout.getHeight()) / 2;
                    } else {
                        // Cast requires an Activity context.
                        verticalMinOffset = (DisplayUtil.getHeight() - mLinearLayout.getHeight()) / 2 - DensityUtil.getStatusBarHeight((Activity) context);
                    }
                    int horizontalMinOffset = (DisplayUtil.getWidth() - mLinearLayout.getWidth()) / 2;
                    Rect rect = new Rect();
                    video_cover.getGlobalVisibleRect(rect);
                    // loc holds the shifted left, top, right and bottom, with the cover height as
                    // a fifth element; the cover's width-to-height ratio is passed next to it.
                    int[] loc =  {rect.left + horizontalMinOffset, rect.top + verticalMinOffset, rect.right + horizontalMinOffset, rect.bottom + verticalMinOffset, video_cover.getHeight()};
                    float coverRatio = (float) video_cover.getWidth()/video_cover.getHeight();
                    CihiVideoDetailsActivity.intoActivity(context, loc, coverRatio, chatEntity.getVideoUrl(), null);
                }
                break;
        }
    }


    /**
     * Varargs lets one callback receive either the forwarded message alone or the message followed
     * by the note.
     */
    public interface AlertDialogListener {
        void onOkay(IMMessage... result);

    }
}
