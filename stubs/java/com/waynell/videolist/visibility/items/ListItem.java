/*
 * Stand-in for the waynell video list library: a list row that can become the active (playing)
 * one.
 */
package com.waynell.videolist.visibility.items;

import android.view.View;

public interface ListItem {
    void setActive(View newActiveView, int newActiveViewPosition);

    void deactivate(View currentView, int position);
}
