/*
 * Holds one message string and four boolean flags, needExit, canClickOk, acceptSuccess and
 * goOwnerPlay. Each has a getter and a setter that returns this, so several can be set in one
 * chain.
 */
package com.cynorio.event;

public class SiBoOwnerUiState {
    public String getExitMsg() {
        return exitMsg;
    }

    public SiBoOwnerUiState setExitMsg(String exitMsg) {
        this.exitMsg = exitMsg;
        return this;
    }

    /**
     * Starts as an empty string, so getExitMsg returns null only after setExitMsg(null).
     */
    private String exitMsg ="";

    public boolean isNeedExit() {
        return needExit;
    }

    public SiBoOwnerUiState setNeedExit(boolean needExit) {
        this.needExit = needExit;
        return this;
    }

    /**
     * Every flag starts false, so a new instance carries only what its setters change; for
     * example, new SiBoOwnerUiState().setNeedExit(true) leaves the other three flags false.
     */
    private boolean needExit=false;

    public boolean isCanClickOk() {
        return canClickOk;
    }

    public SiBoOwnerUiState setCanClickOk(boolean canClickOk) {
        this.canClickOk = canClickOk;
        return this;
    }

    private boolean canClickOk=false;
    public boolean isAcceptSuccess() {
        return acceptSuccess;
    }

    public SiBoOwnerUiState setAcceptSuccess(boolean acceptSuccess) {
        this.acceptSuccess = acceptSuccess;
        return this;
    }

    private boolean acceptSuccess=false;

    public boolean isGoOwnerPlay() {
        return goOwnerPlay;
    }

    public SiBoOwnerUiState setGoOwnerPlay(boolean goOwnerPlay) {
        this.goOwnerPlay = goOwnerPlay;
        return this;
    }
    private boolean goOwnerPlay=false;


}
