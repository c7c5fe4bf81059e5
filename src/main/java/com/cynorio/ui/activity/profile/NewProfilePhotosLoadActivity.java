/*
 * Hosts a single NewProfilePhotosFragment in the photos-load layout container, adding it only on
 * first creation so that after recreation the fragment restored by the fragment manager is reused
 * rather than duplicated.
 */
package com.cynorio.ui.activity.profile;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.cynorio.R;
import com.cynorio.ui.base.BaseActivity;

public class NewProfilePhotosLoadActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photosload);
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.newprofile_photosLd,new NewProfilePhotosFragment());
            transaction.commit();
        }
    }
}
