/*
 * Result callback: success carries typed data, failure an optional message.
 */
package com.cynorio.ui.activity.group.presenter;

import android.support.annotation.Nullable;

public interface ActionCallback<D> {
    void success(D data);

    void failure(@Nullable String errMsg);
}
