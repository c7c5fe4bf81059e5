/*
 * A HeaderCallback whose callbacks do nothing, so subclasses can override only what they need.
 */
package com.cynorio.common.ultiheader;

public class SimpleHeaderCallback implements HeaderCallback{

    @Override
    public void onScrollBegin(ScrollHelper scrollHelper, int triggerBy) {

    }

    @Override
    public void onPositionChanged(HeaderContainerLayout container, int lastDisY, int currentDisY) {

    }


    /**
     * It returns false, while SimpleHeaderLayout without a callback returns true.
     */
    @Override
    public boolean checkIsAutoOpenAndClose(HeaderContainerLayout container) {
        return false;
    }

    @Override
    public void onPrepareExpand() {

    }

    @Override
    public void onReset(int triggerBy) {

    }

    @Override
    public void onCompleteCovered() {

    }

    @Override
    public void onBeginAppear() {

    }
}
