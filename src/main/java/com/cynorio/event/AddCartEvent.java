/*
 * Carries one change of the cart count: addCount is fixed at construction, while reset and update
 * start as false and are switched on afterwards through setReset and needUpdate(boolean).
 */
package com.cynorio.event;

/**
 * 购物车数量变化：addCount 为增减的件数；reset 表示清零（退出登录），
 * needUpdate 表示需要从服务器重新获取数量。
 */
public class AddCartEvent {

    private int addCount;
    private boolean reset;
    private boolean update;

    public AddCartEvent(int addCount) {
        this.addCount = addCount;
    }

    public int getAddCount() {
        return addCount;
    }

    public boolean isReset() {
        return reset;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }

    public boolean needUpdate() {
        return update;
    }

    /**
     * This boolean overload sets the flag that needUpdate() returns.
     */
    public void needUpdate(boolean update) {
        this.update = update;
    }
}
