/*
 * Forwards Aria download-group completion to DaoJuService.taskComplete(DownloadGroupTask).
 * setListener must run first, because obj stays null until then and the callback would throw.
 */
package com.cynorio.service;

import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadGroupTask;
import com.arialyy.aria.core.scheduler.AbsSchedulerListener;

public final class DaoJuService$$DownloadGroupListenerProxy extends AbsSchedulerListener<DownloadGroupTask, DownloadEntity> {
  private DaoJuService obj;

  @Override
  public void onTaskComplete(DownloadGroupTask task) {
    obj.taskComplete(task);
  }

  @Override
  public void setListener(Object obj) {
    this.obj = (DaoJuService) obj;
  }
}
