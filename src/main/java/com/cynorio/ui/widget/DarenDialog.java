/*
 * A dialog with a single action on its apply text. A tap dismisses it, starts PopulateActivity
 * from the constructor's context, and adds a slide transition only when that context is an
 * Activity.
 */
package com.cynorio.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.ui.activity.near.PopulateActivity;

/**
 * “新人”页的达人提示：点击后进入达人申请页面。
 */
public class DarenDialog extends Dialog {

    /**
     * Kept so the click starts the page from the context given to the constructor and can check
     * that same context for an Activity.
     */
    private final Context hostContext;

    public DarenDialog(Context context, int themeResId) {
        super(context, themeResId);
        hostContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_daren);
        setCanceledOnTouchOutside(true);
        TextView apply = (TextView) findViewById(R.id.darenApply);
        apply.setText("申请成为达人，让更多人看到你");
        apply.setOnClickListener(v -> {
            dismiss();
            hostContext.startActivity(new Intent(hostContext, PopulateActivity.class));
            if (hostContext instanceof Activity) {
                ((Activity) hostContext).overridePendingTransition(R.anim.right_to_hold, R.anim.hold_on_left);
            }
        });
    }
}
