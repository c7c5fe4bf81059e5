// Stands in for the NetEase IM SDK (com.netease.nimlib): the entry point. init() keeps the context (for the per-account
// history files) and logs in automatically when given a LoginInfo; getService() hands out the stand-in's services.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.stub.Core;

public class NIMClient {
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        Core.init(context, info, options);
    }

    public static <T> T getService(Class<T> clazz) {
        return Core.service(clazz);
    }

    public static StatusCode getStatus() {
        return Core.status();
    }
}
