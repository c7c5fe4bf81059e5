/*
 * Carries one SiBoRefrese value.
 */
package com.cynorio.event;

import com.cynorio.globalstate.SiBoRefrese;

public class SiBoRefreseEvent {
    public SiBoRefrese getState() {
        return state;
    }

    public SiBoRefreseEvent setState(SiBoRefrese state) {
        this.state = state;
        return this;
    }

    /**
     * Starts as STOP_REFRESH, so an event built without setState carries that value.
     */
    private SiBoRefrese state=SiBoRefrese.STOP_REFRESH;
}
