/*
 * Dialog listener for the chat screen. OK opens the shell recharge page from the held activity,
 * and cancel does nothing.
 */
package com.cynorio.chat.ui;

import com.cynorio.ui.activity.wallet.ShellRechargeActivity;
import com.cynorio.ui.widget.dialog.CihiLabelDialog;

class RechargeDialogListener implements CihiLabelDialog.DialogListener {
    final IMChatActivity chatActivity;

    RechargeDialogListener(IMChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public void onOk() {
        //打开充值页面
        ShellRechargeActivity.startActivity(chatActivity);
    }

    @Override
    public void onCancel() {

    }
}
