/*
 * Carries a lock flag fixed at construction, though the public field can still be changed.
 */
package com.cynorio.event;

public class LockScreenEvent {

    /**
     * 退出巴频页面，在会话页面解锁聊天界面
     */

    public boolean lock = false;

    public LockScreenEvent(boolean lock) {
        this.lock = lock;
    }

    public boolean isLock() {
        return lock;
    }
}
