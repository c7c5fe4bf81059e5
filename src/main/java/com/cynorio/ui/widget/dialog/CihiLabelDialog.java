/*
 * Builds a Dialog on the same alert layout, with a title, an optional sub text and two buttons.
 * When sub text is given, the part from just after "需要" to the end of "海贝" is coloured blue. The
 * constructor stores the four strings and calls init, which builds everything at once; show and
 * dismiss then only act on that dialog. Either button closes it before calling onOk or onCancel.
 */
package com.cynorio.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cynorio.R;

/**
 * 标签提示弹窗
 */
public class CihiLabelDialog {

    private Context context;
    private Dialog dialog;

    private DialogListener listener;

    private TextView title;
    private TextView sub;
    private Button cancel;
    private Button ok;

    private String titleMsg;
    private String subMsg;
    private String cancelMsg;
    private String okMsg;

    public CihiLabelDialog(Context context, DialogListener listener, String title, String subMsg, String cancel, String ok) {
        this.context = context;
        this.listener = listener;
        this.titleMsg = title;
        this.subMsg = subMsg;
        this.cancelMsg = cancel;
        this.okMsg = ok;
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
     * Uses the same dialog_cihi_alert layout and ids as the alert dialog and differs only in how
     * the sub text and title are laid out.
     */
    private void init() {
        dialog = new Dialog(context, R.style.Translucent_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_cihi_alert, null);
        title   = (TextView)dialogView.findViewById(R.id.title);
        sub     = (TextView)dialogView.findViewById(R.id.sub);
        cancel  = (Button)dialogView.findViewById(R.id.cancel);
        ok      = (Button)dialogView.findViewById(R.id.ok);

        title.setText(titleMsg);

        // With null or empty sub text, the sub view is GONE and the title sits centred at the
        // bottom; otherwise the title is left aligned above the coloured sub text.
        if (TextUtils.isEmpty(subMsg)) {
            title.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
            sub.setVisibility(View.GONE);
        } else {
            SpannableStringBuilder styleText= new SpannableStringBuilder(subMsg);
            // For "本次需要10海贝", "需要" starts at 2 and "海贝" at 6, so the span runs from 4 to 8 and
            // colours "10海贝". It relies on the text containing "需要" followed later by "海贝".
            styleText.setSpan(new ForegroundColorSpan(Color.parseColor("#157efb")), subMsg.indexOf("需要")+2, subMsg.indexOf("海贝")+2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sub.setText(styleText);
            title.setGravity(Gravity.LEFT|Gravity.BOTTOM);
            sub.setVisibility(View.VISIBLE);
        }

        cancel.setText(cancelMsg);
        ok.setText(okMsg);

        dialog.setContentView(dialogView);
        // Not cancelable, so only the two buttons close the dialog.
        dialog.setCancelable(false);

        // 监听
        cancel.setOnClickListener(onClickListener);
        ok.setOnClickListener(onClickListener);
    }

    /**
     * Assigned by its field initializer before the constructor body runs, so init can attach it.
     * The dialog is dismissed first; the ok id then calls onOk and any other view calls onCancel,
     * and nothing is called when listener is null.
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
