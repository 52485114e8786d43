package com.mirozo.qzqfightoutside.fight.socketData;

import java.util.List;

/**
 * Assigns a list of role strings to a target user and team; five role name constants are declared,
 * but the list accepts any strings.
 */
public class RoleData extends BaseFightData {
    public int fight;
    public String team;
    public int targetUser;
    public static String COMMANDER = "commander";//指挥
    public static String MEDIC = "medic";//医疗兵
    public static String SPY = "spy";//特工
    public static String VIP = "vip";
    public static String GUNNER = "gunner";//炮兵
    public List<String> role;
}
