/*
 * A payload holding only a public integer clubId.
 */
package com.mirozo.qzqfightoutside.QRcode.bean;

public class ClubFightQRcodeBean {
    public int clubId;

}
