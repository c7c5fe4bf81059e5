/*
 * Stand-in for SuperToasts' SuperActivityToast: shows the text as a plain android.widget.Toast
 * (long when the duration exceeds 2 s); the frame style is accepted and ignored.
 */
package com.github.johnpersano.supertoasts.library;

import android.content.Context;
import android.widget.Toast;

public class SuperActivityToast {
    private final Context context;
    private final String text;
    private final int durationMs;

    private SuperActivityToast(Context context, String text, int durationMs) {
        this.context = context;
        this.text = text;
        this.durationMs = durationMs;
    }

    public static SuperActivityToast create(Context context, String text, int durationMs) {
        return new SuperActivityToast(context, text, durationMs);
    }

    public SuperActivityToast setFrame(int frame) {
        return this;
    }

    public void show() {
        Toast.makeText(context, text, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
