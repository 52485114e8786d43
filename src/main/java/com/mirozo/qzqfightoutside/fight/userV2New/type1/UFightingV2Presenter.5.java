package com.mirozo.qzqfightoutside.fight.userV2New.type1;

import android.bluetooth.BluetoothDevice;
import android.hardware.SensorEventListener;
import android.text.TextUtils;
import com.amap.api.location.AMapLocationListener;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;
import com.mirozo.qzqfightoutside.fight.blestate.BleStateBean;
import com.mirozo.qzqfightoutside.fight.serviceNew.BleService;
import com.mirozo.qzqfightoutside.fight.serviceNew.IBlePresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.ISocketPresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.IWebSocketPresenter;
import com.mirozo.qzqfightoutside.fight.socketData.GetHpAccept;
import com.mirozo.qzqfightoutside.fight.socketData.HpUpAccept;
import com.mirozo.qzqfightoutside.fight.userV2New.BaseUserFightPresenter;
import java.util.Arrays;
import java.util.List;

/**
 * Applies socket, websocket and BLE events to the player's own state in fightBean.player and to
 * the red and blue member lists. It then pushes the changes to the activity whenever one is
 * attached.
 */
public class UFightingV2Presenter extends BaseUserFightPresenter implements ISocketPresenter, IWebSocketPresenter, IBlePresenter,
        SensorEventListener, AMapLocationListener {

    private IUFightingV2Activity activity;
    //红队队员所有人
    private List<FightMemberBean> redDataList;
    //蓝队队员所有人
    private List<FightMemberBean> blueDataList;

    /**
     * 设备上锁
     */
    public void lockGun(int user, String team) {
        // Lock and unlock apply only when the target is the local player. The team argument is not
        // used.
        if (user == userId) {
            sendBleMsgDelay(BleStateBean.V2_SET_LOCK_GUN);
            if (activity != null) {
                activity.showToast("设备已上锁");
            }
        }
    }

    /**
     * 设备解锁
     */
    public void unLockGun(int user, String team) {
        if (user == userId) {
            sendBleMsgDelay(BleStateBean.V2_RELEASE_LOCK_GUN);
            if (activity != null) {
                activity.showToast("设备已解锁");
            }
        }
    }

    /**
     * 强制出局
     */
    public void forceOut(int user, String team) {
        if (user == userId) {
            // The player's own out flag is set before the device and activity are told. A team
            // name other than "红队" or "蓝队" skips the list update.
            fightBean.player.out = 1;
            sendBleMsgDelay(BleStateBean.V2_FIGHT_OUT);
            if (activity != null) {
                activity.meForceOut();
            }
        }
        if (TextUtils.equals(team, "红队")) {
            for (int i = 0; i < redDataList.size(); i++) {
                if (redDataList.get(i).user == user) {
                    FightMemberBean bean = redDataList.get(i);
                    bean.out = 1;
                    redDataList.set(i, bean);
                    if (activity != null) {
                        activity.refreshList(team);
                    }
                    break;
                }
            }
            // Team totals are recalculated even when no member with this user id was found.
            if (activity != null) {
                activity.refreshListCalculate(team);
            }
        } else if (TextUtils.equals(team, "蓝队")) {
            for (int i = 0; i < blueDataList.size(); i++) {
                if (blueDataList.get(i).user == user) {
                    FightMemberBean bean = blueDataList.get(i);
                    bean.out = 1;
                    blueDataList.set(i, bean);
                    if (activity != null) {
                        activity.refreshList(team);
                    }
                    break;
                }
            }
            if (activity != null) {
                activity.refreshListCalculate(team);
            }
        }
    }

    /**
     * 请求野战信息回应
     */
    public void receivePasswordResponse(GetHpAccept accept) {
        // Only type 1 carries hp. Other types are ignored.
        if (accept.type == 1) {    //血量
            refreshListHp(accept.bean.user, accept.bean.hp, accept.bean.team);
        }

    }

    /**
     * 接受现场急救，治疗止血
     *
     * @param bean 队友
     */
    public void receiveHeal(FightMemberBean bean) {
        if (userId == bean.user) {
            // Healing clears poison and resends hp and hpCount to the device, together with the
            // player's current gunDamage and hitDamage. The list update below runs for every
            // healed member, the local player included.
            fightBean.player.hp = bean.hp;
            fightBean.player.poison = 0;
            fightBean.player.hpCount = bean.hpCount;
            sendBleMsgDelay(BleStateBean.getHp(bean.hp, bean.hpCount, fightBean.player.gunDamage, fightBean.player.hitDamage));
            playLocalVoice("已止血，可扫描血包补血", R.raw.v2_stop_bleed, false);
            setFightChatList(2, "现场急救，已止血");
            if (activity != null) {
                activity.refreshMyHp(bean.hp);
                activity.refreshBleed(fightBean.player.poison);
            }
        }
        refreshListHp(bean.user, bean.hp, bean.team);
    }

    /**
     * 野战结束
     */
    public void receiveClose() {
        cancelRefreshTimer();
        stopLocate();
        cancelLocateTimer();
        cancelWebSocketHeartTimer();
        cancelFightTimer();
        cancelMemberTimer();
        releaseVoicePlayer();
        closeWebSocket();
        // From here on, bleDisConnect no longer tries to reconnect. The fight-end BLE message is
        // sent only while an activity is attached.
        fightStateValue = 3;
        if (activity != null) {
            sendBleMsgDelay(BleStateBean.V2_FIGHT_END);
            activity.receiveClose();
        }
    }

    /**
     * 有人被删除队伍了
     */
    public void receiveDelete(int user, String team) {
        // Removing the local player only notifies the activity, and the lists stay as they are.
        // For others, the break right after remove(i) keeps the loop from walking the shifted
        // indexes.
        if (user == this.userId) {
            if (activity != null) {
                activity.receiveDelete();
            }
        } else {
            if (TextUtils.equals(team, "红队")) {
                for (int i = 0; i < redDataList.size(); i++) {
                    if (user == redDataList.get(i).user) {
                        redDataList.remove(i);
                        if (activity != null) {
                            activity.refreshList("红队");
                        }
                        break;
                    }
                }
            } else if (TextUtils.equals(team, "蓝队")) {
                for (int i = 0; i < blueDataList.size(); i++) {
                    if (user == blueDataList.get(i).user) {
                        blueDataList.remove(i);
                        if (activity != null) {
                            activity.refreshList("蓝队");
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * 接受角色切换
     */
    public void receiveRole(FightMemberBean bean) {
        //刷新列表
        if (TextUtils.equals(bean.team, "红队")) {
            for (int i = 0; i < redDataList.size(); i++) {
                FightMemberBean tmBean = redDataList.get(i);
                if (bean.user == tmBean.user) {
                    // The member whose role changed is moved to the front of its list. The loop
                    // breaks at once, because the removal and insertion shift every index.
                    redDataList.remove(tmBean);
                    tmBean.role = bean.role;
                    redDataList.add(0, tmBean);
                    if (activity != null) {
                        activity.refreshList("红队");
                    }
                    break;
                }
            }
        } else if (TextUtils.equals(bean.team, "蓝队")) {
            for (int i = 0; i < blueDataList.size(); i++) {
                FightMemberBean tmBean = blueDataList.get(i);
                if (bean.user == tmBean.user) {
                    blueDataList.remove(tmBean);
                    tmBean.role = bean.role;
                    blueDataList.add(0, tmBean);
                    if (activity != null) {
                        activity.refreshList("蓝队");
                    }
                    break;
                }
            }
        }
        // The own-role update runs even when the member is in neither list.
        if (bean.user == this.userId) {
            fightBean.player.role = bean.role;
            if (activity != null) {
                activity.refreshRole(bean.role);
            }
        }
    }

    /**
     * 接受设备电压
     */
    public void receiveVoltage(int user, int voltage) {
        // The user argument is not checked. The hit level is sent at once, without the delayed
        // queue, for any user given.
        BleService.getInstance(context).sendMsg(BleStateBean.setHitLevel(voltage));
        fightBean.player.voltage = voltage;
    }


    /**
     * 刷新数据
     *
     * @param user 用户id
     * @param hp   血量
     */
    public void refreshListHp(int user, int hp, String team) {
        if (TextUtils.equals(team, "红队")) {
            for (int i = 0; i < redDataList.size(); i++) {
                if (redDataList.get(i).user == user) {
                    FightMemberBean bean = redDataList.get(i);
                    bean.hp = hp;
                    redDataList.set(i, bean);
                    if (activity != null) {
                        activity.refreshOne(team, i);
                    }
                    break;
                }
            }
            // Team totals are recalculated only when a member reaches 0 hp. Partial hp changes
            // repaint just that row.
            if (hp == 0) {
                if (activity != null) {
                    activity.refreshListCalculate(team);
                }
            }
        } else if (TextUtils.equals(team, "蓝队")) {
            for (int i = 0; i < blueDataList.size(); i++) {
                if (blueDataList.get(i).user == user) {
                    FightMemberBean bean = blueDataList.get(i);
                    bean.hp = hp;
                    blueDataList.set(i, bean);
                    if (activity != null) {
                        activity.refreshOne(team, i);
                    }
                    break;
                }
            }
            if (hp == 0) {
                if (activity != null) {
                    activity.refreshListCalculate(team);
                }
            }
        }
    }

    /**
     * 刷新数据
     *
     * @param user   用户id
     * @param hp     血量
     * @param isKill 阵亡次数
     */
    public void refreshListHpDc(int user, int hp, int isKill, String team) {
        if (TextUtils.equals(team, "红队")) {
            for (int i = 0; i < redDataList.size(); i++) {
                if (redDataList.get(i).user == user) {
                    FightMemberBean bean = redDataList.get(i);
                    bean.hp = hp;
                    // isKill is stored as the death count, not as a flag.
                    bean.dieCount = isKill;
                    redDataList.set(i, bean);
                    if (activity != null) {
                        activity.refreshOne(team, i);
                    }
                    break;
                }
            }
            if (hp == 0) {
                if (activity != null) {
                    activity.refreshListCalculate(team);
                }
            }
        } else if (TextUtils.equals(team, "蓝队")) {
            for (int i = 0; i < blueDataList.size(); i++) {
                if (blueDataList.get(i).user == user) {
                    FightMemberBean bean = blueDataList.get(i);
                    bean.hp = hp;
                    bean.dieCount = isKill;
                    blueDataList.set(i, bean);
                    if (activity != null) {
                        activity.refreshOne(team, i);
                    }
                    break;
                }
            }
            if (hp == 0) {
                if (activity != null) {
                    activity.refreshListCalculate(team);
                }
            }
        }
    }

    /**
     * 设定队员血量 是否死亡，带上组队id 用于刷新血量
     */
    public void receiveHp(int user, int hp, int isKill, String team) {
        if (TextUtils.equals(team, "红队")) {
            for (int i = 0; i < redDataList.size(); i++) {
                if (redDataList.get(i).user == user) {
                    //判断过伤状态
                    FightMemberBean bean = redDataList.get(i);
                    // Teammates use feed type 3 and the bare name. Members of the other team use
                    // type 5 with the "敌" prefix.
                    if (TextUtils.equals(team, fightBean.player.team)) {
                        // Feed events depend on the new hp and the drop from the stored hp. 50 to
                        // 45 gives "中弹". 50 to 49 gives nothing, because the drop must exceed 1.
                        // 30 to 15 gives "重伤流血". Any value to 0 gives "已阵亡", even when the stored
                        // hp was already 0.
                        if (hp > 20) {
                            if (hp < bean.hp) {
                                if (bean.hp - hp > 1) {
                                    setFightEnemyChatList(3, "“" + bean.userName + "”", "中弹");
                                }
                            }
                        } else {
                            if (hp == 0) {
                                setFightEnemyChatList(3, "“" + bean.userName + "”", "已阵亡");
                            } else {
                                if (hp < bean.hp) {
                                    if (bean.hp - hp > 1) {
                                        setFightEnemyChatList(3, "“" + bean.userName + "”", "重伤流血");
                                    }
                                }
                            }
                        }
                    } else {
                        if (hp > 20) {
                            if (hp < bean.hp) {
                                if (bean.hp - hp > 1) {
                                    setFightEnemyChatList(5, "敌“" + bean.userName + "”", "中弹");
                                }
                            }
                        } else {
                            if (hp == 0) {
                                setFightEnemyChatList(5, "敌“" + bean.userName + "”", "已阵亡");
                            } else {
                                if (hp < bean.hp) {
                                    if (bean.hp - hp > 1) {
                                        setFightEnemyChatList(5, "敌“" + bean.userName + "”", "重伤流血");
                                    }
                                }
                            }
                        }
                    }

                    // The stored hp is overwritten only after the comparisons above. Storing it
                    // first would make every drop zero and silence the feed.
                    bean.hp = hp;
                    bean.dieCount = isKill;
                    redDataList.set(i, bean);
                    if (activity != null) {
                        activity.refreshOne(team, i);
                    }
                    break;
                }
            }
            if (hp == 0) {
                if (activity != null) {
                    activity.refreshListCalculate(team);
                }
            }
        } else if (TextUtils.equals(team, "蓝队")) {
            for (int i = 0; i < blueDataList.size(); i++) {
                if (blueDataList.get(i).user == user) {
                    //判断过伤状态
                    FightMemberBean bean = blueDataList.get(i);
                    if (TextUtils.equals(team, fightBean.player.team)) {
                        if (hp > 20) {
                            if (hp < bean.hp) {
                                if (bean.hp - hp > 1) {
                                    setFightEnemyChatList(3, "“" + bean.userName + "”", "中弹");
                                }
                            }
                        } else {
                            if (hp == 0) {
                                setFightEnemyChatList(3, "“" + bean.userName + "”", "已阵亡");
                            } else {
                                if (hp < bean.hp) {
                                    if (bean.hp - hp > 1) {
                                        setFightEnemyChatList(3, "“" + bean.userName + "”", "重伤流血");
                                    }
                                }
                            }
                        }
                    } else {
                        if (hp > 20) {
                            if (hp < bean.hp) {
                                if (bean.hp - hp > 1) {
                                    setFightEnemyChatList(5, "敌“" + bean.userName + "”", "中弹");
                                }
                            }
                        } else {
                            if (hp == 0) {
                                setFightEnemyChatList(5, "敌“" + bean.userName + "”", "已阵亡");
                            } else {
                                if (hp < bean.hp) {
                                    if (bean.hp - hp > 1) {
                                        setFightEnemyChatList(5, "敌“" + bean.userName + "”", "重伤流血");
                                    }
                                }
                            }
                        }
                    }
                    bean.hp = hp;
                    bean.dieCount = isKill;
                    blueDataList.set(i, bean);
                    if (activity != null) {
                        activity.refreshOne(team, i);
                    }
                    break;
                }
            }
            if (hp == 0) {
                if (activity != null) {
                    activity.refreshListCalculate(team);
                }
            }
        }
    }


    /**
     * 医疗兵治疗
     */
    public void receiveHpUp(HpUpAccept accept) {
        if (userId == accept.user) {
            // Same reset as receiveHeal: poison goes to 0 and the device gets the new hp with the
            // current damage values.
            fightBean.player.hp = accept.hp;
            fightBean.player.poison = 0;
            fightBean.player.hpCount = accept.hpCount;
            sendBleMsgDelay(BleStateBean.getHp(accept.hp, accept.hpCount, fightBean.player.gunDamage, fightBean.player.hitDamage));
            setFightChatList(2, "得到医疗兵治疗");
            if (activity != null) {
                activity.refreshMyHp(accept.hp);
                activity.refreshBleed(fightBean.player.poison);
            }
        }
        refreshListHp(accept.user, accept.hp, accept.team);
    }

    /**
     * 停止野战
     */
    public void handleStopFight() {
        cancelRefreshTimer();
        stopLocate();
        cancelWebSocketHeartTimer();
        cancelFightTimer();
        cancelMemberTimer();
        closeWebSocket();
        destroySensorManager();
        fightStateValue = 3;
        // This path destroys the sensor manager and always sends the fight-end BLE message. Unlike
        // receiveClose, it leaves the locate timer and the voice player alone.
        sendBleMsgDelay(BleStateBean.V2_FIGHT_END);
    }

    /**
     * 蓝牙连接成功 恢复本来数据
     */
    @Override
    public void bleConnectResult(BluetoothDevice device) {
        // Local data is restored before the activity learns of the connection.
        refreshData();
        if (activity != null) {
            activity.bleConnectResult(device);
        }
    }

    /**
     * 蓝牙断开连接
     */
    @Override
    public void bleDisConnect() {
        if (activity != null) {
            activity.bleDisConnect();
        }
        // fightStateValue 3 is set only when the fight is closed or stopped. After that a
        // disconnect is reported to the activity but no reconnect is tried.
        if (fightStateValue != 3) {
            if (!bleService.reConnectBle()) {
                if (activity != null) {
                    activity.bleReconnectFailure();
                }
            }
        }

    }


    /**
     * 收到蓝牙消息 进行解析
     */
    @Override
    public void onGetBleMsg(byte[] msg) {
        // Only version 2 or version 3 devices are parsed. Messages from any other firmware version
        // are dropped without notice.
        if (Arrays.equals(bleService.getBleVersion(), BleStateBean.DEVICE_VERSION2) || Arrays.equals(bleService.getBleVersion(), BleStateBean
                .DEVICE_VERSION3)) {
            analyzeValueV2(msg);
        }
    }

    /**
     * 解析版本2数据
     *
     * @param msg 设备数据
     */
    private void analyzeValueV2(byte[] msg) {
        // Dispatch goes on the second byte first. The whole-message matches further down are
        // reached only when msg[1] is none of the listed codes. The 0x49 branch reads up to
        // msg[9], and 0x48 and 0x4b read up to msg[8], so a shorter message throws
        // ArrayIndexOutOfBoundsException.
        if (getByte(msg[1]) == 0x49) {//射击
            sendBleMsg(msg);
            // Fields other than msg[5] and msg[6] arrive offset by 0x10 and are shifted back here,
            // e.g. a byte of 0x1A gives 10. The shot message is echoed back at once with
            // sendBleMsg before it is handled.
            gunShoot(getByte(msg[2]) - 0x10, getByte(msg[3]) - 0x10, getByte(msg[4]) - 0x10, getByte(msg[5]), getByte(msg[6]), getByte
                    (msg[7]) - 0x10, getByte(msg[8]) - 0x10, getByte(msg[9]) - 0x10);
        } else if (getByte(msg[1]) == 0x48) {//本机设备被射击的信息
            sendBleMsg(msg);
            // Hit data from the local device is echoed back at once, before the hp is applied.
            localGetHp(getByte(msg[2]) - 0x10, getByte(msg[3]) - 0x10, getByte(msg[8]) - 0x10);
        } else if (getByte(msg[1]) == 0x47) {//拉取血量
            if (Arrays.equals(msg, BleStateBean.V2_GET_HP_FAILURE)) {
            } else {
            }
        } else if (getByte(msg[1]) == 0x4d) {//设定血量
            if (Arrays.equals(msg, BleStateBean.V2_SET_HP_FAILURE)) {
            } else {
            }
        } else if (getByte(msg[1]) == 0x45) {//止血器
            getBleed(getByte(msg[2]) - 0x10, getByte(msg[3]) - 0x10);
        } else if (getByte(msg[1]) == 0x46) {//止血器
            // Bleeding-stop code 0x46 is echoed back through the delayed queue, while 0x45 is
            // handled without any echo.
            sendBleMsgDelay(msg);
            getBleed(getByte(msg[2]) - 0x10, getByte(msg[3]) - 0x10);
        } else if (getByte(msg[1]) == 0x4b) {//装甲、头盔
            sendBleMsgDelay(msg);
            Arrays.equals(msg, BleStateBean.V2_GET_HELMET_FAILURE);
            //装甲
            if (getByte(msg[5]) != 0x00) {
                localGetArmor(getByte(msg[5]) - 0x10, getByte(msg[6]) - 0x10, getByte(msg[7]) - 0x10, getByte(msg[8]) - 0x10);
            }
            //头盔
            if (getByte(msg[2]) != 0x00) {
                localGetHelmet(getByte(msg[2]) - 0x10, getByte(msg[3]) - 0x10, getByte(msg[4]) - 0x10, getByte(msg[8]) - 0x10);
            }
        } else if (getByte(msg[1]) == 0x4c) {//装甲衣防爆解除

        } else if (getByte(msg[1]) == 0x54) {//时间同步

        } else if (Arrays.equals(msg, BleStateBean.V2_TRY_FIGHT)) {//试枪

        } else if (Arrays.equals(msg, BleStateBean.V2_TRY_FIGHT_END)) {//试枪结束

        } else if (Arrays.equals(msg, BleStateBean.V2_START_FIGHT)) {//开始野战

        } else if (Arrays.equals(msg, BleStateBean.V2_FIGHT_OUT)) {//强制出局

        } else if (Arrays.equals(msg, BleStateBean.V2_FIGHT_END)) {//结束野战

        } else if (Arrays.equals(msg, BleStateBean.V2_SET_LOCK_SUCCESS)) {
            // bleState reports the lock state that results, not whether the command worked. A
            // successful lock and a failed release both give 0, and a failed lock and a successful
            // release both give 1.
            if (activity != null) {
                activity.bleState(0);
            }
        } else if (Arrays.equals(msg, BleStateBean.V2_SET_LOCK_FAILED)) {
            if (activity != null) {
                activity.bleState(1);
            }
        } else if (Arrays.equals(msg, BleStateBean.V2_RELEASE_LOCK_SUCCESS)) {
            if (activity != null) {
                activity.bleState(1);
            }
        } else if (Arrays.equals(msg, BleStateBean.V2_RELEASE_LOCK_FAILED)) {
            if (activity != null) {
                activity.bleState(0);
            }
        }

    }
}
