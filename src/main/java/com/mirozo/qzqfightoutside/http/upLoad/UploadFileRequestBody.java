/*
 * Copies the file into the request sink in 8 KB chunks and reports the running byte count after
 * each chunk. Content length comes from file.length(), read once at the start of each write.
 */
package com.mirozo.qzqfightoutside.http.upLoad;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.BufferedSink;

/**
 * Multipart file body that streams the file and tells the observer after each chunk how many of
 * its bytes have been written (onProgressChange(bytesWritten, contentLength)).
 */
public class UploadFileRequestBody extends RequestBody {

    private static final int BUFFER_SIZE = 8 * 1024;

    private final File file;
    private final FileUploadObserver<ResponseBody> fileUploadObserver;

    public UploadFileRequestBody(File file, FileUploadObserver<ResponseBody> fileUploadObserver) {
        this.file = file;
        this.fileUploadObserver = fileUploadObserver;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("multipart/form-data");
    }

    @Override
    public long contentLength() throws IOException {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A length of 0, as for an empty file, turns off progress calls through the contentLength
        // > 0 guard below.
        long contentLength = contentLength();
        byte[] buffer = new byte[BUFFER_SIZE];
        long uploaded = 0;
        // try-with-resources closes the file stream even when a sink write throws. The sink itself
        // is not closed here.
        try (FileInputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                sink.write(buffer, 0, read);
                // For a 20000-byte file this reports 8192, then 16384, then 20000.
                uploaded += read;
                if (fileUploadObserver != null && contentLength > 0) {
                    fileUploadObserver.onProgressChange(uploaded, contentLength);
                }
            }
        }
    }
}
