/*
 * Keeps a process-wide set of deleted broadcast ids; null ids are ignored and duplicates collapse
 * into one entry.
 */
package com.cynorio.adapter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 记录本次运行中已删除的广播(aid)
 */
public class BroadAdapter {

    private static final Set<String> deletedBroads = Collections.synchronizedSet(new HashSet<String>());

    public static void addDeletededBroad(String aid) {
        if (aid != null) {
            deletedBroads.add(aid);
        }
    }
}
