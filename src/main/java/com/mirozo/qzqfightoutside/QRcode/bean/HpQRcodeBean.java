/*
 * The payload ScanFightQRcodeActivity parses for fight_hp codes; Gson uses the empty constructor
 * before it fills the fields.
 */
package com.mirozo.qzqfightoutside.QRcode.bean;

public class HpQRcodeBean {
    public int organization;
    public String password;

    public HpQRcodeBean(int organization, String password) {
        this.organization = organization;
        this.password = password;
    }

    public HpQRcodeBean() {
    }
}
