/*
 * Shows a VIP guide screen with a single tappable image. Tapping it starts ActivityMain through
 * superStartActivity and then ends the guide through superFinish, in that order.
 */
package com.cynorio.ui.activity.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cynorio.R;
import com.cynorio.ui.activity.ActivityMain;
import com.cynorio.ui.base.BaseActivity;

public class VipGuideActivity extends BaseActivity {
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipguide);
        imageView = (ImageView) findViewById(R.id.vipguidebutton);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VipGuideActivity.this, ActivityMain.class);
                superStartActivity(intent);
                superFinish();
            }
        });
    }
}
