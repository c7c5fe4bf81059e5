/*
 * Shows the "text" extra with emoji conversion; a tap on the background or the text finishes the
 * activity.
 */
package com.cynorio.ui.activity.chat;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.util.face.FaceConvertUtil;

/**
 * 文本消息查看
 */

public class ChatTextViewActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are wired before super.onCreate runs.
        setContentView(R.layout.activity_chattext);
        RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
        TextView text = (TextView) findViewById(R.id.text);
        String messageText = getIntent().getStringExtra("text");
        // Without the extra, the TextView keeps its layout default.
        if (messageText != null) {
            FaceConvertUtil.setTextKeepEmoji(text, messageText);
        }
        root.setOnClickListener(this);
        text.setOnClickListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(@NonNull View v) {
        finish();
        super.onClick(v);
    }
}
