/*
 * Carries one flag that defaults to false; the setter returns this, so a sender opts in to the
 * root-screen exit explicitly.
 */
package com.cynorio.event;

public class ExitSiboSubUiEvent {

    /**
     * 只关闭次界面
     */

    boolean exitSiboRootActivity = false;   // 是否退出巴频的根界面

    public boolean isExitSiboRootActivity() {
        return exitSiboRootActivity;
    }

    public ExitSiboSubUiEvent setExitSiboRootActivity(boolean exitSiboRootActivity) {
        this.exitSiboRootActivity = exitSiboRootActivity;
        return this;
    }
}
