/*
 * Handles a broadcast that wraps another Intent in the "realIntent" extra and starts it as an
 * activity, but only when it resolves to an activity in this app's own package. The static flag is
 * set on every broadcast, even when nothing is started.
 */
package com.cynorio.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ClickReceiver extends BroadcastReceiver {

    public static boolean fromClickReceiver = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        fromClickReceiver = true;
        Intent realIntent = intent.getParcelableExtra("realIntent");
        if (realIntent != null) {
            ComponentName target = realIntent.resolveActivity(context.getPackageManager());
            if (target != null && context.getPackageName().equals(target.getPackageName())) {
                realIntent.setComponent(target);
                context.startActivity(realIntent);
            }
        }
    }
}
