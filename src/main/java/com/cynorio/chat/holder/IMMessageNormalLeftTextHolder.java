/*
 * Binds an incoming text message with its avatar, a sender name shown only in team sessions, and
 * the text in a LinkView capped at IMMessageConstant.Content.MAX_WIDTH. The LinkView reports taps
 * on web links and phone numbers. A link goes through showAlertMenu to a warning dialog before a
 * browser opens. A phone number goes through showPhoneMenu to a bottom menu for dialing or, via
 * showAddToContactMenu, for saving it as a contact. A fast double tap opens the full text in
 * ChatTextViewActivity, a long press goes to the listener, and the avatar opens the sender's
 * profile.
 */
package com.cynorio.chat.holder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.chat.base.IMChatViewHolder;
import com.cynorio.chat.base.IMMessageConstant;
import com.cynorio.chat.listener.IMChatListener;
import com.cynorio.chat.util.UserInfoUtil;
import com.cynorio.common.ImageLoaderHelper;
import com.cynorio.ui.activity.chat.ChatTextViewActivity;
import com.cynorio.ui.activity.profile.ProfileActivity;
import com.cynorio.ui.widget.CihiButtomPopWindow;
import com.cynorio.ui.widget.LinkView;
import com.cynorio.ui.widget.dialog.CihiAlertDialog;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.TextUtil;
import com.cynorio.util.face.FaceConvertUtil;
import com.cynorio.util.view.annotation.ViewInject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description 聊天（文本消息 左边）
 */
public class IMMessageNormalLeftTextHolder extends IMChatViewHolder{

    /**
     * Kept so that both bottom menus can be anchored on this item's root view.
     */
    private View mItemView;

    @ViewInject(R.id.head)
    SimpleDraweeView head;

    @ViewInject(R.id.name)
    TextView name;

    @ViewInject(R.id.content)
    LinkView content;

    public IMMessageNormalLeftTextHolder(View mItemView) {
        super(mItemView);
        this.mItemView = mItemView;
    }

    @Override
    public void onBind(List<IMMessage> list,final IMMessage item, final IMChatListener listener) {

        final Map<String,Object> map = item.getRemoteExtension();
        // When the remote extension is null or has no "sendheadAddress", an empty string is passed
        // so the avatar is resolved from the account alone.
        if(null!=map && map.get("sendheadAddress")!=null){
            ImageLoaderHelper.displayImage(UserInfoUtil.getAvatar(item.getFromAccount(),(String)map.get("sendheadAddress")),head);
        }else {
            ImageLoaderHelper.displayImage(UserInfoUtil.getAvatar(item.getFromAccount(),""),head);

        }

        //显示文本内容
        content.setMaxWidth(IMMessageConstant.Content.MAX_WIDTH);
        content.setLinkText(item.getContent());

        final SessionTypeEnum type = item.getSessionType();
        // Only P2P hides the name and only Team fills it, so other session types leave the view
        // unchanged.
        switch (type){
            case P2P:
                name.setVisibility(View.GONE);
                break;
            case Team:
                FaceConvertUtil.setTextKeepEmoji(name,UserInfoUtil.getName(item.getFromAccount(),item.getFromNick()));

                break;
        }
        //设置长按事件
        content.setOnLongClickListener((view)->{
            listener.onIMChatClick(item, IMChatListener.LONG_CLICK_TYPE);
            return true;
        });

        //双击查看文本
        content.setOnClickListener((view)->{
            // The full-text screen opens only when CommonUtils.isFastDoubleClick returns true for
            // this click, and otherwise the tap does nothing here.
            if( CommonUtils.isFastDoubleClick()){
                Intent intent = new Intent(getRootView().getContext(),ChatTextViewActivity.class);
                intent.putExtra("text",item.getContent());
                getRootView().getContext().startActivity(intent);
            }
        });

        content.setLinkClickListener(new LinkView.OnLinkClickListener() {
            @Override
            public void onLinkClick(String content) {
                String url_addr = TextUtil.isWebsite(content);
                if (url_addr.indexOf("http://") != -1 || url_addr.indexOf("https://") != -1 || url_addr.indexOf("ftp://") != -1) {
                } else {
                    url_addr = "http://" + url_addr;
                }
                showAlertMenu(url_addr);
            }

            @Override
            public void onPhoneClick(String content) {
                showPhoneMenu(content);
            }
        });

        head.setOnClickListener((v)->{
            Intent intent = new Intent(getRootView().getContext(), ProfileActivity.class);
            if(item.getSessionType()== SessionTypeEnum.P2P){
                intent.putExtra("isFromChat", true);
            }
            intent.putExtra("HiNum", item.getFromAccount());
            ((Activity)getRootView().getContext()).startActivityForResult(intent,12);
            ((Activity)getRootView().getContext()).overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);

        });
    }

    /**
     * 网址点击事件
     *
     * @param url_addr
     */
    public void showAlertMenu(final String url_addr) {

        CihiAlertDialog dialog = new CihiAlertDialog(getRootView().getContext(), new CihiAlertDialog.DialogListener() {
            @Override
            public void onOk() {
                // When isFastDoubleClick returns true, the confirm button does nothing.
                if( CommonUtils.isFastDoubleClick()){
                    return;
                }
                // Any exception from parsing the address or starting the ACTION_VIEW intent, such
                // as no installed app being able to handle it, is caught and only printed.
                try {
                    Uri uri = Uri.parse(url_addr);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    getRootView().getContext().startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }
        }, "访问提醒", "你将要访问的网址非本站网址，请不要在该网页上填写嗨聊账号及密码", "取消访问", "继续访问");
        dialog.show();
    }

    /**
     * 电话号码点击事件
     *
     * @param phone
     */
    public void showPhoneMenu(final String phone) {
        // The index passed back follows this list order, where 0 dials and 1 opens the contact
        // menu.
        List<String> items = new ArrayList<>();
        items.add("呼叫");
        items.add("添加到手机通讯录");
        CihiButtomPopWindow window = new CihiButtomPopWindow(getRootView().getContext(), phone + "可能是一个电话号码，你可以", items, (i) -> {
            if( CommonUtils.isFastDoubleClick()){
                return;
            }
            switch (i) {
                case 0://呼叫
                    // ACTION_DIAL opens the dialer with the number filled in, and the user still
                    // has to place the call.
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + phone));//直接跳到拨号界面
                    dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getRootView().getContext().startActivity(dialIntent);
                    break;
                case 1://添加到手机通讯录

                    showAddToContactMenu(phone);
                    break;
            }
        });
        window.showBottom(mItemView.getRootView());
    }

    /**
     * 添加到联系人
     */
    public void showAddToContactMenu(final String phone) {
        // The index passed back follows this list order, where 0 creates a new contact and 1 adds
        // the number to an existing one.
        List<String> items = new ArrayList<>();
        items.add("创建新联系人");
        items.add("添加到现有联系人");
        CihiButtomPopWindow window = new CihiButtomPopWindow(getRootView().getContext(), phone + "可能是一个电话号码，你可以", items, (i) -> {
            if( CommonUtils.isFastDoubleClick()){
                return;
            }
            switch (i) {
                case 0://创建新联系人
                    // ACTION_INSERT with the contacts content type opens the system's new-contact
                    // form, with the number prefilled through
                    // ContactsContract.Intents.Insert.PHONE.
                    Intent intent1 =new Intent();
                    intent1.setAction(Intent.ACTION_INSERT);//添加联系人
                    intent1.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    intent1.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
                    getRootView().getContext().startActivity(intent1);
                    break;
                case 1://添加到现有联系人

                    // ACTION_INSERT_OR_EDIT with a single-contact item type lets the user pick an
                    // existing contact and adds the number passed under "phone".
                    Intent intent=new Intent(Intent.ACTION_INSERT_OR_EDIT);
                    intent.setType("vnd.android.cursor.item/contact");
                    intent.putExtra("phone", phone);
                    getRootView().getContext().startActivity(intent);
                    break;
            }
        });
        window.showBottom(mItemView.getRootView());
    }

}
