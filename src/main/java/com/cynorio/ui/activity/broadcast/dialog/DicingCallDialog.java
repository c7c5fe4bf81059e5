/*
 * A dialog that presents a dicing call with a value and some content, and forwards the reject and
 * agree buttons to a listener. The constructor builds the dialog at once from the given strings.
 * show and dismiss do nothing if no dialog exists. Neither button closes the dialog, so the
 * listener must call dismiss itself.
 */
package com.cynorio.ui.activity.broadcast.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cynorio.R;

public class DicingCallDialog {
    private Context context;
    private Dialog dialog;
    /**
     * Must be set before either button is tapped, because the click lambdas call it without a null
     * check.
     */
    private OnDicingCallListener mOnDicingCallListener;
    private String mContent;
    private String mValue;

    public void setmOnDicingCallListener(OnDicingCallListener mOnDicingCallListener) {
        this.mOnDicingCallListener = mOnDicingCallListener;
    }

    public DicingCallDialog(Context context, String value, String content) {
        this.context = context;
        mValue = value;
        mContent = content;
        initDialog();
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void initDialog() {
        dialog = new Dialog(context, R.style.Translucent_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_dicing_call, null);
        TextView tv1 = (TextView) view.findViewById(R.id.tv1);
        TextView tv2 = (TextView) view.findViewById(R.id.tv2);
        TextView tv3 = (TextView) view.findViewById(R.id.tv3);
        TextView tvRepulse = (TextView) view.findViewById(R.id.tv_repulse);
        TextView tvAgree = (TextView) view.findViewById(R.id.tv_agree);
        // The value is shown twice: formatted into the response-content string resource in tv1,
        // and on its own in tv3.
        tv1.setText(String.format(context.getResources().getString(R.string.dicing_text_response_content), mValue));
        tv2.setText(mContent);
        tv3.setText(mValue);
        tvRepulse.setOnClickListener(v -> mOnDicingCallListener.onRepulseClick());
        tvAgree.setOnClickListener(v -> mOnDicingCallListener.onAgreeClick());
        dialog.setContentView(view);
        // The back key and taps outside are both disabled, so the dialog closes only when dismiss
        // is called.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public interface OnDicingCallListener {
        void onRepulseClick();

        void onAgreeClick();
    }
}
