/*
 * A non-cancelable two-button prompt. The left button only closes it; the right button closes it
 * and then asks the listener to load more. The constructor builds the dialog at once, and show
 * does nothing if no dialog exists.
 */
package com.cynorio.ui.activity.broadcast.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cynorio.R;

public class LoadTipDialog implements View.OnClickListener {
    private TextView title;
    private Context context;
    private Dialog dialog;
    private Button leftBtn;
    private Button rightBtn;
    /**
     * May be null; the right button then only dismisses the dialog.
     */
    private LoadTipDialog.OnBtnClickListener listener;
    
    public LoadTipDialog(Context context,LoadTipDialog.OnBtnClickListener listener) {
        this.listener = listener;
        this.context = context;
        initDialog();
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
    
    private void initDialog() {
        dialog = new Dialog(context, R.style.Translucent_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.load_tip_dialog_layout, null);
        title = (TextView) view.findViewById(R.id.title);
        leftBtn = (Button) view.findViewById(R.id.left);
        rightBtn = (Button) view.findViewById(R.id.right);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);

        dialog.setContentView(view);
        // The back key and taps outside do nothing, so the left button is the only way to decline.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss the dialog first; only the right button calls onLoad, after the
        // dismiss.
        switch (v.getId()) {
            case R.id.left:
                dialog.dismiss();
                break;
            case R.id.right:
                dialog.dismiss();
                if (listener != null) {
                    listener.onLoad();
                }
                break;
        }
    }

    /**
     * 加载更多
     */
    public interface OnBtnClickListener {
        void onLoad();
        
    }
}
