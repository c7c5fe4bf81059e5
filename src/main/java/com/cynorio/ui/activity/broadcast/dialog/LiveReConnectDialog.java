/*
 * A two-button dialog with an optional content line whose amount is shown in colour. It closes
 * itself when an ExitSiboSubUiEvent arrives on the EventBus. The instance registers with the
 * default EventBus when it is built. On dismissal it unregisters and posts a DialogDismissEvent,
 * so either button and the exit event all pass through the same cleanup. Each button dismisses the
 * dialog before calling the listener.
 */
package com.cynorio.ui.activity.broadcast.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.cynorio.event.DialogDismissEvent;
import com.cynorio.event.ExitSiboSubUiEvent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class LiveReConnectDialog implements View.OnClickListener {
    private TextView title;
    private TextView content;
    private Context context;
    private Dialog dialog;
    private Button leftBtn;
    private Button rightBtn;
    private OnBtnClickListener listener;
    private String titleStr;
    private String contentStr;
    private String left;
    private String right;

    /**
     * Title-only form: contentStr stays null, so initDialog hides the content view and centres the
     * title.
     */
    public LiveReConnectDialog(Context context, String title, String left, String right, OnBtnClickListener listener) {
        this.listener = listener;
        this.titleStr = title;
        this.left = left;
        this.right = right;
        this.context = context;
        initDialog();
    }

    public LiveReConnectDialog(Context context, String title, String content, String left, String right, OnBtnClickListener listener) {
        this.listener = listener;
        this.titleStr = title;
        this.contentStr = content;
        this.left = left;
        this.right = right;
        this.context = context;
        initDialog();
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    private void initDialog() {
        // Registration happens at construction, not at show, so exit events reach this instance
        // from then until the dialog is dismissed.
        EventBus.getDefault().register(this);
        dialog = new Dialog(context, R.style.Translucent_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.live_reconnect_dialog_layout, null);
        title = (TextView) view.findViewById(R.id.title);
        content = (TextView) view.findViewById(R.id.content);
        leftBtn = (Button) view.findViewById(R.id.left);
        rightBtn = (Button) view.findViewById(R.id.right);
        // With no content, the title sits centred horizontally at the bottom and the content view
        // is removed from the layout.
        if (TextUtils.isEmpty(contentStr)) {

            title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            content.setVisibility(View.GONE);
        } else {
            SpannableStringBuilder style = new SpannableStringBuilder(contentStr);
            // Colours the text from just after the first "需要" to the end of the first "海贝".
            // Example: if "需要" starts at index 2 and "海贝" at index 6, then start is 4 and end is
            // 8, and characters 4 to 7 (the amount and "海贝") turn blue.
            int start = contentStr.indexOf("需要")+2;
            int end = contentStr.indexOf("海贝")+2;
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#157efb"));
            style.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  //设置指定位置文字的前景颜色
            content.setText(style);
            title.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            content.setVisibility(View.VISIBLE);
        }

        // A null or empty label keeps the button text set in the layout.
        if (!TextUtils.isEmpty(left)) {
            leftBtn.setText(left);
        }
        if (!TextUtils.isEmpty(right)) {
            rightBtn.setText(right);
        }
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);

        title.setText(titleStr);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The dialog cannot be cancelled, so this runs after a button tap, after exitSiboSubUi, or
        // after an outside call to dismiss.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventBus.getDefault().unregister(LiveReConnectDialog.this);
                EventBus.getDefault().post(new DialogDismissEvent());
            }
        });
    }

    /**
     * Delivered on the main thread, so dismiss is called on the UI thread whichever thread posted
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void exitSiboSubUi(ExitSiboSubUiEvent event) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                dialog.dismiss();
                if (listener != null) {
                    listener.onLeftBtnClick();
                }
                break;
            case R.id.right:
                dialog.dismiss();
                if (listener != null) {
                    listener.onRightBtnClick();
                }
                break;
        }
    }

    public interface OnBtnClickListener {
        void onLeftBtnClick();

        void onRightBtnClick();
    }
}
