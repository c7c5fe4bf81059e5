/*
 * Scrolls an AdapterView or RecyclerView to its top, either instantly or smoothly. In smooth mode
 * a list scrolled far down is first jumped near the top, so the smooth scroll covers only a few
 * rows. init stores a context in the static sContext.
 */
package com.cynorio.common;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.cynorio.util.Log;
import com.litesuits.common.utils.RandomUtil;

import java.util.Random;

public class ListUtil {
    /**
     * Suggested value for maxPositionSmoothScroll.
     */
    public static final int DEFAULT_MAX_POSITION_SMOOTH_SCROLL = 10;
    public static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    public static void scrollToTop(ViewGroup listView, boolean smoothScroll, int maxPositionSmoothScroll) {
        if (smoothScroll) {
            if (maxPositionSmoothScroll > 0) {
                if (listView instanceof AdapterView) {
                    int lastVisiblePosition = ((AdapterView) listView).getLastVisiblePosition();
                    if (lastVisiblePosition > maxPositionSmoothScroll) {
                        // With a limit of 10, half is 5 and nextInt(5) + 5 lands on 5 to 9, so the
                        // smooth scroll that follows passes at most about 9 rows.
                        int half = maxPositionSmoothScroll / 2;
                        ((AdapterView) listView).setSelection(new Random().nextInt(half) + half);
                    }
                } else if (listView instanceof RecyclerView) {
                    RecyclerView.LayoutManager layoutManager = ((RecyclerView) listView).getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        // The jump happens only with a LinearLayoutManager and only when the last
                        // visible item is past the limit; the target comes from
                        // RandomUtil.getRandom between half the limit and the limit.
                        if (((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() > maxPositionSmoothScroll) {
                            ((LinearLayoutManager) layoutManager).scrollToPosition(RandomUtil.getRandom(maxPositionSmoothScroll / 2, maxPositionSmoothScroll));
                        }
                    }
                    Log.e("calvin", listView.getClass().getName() + "暂无法实现");
                }
            }
            // Runs after any jump above. With a limit of 0 or less it is the only step, so the
            // whole distance is scrolled smoothly.
            if (listView instanceof ListView) {
                ((ListView) listView).smoothScrollToPosition(0);
            } else if (listView instanceof GridView) {
                ((GridView) listView).smoothScrollToPosition(0);
            } else if (listView instanceof RecyclerView) {
                ((RecyclerView) listView).smoothScrollToPosition(0);
            }
        } else {
            // Without smoothing, the view snaps straight to position 0; other ViewGroups are left
            // as they are.
            if (listView instanceof AdapterView) {
                ((AdapterView) listView).setSelection(0);
            } else if (listView instanceof RecyclerView) {
                ((RecyclerView) listView).scrollToPosition(0);
            }
        }
    }
}
