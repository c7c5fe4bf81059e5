/*
 * Activity whose onCreate only calls the superclass and runs view injection, with no views or
 * listeners of its own.
 */
package com.cynorio.ui.activity.siboformine;

import android.os.Bundle;

import com.cynorio.ui.base.BaseActivity;
import com.cynorio.util.view.ViewUtils;

public class BoGoWorkActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
    }
}
