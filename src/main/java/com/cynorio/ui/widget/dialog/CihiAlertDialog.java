/*
 * Wraps a Dialog that shows a title, a sub text and cancel and ok buttons. The constructor builds
 * the whole dialog through init, so show, isShowing and dismiss only act on that built dialog. A
 * click on either button closes the dialog first and then calls onOk or onCancel on the listener,
 * if there is one.
 */
package com.cynorio.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cynorio.R;

import java.util.ArrayList;
import java.util.List;

/**
 *  自定义AlertDialog
 */
public class CihiAlertDialog {
    private Context context;
    private Dialog dialog;

    private DialogListener listener;

    private TextView title;
    private TextView sub;
    private Button cancel;
    private Button ok;

    /**
     * Index 0 is the title and 1 the sub text; indexes 2 and 3, the cancel and ok labels, exist
     * only when the six-argument constructor is used.
     */
    private List<String> contents = new ArrayList<>();

    public CihiAlertDialog(Context context, DialogListener listener, String title, String sub) {
        this.context = context;
        this.listener = listener;
        contents.add(title);
        contents.add(sub);
        init();
    }

    public CihiAlertDialog(Context context, DialogListener listener, String title, String sub, String cancel, String ok) {
        this.context = context;
        this.listener = listener;
        contents.add(title);
        contents.add(sub);
        contents.add(cancel);
        contents.add(ok);
        init();
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Button labels are set only when four texts were given; with the four-argument constructor
     * the layout's own labels stay.
     */
    private void init() {
        dialog = new Dialog(context, R.style.Translucent_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_cihi_alert, null);
        title   = (TextView)dialogView.findViewById(R.id.title);
        sub     = (TextView)dialogView.findViewById(R.id.sub);
        cancel  = (Button)dialogView.findViewById(R.id.cancel);
        ok      = (Button)dialogView.findViewById(R.id.ok);

        title.setText(contents.get(0));
        sub.setText(contents.get(1));

        if (contents.size() == 4) {
            cancel.setText(contents.get(2));
            ok.setText(contents.get(3));
        }

        dialog.setContentView(dialogView);
        // Not cancelable, so the back key does not close the dialog and only the two buttons do.
        dialog.setCancelable(false);

        // 监听
        cancel.setOnClickListener(onClickListener);
        ok.setOnClickListener(onClickListener);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * init attaches it. The dialog is dismissed even when there is no listener. The ok id calls
     * onOk, and any other clicked view calls onCancel.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dialog.dismiss();

            if (listener == null) {
                return;
            }

            if (R.id.ok == view.getId()) {
                listener.onOk();
            } else {
                listener.onCancel();
            }
        }
    };

    public interface DialogListener {
        void onOk();
        void onCancel();
    }
}
