/*
 * Lets links in a TextView fire only on a quick tap. A press on a ClickableSpan selects the span's
 * text and records the time. A release over a span calls onClick only if it comes less than
 * CLICK_DELAY ms after that press. All callers get one shared instance from getInstance, so every
 * text view using it shares lastClickTime.
 */
package com.cynorio.ui.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 按下后在 CLICK_DELAY 毫秒内抬起才触发链接点击
 */
public class LinkMovementClickMethod extends LinkMovementMethod {

    /**
     * Time of the last press that landed on a link; it is read on the following release.
     */
    private long lastClickTime;

    private static final long CLICK_DELAY = 500;
    private static LinkMovementClickMethod sInstance;

    /**
     * Creates the single instance lazily, checking again inside the lock so two threads cannot
     * both construct one.
     */
    public static LinkMovementClickMethod getInstance() {
        if (sInstance == null) {
            synchronized (LinkMovementClickMethod.class) {
                if (sInstance == null) {
                    sInstance = new LinkMovementClickMethod();
                }
            }
            return sInstance;
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            // Converts the touch point from view coordinates to layout coordinates by subtracting
            // padding and then adding scroll, so a tap on scrolled text maps to the right
            // character offset.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // These are the spans covering the character under the finger; only the first one is
            // used.
            ClickableSpan[] links = buffer.getSpans(off, off,
                    ClickableSpan.class);
            if (links.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // For example, a press at t and a release at t+300 ms fire the link, while a
                    // release at t+600 ms is consumed without a click.
                    if (System.currentTimeMillis() - lastClickTime < CLICK_DELAY)
                        links[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(links[0]),
                            buffer.getSpanEnd(links[0]));
                    lastClickTime = System.currentTimeMillis();
                }
                // Both the press and the release on a link are consumed, so LinkMovementMethod
                // does not also act on them.
                return true;
            } else {
                // Touching plain text clears any link highlight and then falls through to the
                // default handling.
                Selection.removeSelection(buffer);
            }
        }
        // Other actions, such as moves, and presses or releases off a link go to
        // LinkMovementMethod.
        return super.onTouchEvent(widget, buffer, event);
    }
}
