/*
 * Stand-in for Aria's com.arialyy.aria.core.download.DownloadEntity: only named as a type argument of the
 * generated group listener proxies.
 */
package com.arialyy.aria.core.download;

public class DownloadEntity {
}
