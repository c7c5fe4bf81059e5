/*
 * Lets the user switch earphone mode on or off with one checkbox, stored through the AppSetting
 * singleton. onCreate reads the saved flag to set both the box and the touch_earphone mirror. Each
 * later change flips the mirror and writes it straight back, so the setting persists with no
 * separate save step. The top bar's back arrow closes the screen with a slide transition.
 */
package com.cynorio.ui.activity.found;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cynorio.R;
import com.cynorio.ui.base.BaseActivity;
import com.cynorio.ui.widget.TopBarWhite;
import com.cynorio.util.AppSetting;

public class EarphoneSetActivity extends BaseActivity {
    /**
     * Mirrors the checkbox state, starting from the stored setting in onCreate.
     */
    private boolean touch_earphone = false;
    private CheckBox cbEarphone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earphone_set);
        TopBarWhite top_bar= (TopBarWhite) findViewById(R.id.topBar);
        top_bar.getLeftImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EarphoneSetActivity.this.finish();
                // Called after finish so the exit uses the left_on_hold and hold_to_right
                // animations instead of the default transition.
                EarphoneSetActivity.this.overridePendingTransition(R.anim.left_on_hold,R.anim.hold_to_right);
            }
        });
        cbEarphone= (CheckBox) findViewById(R.id.cbEarphone);
        if (AppSetting.getInstance().isEarphoneMode()){
            cbEarphone.setChecked(true);
            touch_earphone=true;
        }else {
            cbEarphone.setChecked(false);
            touch_earphone=false;
        }
        // Attached after the initial setChecked, so loading the saved value does not trigger a
        // write.
        cbEarphone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Flips the mirror. setChecked here passes the value the box already has; for
                // example, unchecking calls setChecked(false). CompoundButton only notifies on an
                // actual change, so no nested callback follows.
                if(touch_earphone){
                    cbEarphone.setChecked(false);
                    touch_earphone=false;
                }else {
                    cbEarphone.setChecked(true);
                    touch_earphone=true;
                }
                AppSetting.getInstance().setEarphoneMode(touch_earphone);
            }
        });
    }
}
