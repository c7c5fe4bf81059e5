/*
 * A bare View for the profile page's charm value; it adds no drawing or behaviour of its own, only
 * the one-argument constructor.
 */
package com.cynorio.util;

import android.content.Context;
import android.view.View;

/**
 * 资料页的魅力值视图：只建立，不另外显示内容
 */
public class CharmView extends View {

    public CharmView(Context context) {
        super(context);
    }
}
