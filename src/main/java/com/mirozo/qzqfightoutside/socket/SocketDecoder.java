package com.mirozo.qzqfightoutside.socket;

import java.nio.charset.Charset;

import org.apache.mina.filter.codec.textline.LineDelimiter;
import org.apache.mina.filter.codec.textline.TextLineDecoder;

/**
 * Cuts the incoming bytes into UTF-8 lines ending in "\r\n" and hands each line on as a String
 * (one JSON message per line), at most 1 MB long.
 */
public class SocketDecoder extends TextLineDecoder {

    public SocketDecoder() {
        super(Charset.forName("UTF-8"), LineDelimiter.WINDOWS);
        setMaxLineLength(1024 * 1024);
    }
}
