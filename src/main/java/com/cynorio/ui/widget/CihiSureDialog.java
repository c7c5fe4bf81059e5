/*
 * Builds a titled message dialog with one button and shows it from the constructor. initView
 * creates, fills and shows the Dialog; setOnDialogListener can be chained afterwards because the
 * click handler reads the listener only when tapped. The dialog is not cancelable and the button
 * does not close it, so it stays up until dismiss is called, for example from onOkay.
 */
package com.cynorio.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cynorio.R;

public class CihiSureDialog {
    private Context mContext;
    private String mMsg;//提示文字
    private String mBtnStr;//按钮文字
    private String mTitleContent;//标题文字
    private Dialog dialog;
    private AlertDialogListener mAlertDialogListener;

    public CihiSureDialog setOnDialogListener(AlertDialogListener listener) {
        this.mAlertDialogListener = listener;
        return this;
    }

    /**
     * Reopens the dialog after a dismiss; it is already showing right after construction.
     */
    public void show() {
        if (null != dialog)
            dialog.show();
    }

    public void dismiss() {
        if (null != dialog && dialog.isShowing())
            dialog.dismiss();
    }

    public CihiSureDialog(Context context, String titleContent, String msg, String btnStr) {
        this.mContext = context;
        this.mMsg = msg;
        this.mTitleContent = titleContent;
        this.mBtnStr = btnStr;
        initView();
    }
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener set the tap does nothing.
            if (mAlertDialogListener != null)
                mAlertDialogListener.onOkay();
        }
    };

    private void initView() {
        dialog = new Dialog(mContext, R.style.Translucent_Dialog);
        // Must precede setContentView, since window features cannot be requested once content is
        // added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = LayoutInflater.from(mContext).inflate(R.layout.cihi_sure_dialog, null);
        TextView msg_tv = (TextView) view.findViewById(R.id.msg);
        TextView title_tv=(TextView)view.findViewById(R.id.title);
        Button ok_btn = (Button) view.findViewById(R.id.ok);
        msg_tv.setText(mMsg);
        title_tv.setText(mTitleContent);

        ok_btn.setText(mBtnStr);
        dialog.setContentView(view);
        dialog.setCancelable(false);

        ok_btn.setOnClickListener(onClickListener);

        dialog.show();

    }

    public interface AlertDialogListener {
        void onOkay();
    }
}
