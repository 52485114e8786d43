/*
 * A plain payload with a bleName string and an integer clubId, both public fields.
 */
package com.mirozo.qzqfightoutside.QRcode.bean;

public class BleQRcodeBean {
    public String bleName;
    public int clubId;
}
