/*
 * A payload with an integer organization and a team string, both public and set directly.
 */
package com.mirozo.qzqfightoutside.QRcode.bean;

public class ReviveQRcodeBean {
    public int organization;
    public String team;
}
