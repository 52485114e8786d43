/*
 * Builds the byte frames sent over Bluetooth: a constant query frame, and a settings frame filled
 * from ten bullet values and two power values. Both frames start with byte 0x02 and end with 0x03.
 */
package com.mirozo.qzqfightoutside.me.ammunition.bleState;

/**
 * 弹药箱蓝牙指令
 */

public class ModifyBleStateBean {
    /**
     * A fixed four-byte request, shared as one static array.
     */
    public static final byte[] GET_AMMUNITION_BOX = new byte[]{0x02, '1', '?', 0x03};

    /**
     * Returns an 18-byte frame: indices 2–11 hold bullet1–bullet10, index 12 stays '2', indices
     * 13–14 hold power1 and power2, and indices 15–16 stay 0.
     */
    public static byte[] setAmmunitionBox(int bullet1, int bullet2, int bullet3, int bullet4,
                                          int bullet5, int bullet6, int bullet7, int bullet8, int bullet9,
                                          int bullet10, int power1, int power2) {
        byte[] modifyAmmunitionBox = new byte[]{0x02, ':', 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, '2', 0x00, 0x00, 0x00, 0x00, 0x03};
        // A nonzero bullet is offset by '0' (48), so 7 becomes '7' (0x37) and 12 becomes '<'. Zero
        // writes byte 0 rather than '0'.
        if (bullet1 != 0) {
            modifyAmmunitionBox[2] = (byte) (bullet1 + '0');
        } else {
            modifyAmmunitionBox[2] = 0;
        }
        if (bullet2 != 0) {
            modifyAmmunitionBox[3] = (byte) (bullet2 + '0');
        } else {
            modifyAmmunitionBox[3] = 0;
        }
        if (bullet3 != 0) {
            modifyAmmunitionBox[4] = (byte) (bullet3 + '0');
        } else {
            modifyAmmunitionBox[4] = 0;
        }
        if (bullet4 != 0) {
            modifyAmmunitionBox[5] = (byte) (bullet4 + '0');
        } else {
            modifyAmmunitionBox[5] = 0;
        }
        if (bullet5 != 0) {
            modifyAmmunitionBox[6] = (byte) (bullet5 + '0');
        } else {
            modifyAmmunitionBox[6] = 0;
        }
        if (bullet6 != 0) {
            modifyAmmunitionBox[7] = (byte) (bullet6 + '0');
        } else {
            modifyAmmunitionBox[7] = 0;
        }
        if (bullet7 != 0) {
            modifyAmmunitionBox[8] = (byte) (bullet7 + '0');
        } else {
            modifyAmmunitionBox[8] = 0;
        }
        if (bullet8 != 0) {
            modifyAmmunitionBox[9] = (byte) (bullet8 + '0');
        } else {
            modifyAmmunitionBox[9] = 0;
        }
        if (bullet9 != 0) {
            modifyAmmunitionBox[10] = (byte) (bullet9 + '0');
        } else {
            modifyAmmunitionBox[10] = 0;
        }
        if (bullet10 != 0) {
            modifyAmmunitionBox[11] = (byte) (bullet10 + '0');
        } else {
            modifyAmmunitionBox[11] = 0;
        }
        // Power uses >= 0, unlike the bullets, so 0 becomes 0x10 and 3 becomes 0x13; only negative
        // values write 0. The byte cast wraps sums above 127.
        if (power1 >= 0) {
            modifyAmmunitionBox[13] = (byte) (power1 + '\u0010');
        } else {
            modifyAmmunitionBox[13] = 0;
        }
        if (power2 >= 0) {
            modifyAmmunitionBox[14] = (byte) (power2 + '\u0010');
        } else {
            modifyAmmunitionBox[14] = 0;
        }
        // A new array is built on each call, so each caller gets its own frame.
        return modifyAmmunitionBox;
    }
}
