/*
 * A state list drawable with one image for pressed and one for not pressed. It also reports the
 * pressed flag to a listener on every state change. Set both drawables before use, because each
 * setter adds a state entry.
 */
package com.cynorio.ui.widget;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class StateDrawable extends StateListDrawable {
    private int STATE_PRESSED = android.R.attr.state_pressed;
    private Drawable normalDrawable;
    private Drawable pressedDrawable;
    private DrawableStateChangeListener drawableStateChangeListener;

    @Override
    protected boolean onStateChange(int[] states) {
        boolean isPressed = false;
        // Scans the whole state array, and any entry equal to state_pressed marks the drawable as
        // pressed.
        for(int i = 0; i < states.length; i++){
            if(states[i] == STATE_PRESSED){
                isPressed = true;
            }
        }
        if(drawableStateChangeListener!=null){
            // Fires on every state change, not only when the pressed flag changes, so the listener
            // may receive the same value twice in a row.
            drawableStateChangeListener.onPressed(isPressed);
        }
        return super.onStateChange(states);
    }

    public Drawable getNormalDrawable() {
        return normalDrawable;
    }

    public void setNormalDrawable(Drawable normalDrawable) {
        this.normalDrawable = normalDrawable;
        // The negative attribute matches any state set that lacks state_pressed. StateListDrawable
        // draws the first entry that matches, and each call adds another entry.
        addState(new int[]{-android.R.attr.state_pressed}, this.normalDrawable);
    }

    public Drawable getPressedDrawable() {
        return pressedDrawable;
    }

    public void setPressedDrawable(Drawable pressedDrawable) {
        this.pressedDrawable = pressedDrawable;
        addState(new int[]{android.R.attr.state_pressed}, this.pressedDrawable);
    }

    public interface DrawableStateChangeListener{
        void onPressed(boolean isPressed);
    }

    public void setDrawableStateChangeListener(DrawableStateChangeListener drawableStateChangeListener) {
        this.drawableStateChangeListener = drawableStateChangeListener;
    }
}
