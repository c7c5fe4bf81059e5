/*
 * Hands every task to one shared cached pool, which reuses idle threads or starts new ones.
 */
package com.litesuits.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorUtil {
    private static ExecutorService sThreadPool = Executors.newCachedThreadPool();

    public static void execute(Runnable cmd) {
        sThreadPool.execute(cmd);
    }
}
