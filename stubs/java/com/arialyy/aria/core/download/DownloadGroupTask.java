/*
 * Stand-in for Aria's com.arialyy.aria.core.download.DownloadGroupTask: a finished group of downloads, as
 * handed to @DownloadGroup.onTaskComplete.
 */
package com.arialyy.aria.core.download;

public class DownloadGroupTask {

    DownloadGroupTask() {
    }
}
