/*
 * The real request goes out unchanged; only the response body is replaced with a wrapper whose
 * source counts bytes as the caller reads them. Progress is therefore reported on whichever thread
 * reads the body, and only while it is read, so a body that is never consumed reports nothing.
 * Metadata calls pass straight through to the wrapped body.
 */
package com.mirozo.qzqfightoutside.http.download;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps each response body so that reading it reports progress to the listener as
 * onDownloading(bytes read so far, content length in bytes); the length is -1 when the server
 * does not send one.
 */
public class DownLoadInterceptor implements Interceptor {

    private final DownloadListener downloadListener;

    public DownLoadInterceptor(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        return response.newBuilder()
                .body(new DownloadResponseBody(response.body(), downloadListener))
                .build();
    }

    private static class DownloadResponseBody extends ResponseBody {
        private final ResponseBody responseBody;
        private final DownloadListener downloadListener;
        /**
         * Built on the first source() call and then reused, so every read shares one counting
         * wrapper and the running total is never reset midway.
         */
        private BufferedSource bufferedSource;

        DownloadResponseBody(ResponseBody responseBody, DownloadListener downloadListener) {
            this.responseBody = responseBody;
            this.downloadListener = downloadListener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(countingSource(responseBody.source()));
            }
            return bufferedSource;
        }

        private Source countingSource(Source source) {
            return new ForwardingSource(source) {
                // Running total for this body across all reads: reads of 8192 and then 4000 bytes
                // report 8192 and then 12192.
                long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // -1 marks the end of the stream. It is returned unchanged but not added,
                    // otherwise the final total would drop by one.
                    if (bytesRead != -1) {
                        totalBytesRead += bytesRead;
                        // With no listener the bytes still flow through; only the reporting is
                        // skipped.
                        if (downloadListener != null) {
                            downloadListener.onDownloading(totalBytesRead, responseBody.contentLength());
                        }
                    }
                    return bytesRead;
                }
            };
        }
    }
}
