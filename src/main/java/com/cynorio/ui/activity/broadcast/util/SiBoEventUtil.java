/*
 * Ends a guest's private broadcast: it shows a toast, then posts one of two EventBus events so the
 * subscribed screens close themselves.
 */
package com.cynorio.ui.activity.broadcast.util;

import com.cynorio.event.ExitSiboSubUiEvent;
import com.cynorio.event.SiBoGuestUiState;
import com.cynorio.ui.activity.broadcast.live.LiveRequestUtil;
import com.cynorio.util.ToastUtil;

import de.greenrobot.event.EventBus;

public class SiBoEventUtil {

    public static int RESULT_EXIT_GUEST = 100;

    public static void doExitGuestSiBoEvent() {
        ToastUtil.show("私播已结束");
        // While LiveRequestUtil reports a game in progress, the sub-UI exit event asks for the
        // root activity to close; otherwise only the guest UI state is flagged for exit.
        if(LiveRequestUtil.getInstance().isGaming()){
            EventBus.getDefault().post(new ExitSiboSubUiEvent().setExitSiboRootActivity(true));
        }else {
            EventBus.getDefault().post(new SiBoGuestUiState().setExit(true));
        }
    }

}
