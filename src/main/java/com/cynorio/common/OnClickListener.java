/*
 * Click listener that drops clicks for which CommonUtils.isFastDoubleClick() returns true and
 * forwards the rest to onClickNonRapid; onClick is final, so subclasses cannot skip the check.
 */
package com.cynorio.common;

import android.support.annotation.NonNull;
import android.view.View;

import com.cynorio.util.CommonUtils;

public abstract class OnClickListener implements View.OnClickListener {

    @Override
    public final void onClick(@NonNull View v) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        onClickNonRapid(v);
    }

    public abstract void onClickNonRapid(View v);
}
