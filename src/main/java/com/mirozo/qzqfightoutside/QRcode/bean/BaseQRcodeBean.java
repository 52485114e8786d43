/*
 * A generic wrapper for a scanned code, pairing a scanType string with its typed data payload.
 */
package com.mirozo.qzqfightoutside.QRcode.bean;

public class BaseQRcodeBean<T> {
    public String scanType;
    public T data;
}
