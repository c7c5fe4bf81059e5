/*
 * Callbacks a host implements so fragments can ask it to show a fragment under a key, or close
 * one, optionally passing back a value and request command.
 */
package com.cynorio.common.base;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public interface FragmentCallback {
    void showFragment(Fragment fragment, String key);

    void closeFragment(Fragment removeFragment);

    void closeFragmentForResult(Fragment removeFragment, @Nullable Object value, Object requestCommand);
}
