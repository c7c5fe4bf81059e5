/*
 * Keeps two pagination dots in step with a two-page ViewPager and stops audio playback whenever
 * the page changes. The constructor only stores the views, and setonpositionchangedlistener
 * registers a callback. onPageSelected then redraws the dots and, on the second page, notifies
 * that callback.
 */
package com.cynorio.listener;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;

import com.cynorio.R;
import com.cynorio.speex.SpeexPlayer;
import com.cynorio.ui.widget.TopNavigationBar;

/**
 * 附近页面change监听
 */
public class NearPageChangeListener implements ViewPager.OnPageChangeListener {

    private TopNavigationBar appealTopBar, personTopBar;

    private ImageView indexAppeal, indexPerson;

    private ListView lvAppeal, lvPerson;

    private int personType = R.string.ta;

    private OnPositionChanged listener;

    public NearPageChangeListener(TopNavigationBar appealTopBar,
            TopNavigationBar personTopBar, ImageView indexAppeal,
            ImageView indexPerson, ListView lvAppeal, ListView lvPerson) {

        super();

        this.appealTopBar = appealTopBar;
        this.personTopBar = personTopBar;

        this.indexAppeal = indexAppeal;
        this.indexPerson = indexPerson;

        this.lvAppeal = lvAppeal;
        this.lvPerson = lvPerson;
    }

    /**
     * Must be called before the pager reaches page 1, because onPageSelected calls changedperson
     * on this listener without a null check.
     */
    public void setonpositionchangedlistener(OnPositionChanged listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Runs before the position check, so playback from the singleton player stops on every
        // page change, including positions other than 0 and 1.
        SpeexPlayer.getInstance().stop();
        // Position 0 checks the first dot and position 1 the second; any other position leaves
        // both dots unchanged.
        if (arg0 == 0) {
            indexAppeal.setBackgroundResource(R.drawable.bg_pagination_dot_checked);
            indexPerson.setBackgroundResource(R.drawable.bg_pagination_dot_default);
        } else if (arg0 == 1) {
            // The callback fires before the dots are redrawn.
            listener.changedperson();
            indexAppeal.setBackgroundResource(R.drawable.bg_pagination_dot_default);
            indexPerson.setBackgroundResource(R.drawable.bg_pagination_dot_checked);
        }
    }

    public interface OnPositionChanged {
        public void changedperson();
    }
}
