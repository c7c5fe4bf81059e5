/*
 * Declares three queries: a front flag, a count and the current Activity.
 */
package com.im.lifecycle;

import android.app.Activity;

public interface ActivityState {
    boolean isFront();

    int count();

    Activity current();
}
