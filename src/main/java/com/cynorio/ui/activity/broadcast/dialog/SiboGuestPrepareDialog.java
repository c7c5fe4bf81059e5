/*
 * A cancelable dialog that tells the viewer the streamer's charge has changed. The notice is built
 * from a SiboSaleset's name and value, and ConnectListener.connect is called only when OK is
 * pressed. The constructor builds the dialog at once, and show does nothing if no dialog exists.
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
import com.cynorio.ui.activity.broadcast.sibo.SiboSaleset;

public class SiboGuestPrepareDialog implements View.OnClickListener {
    private TextView text;
    private Button ok;
    private Button cancel;
    private Context context;
    private Dialog dialog;
    private SiboSaleset siboSaleset;
    private ConnectListener listener;
    
    public SiboGuestPrepareDialog(Context context, SiboSaleset siboSaleset,ConnectListener listener) {
        this.siboSaleset = siboSaleset;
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
        View view = LayoutInflater.from(context).inflate(R.layout.siboguestpre_dialog_layout, null);
        text = (TextView) view.findViewById(R.id.text);
        ok = (Button) view.findViewById(R.id.ok);
        cancel = (Button) view.findViewById(R.id.cancel);

        // The quantity is always 1. For example, a name of X with a value of 50 shows "1个X（50海贝）"
        // inside the message. If siboSaleset is null, the layout's own text stays.
        if (siboSaleset != null) {
            text.setText("该播主刚刚更改了私播收费：" + 1 + "个" + siboSaleset.getName() + "（"
                    + siboSaleset.getValue() + "海贝），是否继续？");
        }
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);

        dialog.setContentView(view);
        // Unlike the other dialogs here, the back key and outside taps close this one, and that
        // path does not call connect.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        // Both buttons dismiss the dialog; only OK goes on to notify the listener, which may be
        // null.
        switch (v.getId()) {
            case R.id.cancel:
                dialog.dismiss();
                break;
            case R.id.ok:
                dialog.dismiss();
                if (listener != null) {
                    listener.connect();
                }
                break;
        }
    }

    public interface ConnectListener {
        void connect();
    }
}
