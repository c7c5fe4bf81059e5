/*
 * Stand-in for the Aria downloader's entry point (com.arialyy.aria.core.Aria, core library; the annotations
 * are the served me.laoyuyu.aria:annotations). Aria.download(target) gives the receiver through which the
 * target registers its generated listener proxies and starts downloads. init(context) is the SDK's set-up
 * call; the stand-in downloads with plain HttpURLConnection and needs no set-up.
 */
package com.arialyy.aria.core;

import android.content.Context;

import com.arialyy.aria.core.download.DownloadReceiver;

public class Aria {

    public static void init(Context context) {
    }

    public static DownloadReceiver download(Object target) {
        return new DownloadReceiver(target);
    }
}
