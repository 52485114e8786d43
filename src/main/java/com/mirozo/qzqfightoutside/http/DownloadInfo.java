/*
 * Two public long counters for progress: a total size and the amount so far.
 */
package com.mirozo.qzqfightoutside.http;

public class DownloadInfo {
    /**
     * 总进度流量
     */
    public long totalSize;
    /**
     * 当前进度流量
     */
    public long currentSize;
}
