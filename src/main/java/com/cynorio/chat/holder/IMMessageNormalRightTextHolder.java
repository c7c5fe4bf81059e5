/*
 * Binds an outgoing text message: link-aware content capped at a maximum width, a burn tip driven
 * by the remote extension and a retry icon for failed sends. A long press goes to the chat
 * listener, and a quick double tap opens the full text screen. Web links and phone numbers found
 * by LinkView open a confirmation dialog or bottom menus. Each menu action ignores a second tap
 * that falls within the double-click window, and every screen is started from the root view's
 * context.
 */
package com.cynorio.chat.holder;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.chat.base.IMChatViewHolder;
import com.cynorio.chat.base.IMMessageConstant;
import com.cynorio.chat.listener.IMChatListener;
import com.cynorio.ui.activity.chat.ChatTextViewActivity;
import com.cynorio.ui.widget.CihiButtomPopWindow;
import com.cynorio.ui.widget.LinkView;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.TextUtil;
import com.cynorio.util.view.annotation.ViewInject;
import com.im.IMSend;
import com.im.event.ChatMsgStateEvent;
import com.im.statecode.ChatMsgState;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IMMessageNormalRightTextHolder extends IMChatViewHolder {
    @ViewInject(R.id.content)
    LinkView content;

    @ViewInject(R.id.error)
    ImageView error;


    @ViewInject(R.id.burn_tip)
    TextView burn_tip;

    /**
     * Kept so the phone menus can anchor their popups to getRootView() of the item's view
     * hierarchy.
     */
    private View mItemView;

    public IMMessageNormalRightTextHolder(View rootView) {
        super(rootView);
        this.mItemView = rootView;
    }

    @Override
    public void onBind(List<IMMessage> listMessages, final IMMessage message, final IMChatListener listener) {
        // The width cap is applied before the text is set, so line wrapping is measured against
        // the limit.
        content.setMaxWidth(IMMessageConstant.Content.MAX_WIDTH);
        content.setLinkText(message.getContent());

        // The burn tip is shown only when "isburn" is present and true, and it is hidden
        // otherwise. The cast requires a Boolean value; any other type throws
        // ClassCastException.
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

        // Both branches set the retry icon, so it is shown only for fail and hidden for every
        // other status.
        switch (message.getStatus()) {
            case fail:
                error.setVisibility(View.VISIBLE);
                break;
            default:
                error.setVisibility(View.GONE);
                break;
        }

        // Posts the sending state first, then resends the same message object.
        error.setOnClickListener(view -> {
            EventBus.getDefault().post(new ChatMsgStateEvent().setId(message.getUuid()).setTo(message.getSessionId()).setState(ChatMsgState.MSG_SENDING));
            IMSend.getInstance().sendNormalMessage(message, true);
        });

        content.setOnLongClickListener(view -> {
            listener.onIMChatClick(message, IMChatListener.LONG_CLICK_TYPE);
            return true;
        });
        // a quick double tap opens the full text view
        content.setOnClickListener(view ->{
            // The handler goes on only when CommonUtils.isFastDoubleClick() returns true. Any tap
            // for which it returns false returns here without opening anything.
            if(!CommonUtils.isFastDoubleClick()) return;
            Intent intent = new Intent(getRootView().getContext(), ChatTextViewActivity.class);
            intent.putExtra("text",  message.getContent());
            getRootView().getContext().startActivity(intent);
        });

        content.setLinkClickListener(new LinkView.OnLinkClickListener() {
            @Override
            public void onLinkClick(String addr) {

                String url_addr = TextUtil.isWebsite(addr);
                if(url_addr.indexOf("http://")==-1&&url_addr.indexOf("https://")==-1&&url_addr.indexOf("ftp://")==-1){
                    //添加默认连接头
                    url_addr = "http://" + url_addr;
                }

                showAlertMenu(url_addr);
            }

            @Override
            public void onPhoneClick(String phone) {
                showPhoneMenu(phone);
            }
        });
    }

    /**
     * Shows a warning dialog before leaving the app. Only the confirm button opens the URL with
     * ACTION_VIEW, and cancel does nothing.
     */
    public void showAlertMenu(final String url_addr){
        new CihiAlertDialog(getRootView().getContext(), new CihiAlertDialog.DialogListener() {
            @Override
            public void onOk() {
                // A repeat tap inside the double-click window is dropped, so the browser opens
                // once.
                if(CommonUtils.isFastDoubleClick()) return;
                try {
                    Uri uri = Uri.parse(url_addr);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    getRootView().getContext().startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancel() {

            }
        }, "访问提醒",
                "你将要访问的网址非本站网址，请不要在该网页上填写嗨聊账号及密码","取消访问","继续访问").show();
    }

    /**
     * Offers two choices for a detected number. Index 0 opens the dialer, and index 1 opens a
     * second menu for contact actions.
     */
    public void showPhoneMenu(final String phone){
        List<String> contents = new ArrayList<String>();
        contents.add("呼叫");
        contents.add("添加到手机通讯录");
        new CihiButtomPopWindow(getRootView().getContext(), phone + "可能是一个电话号码，你可以", contents, new CihiButtomPopWindow.OnPopViewItemClickListener() {
            @Override
            public void itemClick(int index) {
                if(CommonUtils.isFastDoubleClick()) return;
                switch (index) {
                    case 0: {
                        // ACTION_DIAL only fills the number into the dialer, and the user still
                        // has to place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse( "tel:" + phone ));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getRootView().getContext().startActivity(intent);
                        break;
                    }
                    case 1: {
                        showAddToContactMenu(phone);
                        break;
                    }
                    default:
                        break;
                }
            }
        }).showBottom(mItemView.getRootView());
    }

    /**
     * Index 0 starts a new contact with the number prefilled. Index 1 uses ACTION_INSERT_OR_EDIT
     * so the user can pick an existing contact to add it to.
     */
    public void showAddToContactMenu(final String phone) {
        List<String> contents = new ArrayList<String>();
        contents.add("创建新联系人");
        contents.add("添加到现有联系人");
        new CihiButtomPopWindow(getRootView().getContext(), phone + "可能是一个电话号码，你可以", contents, new CihiButtomPopWindow.OnPopViewItemClickListener() {
            @Override
            public void itemClick(int index) {
                if(CommonUtils.isFastDoubleClick()) return;
                switch(index){
                    case 0:{
                        Intent intent = new Intent(Intent.ACTION_INSERT);
                        intent.setType("vnd.android.cursor.dir/contact");
                        intent.putExtra(android.provider.ContactsContract.Intents.Insert.PHONE, phone);
                        getRootView().getContext().startActivity(intent);
                        break;
                    }
                    case 1:{
                        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                        intent.setType("vnd.android.cursor.item/contact");
                        intent.putExtra(android.provider.ContactsContract.Intents.Insert.PHONE, phone);
                        getRootView().getContext().startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
            }
        }).showBottom(mItemView.getRootView());
    }
}
