/*
 * Holds the fixed command and reply codes exchanged with a connected device, and builds the byte
 * frames that carry variable values. Fixed codes come in two forms: 32-bit long values and
 * ready-made byte arrays named with a V2_ prefix. Both forms start with byte 0x02 and end with
 * byte 0x03. Each static builder fills a new template array, writes each argument as value plus 16
 * into a fixed slot, and returns the array. The class keeps no state, so builders can be called in
 * any order.
 */
package com.mirozo.qzqfightoutside.fight.blestate;

import android.util.Log;

public class BleStateBean {
    /**
     * Each long packs four bytes: 0x02 at the top, 0x03 at the bottom, and two varying bytes
     * between. Several names in this class share one value. For example, RECON_LIFE_ONE, SET_DEAD,
     * CHECK_LIFE_ZERO, LIFE_ZERO_RECEIVE and FIGHT_DED all equal 0x024C3003. A value test cannot
     * tell such names apart, and two of them cannot both be labels in one switch.
     */
    public static final long RECON_LIFE_ONE = 0x024C3003;
    public static final long RECON_LIFE_TWO = 0x024C3103;
    public static final long RECON_LIFE_THREE = 0x024C3203;

    public static final long SET_DEAD = 0x024C3003;
    public static final long SET_REVIVAL = 0x024C3403;
    public static final int MAX_HP_COUNT = 199;

    /**
     * The query forms end in '?'. CHECK_DEVICE_NAME is CHANGE_DEVICE_NAME with that mark added.
     */
    public static final String CHECK_DEVICE_NAME = "BTMC:?";
    public static final String CHANGE_DEVICE_NAME = "BTMC:";
    public static final String CHECK_DEVICE_VERSION = "6666BB?";
    /**
     * The three version arrays differ only in their fourth byte, and each ends in two zero bytes.
     */
    public static final byte[] DEVICE_VERSION1 = new byte[]{0x56, 0x31, 0x2E, 0x31, 0x00, 0x00};
    public static final byte[] DEVICE_VERSION2 = new byte[]{0x56, 0x31, 0x2E, 0x32, 0x00, 0x00};
    public static final byte[] DEVICE_VERSION3 = new byte[]{0x56, 0x31, 0x2E, 0x33, 0x00, 0x00};

    /**
     * SET_LOCK_GUN, SET_LOCK_SUCCESS and LOCK_GUN hold one value. RELEASE_LOCK_GUN,
     * RELEASE_LOCK_SUCCESS and UN_LOCK_GUN hold another.
     */
    public static final long UNKNOW_LOCK_GUN = 0x024C5403;
    public static final long SET_LOCK_GUN = 0x024C4C03;
    public static final long SET_LOCK_SUCCESS = 0x024C4C03;
    public static final long SET_LOCK_FAILED = 0x024C4D03;
    public static final long RELEASE_LOCK_GUN = 0x024C5503;
    public static final long RELEASE_LOCK_SUCCESS = 0x024C5503;
    public static final long RELEASE_LOCK_FAILED = 0x024C5603;
    public static final long UN_LOCK_GUN = 0x024C5503;

    /**
     * Each query code has 0x3F as its third byte. The matching CHECK_ results keep the second byte
     * and swap only the third, as with 0x47 for shots and 0x4C for life.
     */
    public static final long CHECK_DEVICE_STATE = 0x02463F03;
    public static final long CHECK_SHOT = 0x02473F03;
    public static final long CHECK_SHOT_ZERO = 0x02473003;
    public static final long CHECK_SHOT_ONE = 0x02473103;
    public static final long CHECK_SHOT_TWO = 0x02473203;
    public static final long CHECK_SHOT_THREE = 0x02473303;
    public static final long CHECK_SHOT_LASER = 0x02474F03;
    public static final long CHECK_SHOT_BULLET = 0x02475F03;
    public static final long CHECK_SHOT_GRENADE = 0x02423F03;
    public static final long CHECK_SHOT_GRENADE_ZERO = 0x02423003;
    public static final long CHECK_SHOT_GRENADE_ONE = 0x02423103;
    public static final long LOCK_GUN = 0x024C4C03;
    public static final long CHECK_LOCK_STATE = 0x024C4F03;
    public static final long CHECK_LIFE = 0x024C3F03;
    public static final long CHECK_LIFE_ZERO = 0x024C3003;
    public static final long CHECK_LIFE_ONE = 0x024C3103;
    public static final long CHECK_LIFE_TWO = 0x024C3203;
    public static final long CHECK_LIFE_THREE = 0x024C3303;

    /**
     * CHECK_SURVIVE_DED and CHECK_SURVIVE_ALIVE equal FIGHT_END_OVER and FIGHT_END_SURVIVE further
     * down.
     */
    public static final long CHECK_SURVIVE = 0x02533F03;
    public static final long CHECK_SURVIVE_DED = 0x02533103;
    public static final long CHECK_SURVIVE_ALIVE = 0x02533203;

    public static final long LIFE_ZERO_RECEIVE = 0x024C3003;
    public static final long LIFE_ONE_RECEIVE = 0x024C3103;
    public static final long LIFE_TWO_RECEIVE = 0x024C3203;

    //************************对战相关*********************************//

    public static final long START_LIFE_ERROR = 0x024C4003;
    public static final long START_ONE_LIFE = 0x024C4103;
    public static final long START_TWO_LIFE = 0x024C4203;
    public static final long START_THREE_LIFE = 0x024C4303;
    /**
     * START_FIGHT equals DEVICE_STATE_FIGHTING, and TRY_FIGHT equals DEVICE_STATE_TRYFIGHT.
     */
    public static final long START_FIGHT = 0x02460E03;
    public static final long TRY_FIGHT = 0x02460803;
    public static final long TRY_FIGHT_END = 0x02460903;

    public static final long FIGHT_DED = 0x024C3003;
    public static final long FIGHT_OUT = 0x02461203;
    public static final long FIGHT_END = 0x02461303;
    public static final long FIGHT_END_SURVIVE = 0x02533203;
    public static final long FIGHT_END_OVER = 0x02533103;
    public static final long FIGHT_BOOM_DED = 0x024C2903;

    //*************************队伍********************************//
    public static final long GROUP_OVER = 0x02460D03;

    /**
     * FINGHTEND and FINGHTOUT equal FIGHT_END and FIGHT_OUT above. FINGHTDDED has no equal
     * elsewhere in the class.
     */
    public static final long DEVICE_STATE_UNFIGHT = 0x02460103;
    public static final long DEVICE_STATE_FIGHTING = 0x02460E03;
    public static final long DEVICE_STATE_TRYFIGHT = 0x02460803;
    public static final long DEVICE_STATE_FINGHTEND = 0x02461303;
    public static final long DEVICE_STATE_FINGHTOUT = 0x02461203;
    public static final long DEVICE_STATE_FINGHTDDED = 0x02462803;


    /**
     * Each array is one shared instance, so a write to its elements changes it for every later
     * sender.
     */
    public static final byte[] V2_NO_FIGHT = new byte[]{0x02, 0x41, 0x10, 0x03};
    public static final byte[] V2_TRY_FIGHT = new byte[]{0x02, 0x41, 0x12, 0x03};
    public static final byte[] V2_TRY_FIGHT_END = new byte[]{0x02, 0x41, 0x13, 0x03};
    public static final byte[] V2_START_FIGHT = new byte[]{0x02, 0x41, 0x14, 0x03};
    public static final byte[] V2_FIGHT_OUT = new byte[]{0x02, 0x41, 0x15, 0x03};
    public static final byte[] V2_FIGHT_END = new byte[]{0x02, 0x41, 0x16, 0x03};

    public static final byte[] V2_SET_LOCK_GUN = new byte[]{0x02, 0x41, 0x19, 0x03};
    public static final byte[] V2_SET_LOCK_SUCCESS = new byte[]{0x02, 0x41, 0x20, 0x03};
    public static final byte[] V2_SET_LOCK_FAILED = new byte[]{0x02, 0x41, 0x21, 0x03};
    public static final byte[] V2_RELEASE_LOCK_GUN = new byte[]{0x02, 0x41, 0x22, 0x03};
    public static final byte[] V2_RELEASE_LOCK_SUCCESS = new byte[]{0x02, 0x41, 0x23, 0x03};
    public static final byte[] V2_RELEASE_LOCK_FAILED = new byte[]{0x02, 0x41, 0x24, 0x03};

    public static final byte[] V2_CHECK_LIFE = new byte[]{0x02, 0x49, (byte) 0xF0, 0x03};
    public static final byte[] V2_CHECK_GUN_TIME = new byte[]{0x02, 0x4A, (byte) 0xF1, 0x03};

    /**
     * These failure frames are eight bytes long, while getHp and setHp build ten-byte frames.
     */
    public static final byte[] V2_GET_HP_FAILURE = new byte[]{0x02, 0x47, 0x00, 0x00, 0x00, 0x00, 0x00, 0x03};
    public static final byte[] V2_SET_HP_FAILURE = new byte[]{0x02, 0x4D, 0x00, 0x00, 0x00, 0x00, 0x00, 0x03};

    public static final byte[] V2_SET_VOICE_OPEN = new byte[]{0x02, 0x43, 0x11, 0x03};
    public static final byte[] V2_SET_VOICE_CLOSE = new byte[]{0x02, 0x43, 0x10, 0x03};

    public static final byte[] V2_FIGHT_DIE = new byte[]{0x02, 0x41, 0x18, 0x03};

    public static final byte[] V2_ALMOST_DIE = new byte[]{0x02, 0x4E, 0x15, 0x03};

    /**
     * This frame has ten bytes, four fewer than the fourteen-byte frames built by getHelmet,
     * getArmor and getEquipment.
     */
    public static final byte[] V2_GET_HELMET_FAILURE = new byte[]{0x02, 0x4B, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x03};

    public BleStateBean() {
    }

    /**
     * Writes head to slot 2 and body to slot 8; slot 3 stays 0x00. A zero left or right side gets
     * a fixed stand-by byte instead of 0x10. For example, getHp(3, 5, 0, 2) gives 02 47 13 00 1A
     * 24 12 11 15 03.
     */
    public static byte[] getHp(int head, int body, int left, int right) {
        byte[] hp = {0x02, 0x47, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x03};
        // The cast keeps the low eight bits. Values from 0 to 239 map to 0x10 through 0xFF, while
        // 240 wraps to 0x00.
        hp[2] = (byte) (head + 16);
        hp[8] = (byte) (body + 16);
        if (left != 0) {
            hp[4] = (byte) (left + 16);
        } else {
            hp[4] = 0x1A;
        }
        if (right != 0) {
            hp[6] = (byte) (right + 16);
        } else {
            hp[6] = 0x24;
        }
        hp[5] = 0x24;
        hp[7] = 0x11;

        return hp;
    }

    /**
     * Matches getHp except that head goes to slot 3, leaving slot 2 at 0x00.
     */
    public static byte[] reviveHp(int head, int body, int left, int right) {
        byte[] hp = {0x02, 0x47, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x03};
        hp[3] = (byte) (head + 16);
        hp[8] = (byte) (body + 16);
        if (left != 0) {
            hp[4] = (byte) (left + 16);
        } else {
            hp[4] = 0x1A;
        }
        if (right != 0) {
            hp[6] = (byte) (right + 16);
        } else {
            hp[6] = 0x24;
        }
        hp[5] = 0x24;
        hp[7] = 0x11;

        return hp;
    }

    /**
     * Same layout as getHp, with head in slot 2, but the second byte is 0x4D instead of 0x47.
     */
    public static byte[] setHp(int head, int body, int left, int right) {
        byte[] hp = {0x02, 0x4D, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x03};
        hp[2] = (byte) (head + 16);
        hp[8] = (byte) (body + 16);
        if (left != 0) {
            hp[4] = (byte) (left + 16);
        } else {
            hp[4] = 0x1A;
        }
        if (right != 0) {
            hp[6] = (byte) (right + 16);
        } else {
            hp[6] = 0x24;
        }
        // Logs the raw and encoded side values. Bytes above 0x7F print as negative numbers,
        // because Java bytes are signed.
        Log.d("afasawer", left + "   " + hp[4] + "     " + right + "   " + hp[6]);
        hp[5] = 0x24;
        hp[7] = 0x11;

        return hp;
    }

    /**
     * Builds a four-byte frame with one offset value: part 2 yields 02 54 12 03.
     */
    public static byte[] setHurtHp(int part) {
        byte[] hp = {0x02, 0x54, 0x00, 0x03};
        hp[2] = (byte) (part + 16);
        return hp;
    }

    /**
     * Fills slots 2 to 5 and the durability slot 12. A zero argument leaves its slot at 0x00
     * rather than 0x10, so 0 and 1 encode as 0x00 and 0x11. Slot 9 keeps its template 0x11, and
     * slots 6 to 8, 10 and 11 stay zero.
     */
    public static byte[] getHelmet(int head_ID, int chest_ID, int leftHand_ID, int rightHand_ID, int durability) {
        byte[] helmet = {0x02, 0x4C, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x11, 0x00, 0x00, 0x00, 0x03};
        if (head_ID != 0) {
            helmet[2] = (byte) (head_ID + 16);
        }
        if (chest_ID != 0) {
            helmet[3] = (byte) (chest_ID + 16);
        }
        if (leftHand_ID != 0) {
            helmet[4] = (byte) (leftHand_ID + 16);
        }
        if (rightHand_ID != 0) {
            helmet[5] = (byte) (rightHand_ID + 16);
        }
        if (durability != 0) {
            helmet[12] = (byte) (durability + 16);
        }
        return helmet;
    }

    /**
     * Uses the same template as getHelmet but fills slots 6 to 9. A non-zero rightHand_ID
     * overwrites the template 0x11 in slot 9.
     */
    public static byte[] getArmor(int head_ID, int chest_ID, int leftHand_ID, int rightHand_ID, int durability) {
        byte[] helmet = {0x02, 0x4C, 0x00, 0x00, 0x00, 0x00, 0x00,0x00, 0x00, 0x11, 0x00, 0x00, 0x00, 0x03};
        if (head_ID != 0) {
            helmet[6] = (byte) (head_ID + 16);
        }
        if (chest_ID != 0) {
            helmet[7] = (byte) (chest_ID + 16);
        }
        if (leftHand_ID != 0) {
            helmet[8] = (byte) (leftHand_ID + 16);
        }
        if (rightHand_ID != 0) {
            helmet[9] = (byte) (rightHand_ID + 16);
        }
        if (durability != 0) {
            helmet[12] = (byte) (durability + 16);
        }
        return helmet;
    }

    /**
     * Combines both layouts in one frame. The armor arguments map differently from getArmor: left
     * hand to slot 6, head to 7, chest to 8 and right hand to 9.
     */
    public static byte[] getEquipment(int helmetHead_ID, int helmetChest_ID, int helmetLeftHand_ID, int helmetRightHand_ID, int armorHead_ID, int armorChest_ID, int armorLeftHand_ID, int armorRightHand_ID, int durability) {
        byte[] helmet = {0x02, 0x4C, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x11, 0x00, 0x00, 0x00, 0x03};
        if (helmetHead_ID != 0) {
            helmet[2] = (byte) (helmetHead_ID + 16);
        }
        if (helmetChest_ID != 0) {
            helmet[3] = (byte) (helmetChest_ID + 16);
        }
        if (helmetLeftHand_ID != 0) {
            helmet[4] = (byte) (helmetLeftHand_ID + 16);
        }
        if (helmetRightHand_ID != 0) {
            helmet[5] = (byte) (helmetRightHand_ID + 16);
        }
        if (armorLeftHand_ID != 0) {
            helmet[6] = (byte) (armorLeftHand_ID + 16);
        }
        if (armorHead_ID != 0) {
            helmet[7] = (byte) (armorHead_ID + 16);
        }
        if (armorChest_ID != 0) {
            helmet[8] = (byte) (armorChest_ID + 16);
        }
        if (armorRightHand_ID != 0) {
            helmet[9] = (byte) (armorRightHand_ID + 16);
        }
        if (durability != 0) {
            helmet[12] = (byte) (durability + 16);
        }
        return helmet;
    }


    /**
     * Length is always offset, so 0 becomes 0x10. A zero doubleHit leaves slot 3 at 0x00, and
     * slots 4 to 6 stay zero. For example, setPoison(4, 0) gives 02 45 14 00 00 00 00 03.
     */
    public static byte[] setPoison(int length, int doubleHit) {
        byte[] poison = {0x02, 0x45, 0x00, 0x00, 0x00, 0x00, 0x00, 0x03};
        poison[2] = (byte) (length + 16);
        if (doubleHit != 0) {
            poison[3] = (byte) (doubleHit + 16);
        }
        return poison;
    }

    /**
     * The template already holds 0x10, which is level 0. Any level replaces it, so level 2 gives
     * 02 4E 12 03.
     */
    public static byte[] setHitLevel(int level) {
        byte[] hitLevel = {0x02, 0x4E, 0x10, 0x03};
        hitLevel[2] = (byte) (level + 16);
        return hitLevel;
    }
}
