package com.cynorio.util.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 显示一段文字若干秒的提示，可以提前cancel
 */
public class ToastTextView {

    private final Toast toast;
    private final int seconds;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            toast.cancel();
        }
    };

    /**
     * @param seconds 显示的秒数
     */
    public ToastTextView(Context context, String text, int seconds) {
        this.toast = Toast.makeText(context.getApplicationContext(), text, seconds > 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        this.seconds = seconds;
    }

    public void show() {
        toast.show();
        handler.removeCallbacks(hide);
        handler.postDelayed(hide, seconds * 1000L);
    }

    public void cancel() {
        handler.removeCallbacks(hide);
        toast.cancel();
    }
}
