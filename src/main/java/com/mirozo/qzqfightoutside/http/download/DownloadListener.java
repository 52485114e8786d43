/*
 * Callback contract for a download: progress in bytes, the resulting file Uri on completion, or
 * the failure.
 */
package com.mirozo.qzqfightoutside.http.download;

import android.net.Uri;

public interface DownloadListener {
    void onDownloading(long currentLength, long totalLength);
    void onComplete(Uri fileUri);
    void onError(Throwable throwable);
}
