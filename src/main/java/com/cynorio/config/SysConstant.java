package com.cynorio.config;

/**
 * Compile-time constants are inlined into callers, so changing one means recompiling every user.
 */
public class SysConstant {

    /** The reason of end activity is due to the program normally finish */
    public static final int STATUS_NORMAL = 0;
    /** The reason of end activity is due to the program crashed */
    public static final int STATUS_FORCE_KILLED = -1;
    /** The max of messages to be cached */
    public static final int MESSAGE_QUEUE_LIMIT = 40;
}
