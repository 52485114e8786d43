/*
 * Base RxJava observer for uploads. It routes onNext to onUpLoadSuccess and onError to
 * onUpLoadFail, and leaves onComplete empty. It also turns byte counts into a whole-number
 * percentage for onProgress. A static helper reads a full OkHttp response body into a string using
 * the body's declared charset.
 */
package com.mirozo.qzqfightoutside.http.upLoad;

import io.reactivex.observers.DefaultObserver;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public abstract class FileUploadObserver<T> extends DefaultObserver<T> {
    /**
     * 上传成功回调
     */
    public abstract void onUpLoadSuccess(T response);

    /**
     * 上传失败回调
     */
    public abstract void onUpLoadFail(Throwable e);


    public abstract void onProgress(int progress);

    public void onComplete() {
    }

    @Override
    public void onNext(T response) {
        onUpLoadSuccess(response);
    }

    @Override
    public void onError(Throwable e) {
        onUpLoadFail(e);
    }

    /**
     * The multiplication runs in long before the int cast; 512 of 2048 bytes gives 51200 / 2048 =
     * 25.
     */
    public void onProgressChange(long bytesWritten, long contentLength) {
        onProgress((int) (100 * bytesWritten / contentLength));
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Buffers the whole body and takes the charset from Content-Type, falling back to UTF-8 when
     * there is none or it is unsupported. It reads a clone, so the source buffer keeps its bytes.
     * It returns an empty string on read failure or when contentLength is 0, while -1 (unknown
     * length) still reads.
     */
    public static String doJson(ResponseBody body) {
        long contentLength = body.contentLength();//获取数据总长度，字节
        BufferedSource source = body.source();
        // If request fails, an empty string is returned instead of a partial body.
        try {
            // Buffer the entire body.
            source.request(Long.MAX_VALUE);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        Buffer buffer = source.buffer();
        Charset charset = UTF8;
        MediaType contentType = body.contentType();
        if (contentType != null) {
            try {
                charset = contentType.charset(UTF8);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
        if (contentLength != 0) {
            String readString = buffer.clone().readString(charset);
            return readString;
        }
        return "";
    }
}
