package com.mirozo.qzqfightoutside.socket;

import java.nio.charset.Charset;

import org.apache.mina.filter.codec.textline.LineDelimiter;
import org.apache.mina.filter.codec.textline.TextLineEncoder;

/**
 * Writes each outgoing String as one UTF-8 line ending in "\r\n", at most 1 MB long; the same
 * framing as the TextLineCodecFactory that SocketImpl sets up beside it.
 */
public class SocketEncoder extends TextLineEncoder {

    public SocketEncoder() {
        super(Charset.forName("UTF-8"), LineDelimiter.WINDOWS);
        setMaxLineLength(1024 * 1024);
    }
}
