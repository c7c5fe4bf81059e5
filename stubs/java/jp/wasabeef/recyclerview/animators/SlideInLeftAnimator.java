/*
 * Stand-in for recyclerview-animators' SlideInLeftAnimator (the served 4.x is built on androidx):
 * the support library's DefaultItemAnimator, i.e. items fade instead of sliding in from the left.
 */
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

public class SlideInLeftAnimator extends DefaultItemAnimator {

    public SlideInLeftAnimator() {
    }
}
