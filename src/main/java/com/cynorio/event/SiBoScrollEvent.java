/*
 * Carries int coordinates x and y plus the flags finished and refresh. All four are set through
 * setters that return this, so one chain can fill them.
 */
package com.cynorio.event;

public class SiBoScrollEvent {
    public int getX() {
        return x;
    }

    public SiBoScrollEvent setX(int x) {
        this.x = x;
        return this;
    }

    public int getY() {
        return y;
    }

    public SiBoScrollEvent setY(int y) {
        this.y = y;
        return this;
    }

    /**
     * Both coordinates start at 0.
     */
    private int x = 0;
    private int y = 0;

    public boolean isFinished() {
        return finished;
    }

    public SiBoScrollEvent setFinished(boolean finished) {
        this.finished = finished;
        return this;
    }

    /**
     * Starts false, as refresh does, so a bare new instance reports (0, 0) with neither flag set.
     */
    private boolean finished = false;

    public boolean isRefresh() {
        return refresh;
    }

    public SiBoScrollEvent setRefresh(boolean refresh) {
        this.refresh = refresh;
        return this;
    }

    private boolean refresh = false;
}
