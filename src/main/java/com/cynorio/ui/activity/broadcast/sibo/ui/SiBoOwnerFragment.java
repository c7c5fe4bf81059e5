/*
 * Plain fragment that only inflates R.layout.siboownerfragment and holds no state or arguments.
 */
package com.cynorio.ui.activity.broadcast.sibo.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynorio.R;
import com.cynorio.ui.base.BaseFragment;

public class SiBoOwnerFragment extends BaseFragment{

    public static SiBoOwnerFragment newInstance() {
        SiBoOwnerFragment fragment = new SiBoOwnerFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.siboownerfragment, null);
        return view;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
    }

}
