/*
 * A payload with organization and refereeId integers; the no-argument constructor leaves both at
 * zero.
 */
package com.mirozo.qzqfightoutside.QRcode.bean;

public class FastFightQRcodeBean {
    public int organization;
    public int refereeId;

    public FastFightQRcodeBean(int organization, int refereeId) {
        this.organization = organization;
        this.refereeId = refereeId;
    }

    public FastFightQRcodeBean() {
    }
}
