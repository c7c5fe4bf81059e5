/*
 * Binds a message whose type has no dedicated holder: a sender avatar, an optional sender name and
 * a fixed error text from resources. A quick double tap opens that text on the full text screen,
 * and a long press goes to the chat listener. Tapping the avatar opens the sender's profile and
 * needs the holder's context to be an Activity.
 */
package com.cynorio.chat.holder;

import android.app.Activity;
import android.content.Intent;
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
import com.cynorio.ui.widget.LinkView;
import com.cynorio.util.CihiApp;
import com.cynorio.util.CommonUtils;
import com.cynorio.util.view.annotation.ViewInject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;
import java.util.Map;

/**
 * 未识别消息类型
 *
 */
public class IMMessageUndef extends IMChatViewHolder {
    @ViewInject(R.id.name)
	TextView name;
	
	@ViewInject(R.id.content)
    LinkView content;
	
	@ViewInject(R.id.head)
	SimpleDraweeView head;

	public IMMessageUndef(View rootView) {
		super(rootView);
	}

	@Override
	public void onBind(List<IMMessage> listMessages, IMMessage message, IMChatListener listener) {
		Map<String, Object> remoteExtension = message.getRemoteExtension();
		// When the remote extension has "sendheadAddress", it is cast to String and passed to
		// UserInfoUtil.getAvatar. Otherwise an empty string is passed.
		if(remoteExtension != null && remoteExtension.get("sendheadAddress") != null) {
            String head_url = (String) remoteExtension.get("sendheadAddress");
			String url = UserInfoUtil.getAvatar(message.getSessionId(), head_url);
            ImageLoaderHelper.displayImage(url, head);

        }else{
			String avatar = UserInfoUtil.getAvatar(message.getSessionId(), "");
			ImageLoaderHelper.displayImage(avatar, head);
		}
		
		content.setMaxWidth(IMMessageConstant.Content.MAX_WIDTH);
		content.setLinkText(CihiApp.getInstance().getResources().getString(R.string.msgerrortxt));
		// Team sessions show the sender's name and P2P sessions hide the name view. Any other
		// session type leaves the view as it was.
		switch(message.getSessionType()) {
			case Team:
				name.setText(UserInfoUtil.getName(message.getSessionId(),message.getFromNick()));
				break;
			case P2P:
				name.setVisibility(View.GONE);
				break;
			default:
				break;
		}
		
		// a quick double tap opens the full text view
		content.setOnClickListener(view ->{
			// Goes on only when CommonUtils.isFastDoubleClick() returns true, and opens the same
			// fixed error text, not the message's own content.
			if (!CommonUtils.isFastDoubleClick()) return;

			Intent intent = new Intent(getRootView().getContext(), ChatTextViewActivity.class);
			intent.putExtra("text",  CihiApp.getInstance().getResources().getString(R.string.msgerrortxt));
			getRootView().getContext().startActivity(intent);
		});
		
		content.setOnLongClickListener(view -> {	
			listener.onIMChatClick(message, IMChatListener.LONG_CLICK_TYPE);
			return true;
		});
		head.setOnClickListener((final View v) -> {

			final Intent intent = new Intent(getRootView().getContext(), ProfileActivity.class);
				
			// The isFromChat flag is added only for P2P sessions. The sender account is passed as
			// HiNum, and the profile screen is started for a result with request code 12.
			if (message.getSessionType() == SessionTypeEnum.P2P) {
				intent.putExtra("isFromChat", true);
			}
				
			intent.putExtra("HiNum", message.getFromAccount());
				
			(( Activity )getRootView().getContext()).startActivityForResult(intent, 12);
			(( Activity )getRootView().getContext()).overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left); //增加动画
		
		});
	}
}
