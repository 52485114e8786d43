package com.mirozo.qzqfightoutside.socket.data;

/**
 * Envelope for one socket message. cmd holds one of the names below, and data holds a payload of
 * type T. START and T_START are both "Start", and STOP and T_STOP are both "Stop". For those two,
 * cmd alone cannot tell a fight message from a target message, so the surrounding context must
 * decide.
 */
public class SocketBean<T> {
    //准备
    public static final String READY = "Ready";
    //复活
    public static final String REBORN = "Reborn";
    //密码
    public static final String PASSWORD = "Password";
    //密码回应
    public static final String PASSWORD_RESPONSE = "PasswordResponse";
    //心跳
    public static final String LIFE = "Life";
    //关闭
    public static final String CLOSE = "Close";
    //开始
    public static final String START = "Start";
    //结束
    public static final String STOP = "Stop";
    //比赛
    public static final String FIGHT = "Fight";
    //监听比赛
    public static final String LISTEN_FIGHT = "ListenFight";
    //枪的数据
    public static final String BLE = "Ble";
    //命令用户执行比赛模式
    public static final String TRY_MODE = "TryMode";
    //命令用户三十秒后开始比赛
    public static final String FIGHT_ARRAY = "FightArray";
    //广播安全圈
    public static final String CIRCLE = "Circle";
    //用户死亡
    public static final String OUT = "Out";
    //广播触发空袭
    public static final String AIRRAID = "AirRaid";
    //广播触发空投
    public static final String AIRDROP = "AirDrop";
    //加血
    public static final String HEAL = "Heal";
    //选队伍
    public static final String TEAM = "Team";
    //选角色
    public static final String ROLE = "Role";
    //选头盔
    public static final String HELMET = "Helmet";
    //选护甲
    public static final String ARMOR = "Armor";
    //选择炸药
    public static final String MORTAR = "Mortar";
    //选择回血包
    public static final String HPUP = "HpUp";
    //更新回血血量
    public static final String HP = "HP";
    //发送改版的地址
    public static final String LOCATION = "Location";
    //用户加入了语音通话
    public static final String PLAYER = "Player";
    //更新所有用户加入通话
    public static final String PLAYER_ARRAY = "PlayerArray";
    //重新开始比赛
    public static final String RENEWCARD = "RenewCard";
    //更新最低电量 MinVolPlayer（MinVolPlayer，Voltage）
    public static final String VOLTAGE = "Voltage";
    //命令设备执行锁枪
    public static final String GUN_LOCK = "GunLock";
    //更新体自己的信息
    public static final String MVP = "MVP";
    //用户退出比赛
    public static final String EXIT = "Exit";
    //用户取消选定阵营
    public static final String DELETE = "Delete";
    //服务器设备断开连接
    public static final String DISCONNECT_BLE = "DisconnectBle";

    //标靶通知用户登录标靶蓝牙,private int user
    public static final String T_USER = "User";
    //绑定后通知标靶上绑定 private String group
    public static final String T_GROUP = "Group";
    //标靶开始
    public static final String T_START = "Start";
    //标靶结束
    public static final String T_STOP = "Stop";
    //解开绑定
    public static final String T_REMOVEGROUP = "RemoveGroup";
    //发送分数  private int user; private int score
    public static final String T_GETSCORE = "GetScore";
    //更改标靶信息 private String group group
    public static final String T_CHANGEGROUP = "ChangeGroup";
    //发送打枪请求成功
    public static final String T_SHOT = "Shot";
    //发送打枪请求失败
    public static final String T_LOCK = "Lock";
    //发送打枪请求成功
    public static final String T_AIM = "Aim";
    //解除绑定
    public static final String T_UNBIND = "Unbind";
    //绑定
    public static final String T_BIND = "Bind";


    ///////////////////////////////////////
    //标靶通知用户登录标靶蓝牙 private int user
    public static final String T_GETTARGET = "GetTarget";
    //通知设备用户的绑定组 private String group
    public static final String T_GETGROUP = "GetGroup";
    //通知用户开枪
    public static final String T_GETSHOT = "GetShot";
    //重置标靶
    public static final String T_RESET = "Reset";
    //解锁开枪
    public static final String T_UNLOCK = "Unlock";
    //心跳
    public static final String T_HEARTBEAT = "HeartBeat";

    public String cmd;
    public T data;
    public long id;
    public String msg;
    /**
     * user is a primitive int, so an absent value reads as 0, not null.
     */
    public int user;
    /**
     * curTime is text, not a number, so any time arithmetic needs parsing first.
     */
    public String curTime;

    /**
     * Only cmd and id are set here. data, msg and curTime start as null and user as 0 until the
     * sender fills them.
     */
    public SocketBean(String cmd, long id) {
        this.cmd = cmd;
        this.id = id;
    }
}
