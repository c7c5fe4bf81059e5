/*
 * Relays Aria single-download events to DaoJuService: running progress goes to running and
 * completion goes to taskComplete(DownloadTask). setListener casts and stores the service and must
 * come before any callback.
 */
package com.cynorio.service;

import com.arialyy.aria.core.download.DownloadTask;
import com.arialyy.aria.core.inf.AbsNormalEntity;
import com.arialyy.aria.core.scheduler.AbsSchedulerListener;

public final class DaoJuService$$DownloadListenerProxy extends AbsSchedulerListener<DownloadTask, AbsNormalEntity> {
  private DaoJuService obj;

  @Override
  public void onTaskRunning(DownloadTask task) {
    obj.running(task);
  }

  @Override
  public void onTaskComplete(DownloadTask task) {
    obj.taskComplete(task);
  }

  @Override
  public void setListener(Object obj) {
    this.obj = (DaoJuService) obj;
  }
}
