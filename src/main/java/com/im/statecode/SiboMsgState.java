/*
 * Groups the string codes apply, cancel, accept, refuse and close as shared constants for other
 * code to compare against.
 */
package com.im.statecode;

/**
 * Description：定义常用状态Code
 */
public interface SiboMsgState {
    static final String apply = "apply";
    static final String cancel = "cancel";
    static final String accept = "accept";
    static final String refuse = "refuse";
    static final String close = "close";
}
