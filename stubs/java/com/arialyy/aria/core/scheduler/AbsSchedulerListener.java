/*
 * Stand-in for Aria's com.arialyy.aria.core.scheduler.AbsSchedulerListener: the base of the generated
 * "<Target>$$DownloadListenerProxy" / "$$DownloadGroupListenerProxy" classes, which forward these calls to
 * the target's annotated methods. The downloader calls them on the main thread.
 */
package com.arialyy.aria.core.scheduler;

public abstract class AbsSchedulerListener<TASK, ENTITY> {

    public AbsSchedulerListener() {
    }

    public void onTaskRunning(TASK task) {
    }

    public void onTaskComplete(TASK task) {
    }

    /** Receives the target given to Aria.download(target). */
    public void setListener(Object obj) {
    }
}
