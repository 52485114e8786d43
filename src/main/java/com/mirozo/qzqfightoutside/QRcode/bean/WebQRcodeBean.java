/*
 * Holds the key that ScanLoginQRcodeActivity sends with the loginWeb request.
 */
package com.mirozo.qzqfightoutside.QRcode.bean;

/**
 * @ClassName WebQRcodeBean
 */
public class WebQRcodeBean {
    public String key;
}
