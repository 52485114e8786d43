/*
 * Event carrying one QR code bean, stored in a public field by the constructor.
 */
package com.mirozo.qzqfightoutside.eventbus;

import com.mirozo.qzqfightoutside.QRcode.bean.BaseQRcodeBean;

public class FightMedicQRcode {
    public BaseQRcodeBean baseQRcodeBean;

    public FightMedicQRcode(BaseQRcodeBean baseQRcodeBean) {
        this.baseQRcodeBean = baseQRcodeBean;
    }
}
