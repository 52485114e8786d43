/*
 * A payload pairing an integer goodsOrder with a code string; the empty constructor leaves
 * goodsOrder 0 and code null.
 */
package com.mirozo.qzqfightoutside.QRcode.bean;

/**
 * @ClassName OrderQRcodeBean
 * @Description 订单二维码bean
 */
public class OrderQRcodeBean {
    public int goodsOrder;
    public String code;

    public OrderQRcodeBean(int goodsOrder, String code) {
        this.goodsOrder = goodsOrder;
        this.code = code;
    }

    public OrderQRcodeBean() {
    }
}
