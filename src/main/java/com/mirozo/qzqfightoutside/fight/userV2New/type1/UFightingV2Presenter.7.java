package com.mirozo.qzqfightoutside.fight.userV2New.type1;

import android.bluetooth.BluetoothDevice;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.text.TextUtils;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.MainApplication;
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;
import com.mirozo.qzqfightoutside.fight.blestate.BleStateBean;
import com.mirozo.qzqfightoutside.fight.serviceNew.IBlePresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.ISocketPresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.IWebSocketPresenter;
import com.mirozo.qzqfightoutside.fight.socketData.ArmorData;
import com.mirozo.qzqfightoutside.fight.socketData.HelmetData;
import com.mirozo.qzqfightoutside.fight.socketData.HpData;
import com.mirozo.qzqfightoutside.fight.userV2New.BaseUserFightPresenter;
import com.mirozo.qzqfightoutside.fight.webSocketData.WebSocketFileAccept;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.socket.data.SocketBean;
import com.mirozo.qzqfightoutside.utils.ImageVideoUtils;
import com.mirozo.qzqfightoutside.webSocket.data.WebSocketBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the in-fight screen. It takes socket, WebSocket, BLE, sensor and location
 * callbacks, and reports results to the activity when one is attached.
 */
public class UFightingV2Presenter extends BaseUserFightPresenter implements ISocketPresenter,
        IWebSocketPresenter, IBlePresenter, SensorEventListener, AMapLocationListener {
    private IUFightingV2Activity activity;

    private static UFightingV2Presenter presenter;

    private List<FightMemberBean> redDataList;

    private List<FightMemberBean> blueDataList;

    @Override
    public void onConnected() {
        // Sends a heartbeat as soon as the WebSocket connects, without waiting for the heart
        // timer.
        sendWebHeart();
    }

    @Override
    public void connectIng() {

    }

    @Override
    public void onConnectFailed(String errorMsg) {

    }

    @Override
    public void exceptionCatch(Throwable errorMsg) {

    }

    @Override
    public void onMessage(String message, WebSocketBean webSocketBean) {
        try {
            // A malformed message is dropped by the JsonSyntaxException catch, so nothing reaches
            // the UI.
            WebSocketFileAccept bean = new Gson().fromJson(message, WebSocketFileAccept.class);
            if (bean.type == WebSocketFileAccept.FILE_TYPE_MISSION) {
                setMissionMsgCount(getMissionMsgCount() + 1);
            } else if (bean.type == WebSocketFileAccept.FILE_TYPE_VOICE) {
                // Voice messages from this user are never played back.
                if (bean.user == getUserId()) {
                    return;
                }
                String filePath = ImageVideoUtils.getFightMissionMediaPath(bean.url);
                String team = bean.team;
                boolean unMember = true;
                List<FightMemberBean> memberList = new ArrayList<>();
                // The sender counts as a member only if its id is in the red or blue list. Any
                // other sender goes to the "导调员" branch.
                memberList.addAll(redDataList);
                memberList.addAll(blueDataList);
                for (int i = 0; i < memberList.size(); i++) {
                    if (bean.user == memberList.get(i).user) {
                        unMember = false;
                        break;
                    }
                }
                if (!unMember) {
                    // A member's voice plays only when its team equals this player's team. A
                    // member from the other team is ignored.
                    if (TextUtils.equals(team, fightBean.player.team)) {
                        if (fightBean.player.team.equals("红队")) {
                            // The sender's name for playback and for the chat line comes from the
                            // list of this player's own team.
                            for (int i = 0; i < redDataList.size(); i++) {
                                if (bean.user == redDataList.get(i).user) {
                                    playOnlineVoice(redDataList.get(i).userName, filePath);
                                    setFightChatListChildThread(2, "收到“" + redDataList.get(i).userName + "”语音");
                                    break;
                                }
                            }
                        } else if (fightBean.player.team.equals("蓝队")) {
                            for (int i = 0; i < blueDataList.size(); i++) {
                                if (bean.user == blueDataList.get(i).user) {
                                    playOnlineVoice(blueDataList.get(i).userName, filePath);
                                    setFightChatListChildThread(2, "收到“" + blueDataList.get(i).userName + "”语音");
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // A non-member message with an empty team, or with this player's team, is
                    // treated as broadcast.
                    if (TextUtils.isEmpty(team) || TextUtils.equals(team, fightBean.player.team)) {
                        playOnlineVoice("导调员", filePath);
                        setFightChatListChildThread(2, "收到导调员语音");
                    } else {
                        try {
                            // Otherwise the team field is read as a user id. The message plays
                            // only if that id equals the sender id. A team that is not a number
                            // drops the message silently.
                            int userId = Integer.parseInt(team);
                            if (userId == bean.user) {
                                playOnlineVoice("导调员", filePath);
                                setFightChatListChildThread(2, "收到导调员语音");
                            }
                        } catch (NumberFormatException e) {
                            return;
                        }
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            return;
        }
    }

    public void localGetHp(final int hp, final int reserved, int hpCount) {
        int _hpCount = hpCount;
        // The count resets once it passes 199. At 199 it is kept; at 200 it is sent to the BLE
        // device with 0 and stored as 0.
        if (hpCount > 199) {
            sendBleMsg(BleStateBean.getHp(hp, 0, fightBean.player.gunDamage, fightBean.player.hitDamage));
            _hpCount = 0;
        }
        // Local hp and count are written before the send. The success callback compares against
        // the already-updated value.
        fightBean.player.hp = hp;
        fightBean.player.hpCount = _hpCount;
        HpData hpData = new HpData();
        hpData.cmd = "HP";
        hpData.type = HpData.HP_LOCAL_HEAL;
        hpData.fight = fight;
        hpData.user = userId;
        hpData.team = fightBean.player.team;
        // Bleeding is cleared only above 20 hp. At 21 poison goes out as 0; at 20 the current
        // poison value is kept.
        if (hp > 20) {
            hpData.poison = 0;
        } else {
            hpData.poison = fightBean.player.poison;
        }
        hpData.hp = hp;
        hpData.hpCount = _hpCount;
        hpData.armorDurability = fightBean.player.armorDurability;
        hpData.helmetDurability = fightBean.player.helmetDurability;
        hpData.equipsCount = fightBean.player.equipsCount;
        socketService.sendSocketMsg(hpData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String hpReult) {

                // hp 0 counts as a death and raises dieCount by one. This happens only after the
                // server accepted the message.
                if (hp == 0) {
                    //执行死亡操作
                    fightBean.player.dieCount++;
                    if (activity != null) {
                        activity.showToast("你已阵亡");
                    }
                    playLocalVoice("你已阵亡", R.raw.v2_you_die, true);
                    setFightChatList(2, "你已阵亡");
                } else if (hp < fightBean.player.hp) {
                    //处于非死亡状态下的扣血
                    if (activity != null) {
                        activity.showToast("你已中弹");
                    }
                    playLocalVoice("你已中弹", R.raw.v2_you_shoot, true);
                    setFightChatList(2, "你已中弹，生命值" + hp);
                }
                if (hp > 20) {
                    fightBean.player.poison = 0;
                }
                fightBean.player.hp = hp;
                setFightChatList(2, "使用实物急救，生命值" + hp);
                if (activity != null) {
                    activity.refreshMyHp(fightBean.player.hp);
                    activity.refreshBleed(fightBean.player.poison);
                }
                refreshListHpDc(userId, hp, fightBean.player.dieCount, fightBean.player.team);
            }

            @Override
            public void sendMsgFailure(String failureMsg) {
                if (activity != null) {
                    activity.sendMsgFailure(failureMsg);
                }
            }

            @Override
            public void sendMsgInvalid(String error) {
                if (activity != null) {
                    // The server's error text is not shown; every invalid result reads "对局已结束".
                    activity.sendMsgInvalid("对局已结束");
                }
            }
        });
    }

    public void getBleed(final int isOpen, final int reserved) {
        // Returns early before the player exists, so the player fields below are never read from a
        // null player.
        if (fightBean == null || fightBean.player == null) {
            return;
        }
        HpData hpData = new HpData();
        hpData.cmd = "HP";
        hpData.type = HpData.HP_BLEED;
        hpData.fight = fight;
        hpData.user = userId;
        hpData.team = fightBean.player.team;
        hpData.hp = fightBean.player.hp;
        hpData.hpCount = fightBean.player.hpCount;
        hpData.armorDurability = fightBean.player.armorDurability;
        hpData.helmetDurability = fightBean.player.helmetDurability;
        hpData.equipsCount = fightBean.player.equipsCount;
        // isOpen is sent as the poison value. The local poison and the UI change only after a
        // successful send.
        hpData.poison = isOpen;
        socketService.sendSocketMsg(hpData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String hpReult) {

                fightBean.player.poison = isOpen;
                //更新流血状态
                if (activity != null) {
                    activity.refreshBleed(isOpen);
                }
            }

            @Override
            public void sendMsgFailure(String failureMsg) {
                if (activity != null) {
                    activity.sendMsgFailure(failureMsg);
                }
            }

            @Override
            public void sendMsgInvalid(String error) {
                if (activity != null) {
                    activity.sendMsgInvalid("对局已结束");
                }
            }
        });

    }

    public void localGetArmor(final int level, int durability, int points, int equipsCount) {
        // equipsCount must be strictly greater than the stored count. An equal or older pickup,
        // such as a repeated report, is ignored.
        if (equipsCount <= fightBean.player.equipsCount) {
            return;
        }
        // Level 0 means no armor and sends nothing.
        if (level == 0) {
            return;
        }
        ArmorData armorData = new ArmorData();
        armorData.cmd = "Armor";
        armorData.fight = fight;
        armorData.user = userId;
        armorData.level = level;
        armorData.durability = durability;
        // The full durability is taken from the pickup durability, so new armor starts undamaged.
        armorData.fullDurability = durability;
        armorData.points = points;
        armorData.equipsCount = equipsCount;
        socketService.sendSocketMsg(armorData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String armorResult) {

                Type type = new TypeToken<SocketBean<FightMemberBean>>() {
                }.getType();
                SocketBean<FightMemberBean> socketBean = new Gson().fromJson(armorResult, type);
                // The whole player object is replaced by the server's copy. The chat line below
                // uses the server's armor level, not the requested one.
                fightBean.player = socketBean.data;
                // Levels outside 1 to 3 add no chat line.
                switch (fightBean.player.armorLevel) {
                    case 1:
                        setFightChatList(2, "使用资源箱 一级甲");
                        break;
                    case 2:
                        setFightChatList(2, "使用资源箱 二级甲");
                        break;
                    case 3:
                        setFightChatList(2, "使用资源箱 三级甲");
                        break;
                }
                if (activity != null) {
                    activity.refreshHelmetArmor(false, true);
                }
            }

            @Override
            public void sendMsgFailure(String failureMsg) {
                if (activity != null) {
                    activity.sendMsgFailure(failureMsg);
                }
            }

            @Override
            public void sendMsgInvalid(String error) {
                if (activity != null) {
                    activity.sendMsgInvalid("对局已结束");
                }
            }
        });
    }

    public void localGetHelmet(final int level, int durability, int points, int equipsCount) {
        // Same dedupe rule as armor: only a strictly higher equipsCount is sent.
        if (equipsCount <= fightBean.player.equipsCount) {
            return;
        }
        if (level == 0) {
            return;
        }
        HelmetData helmetData = new HelmetData();
        helmetData.cmd = "Helmet";
        helmetData.fight = fight;
        helmetData.user = userId;
        helmetData.level = level;
        helmetData.durability = durability;
        helmetData.fullDurability = durability;
        helmetData.points = points;
        helmetData.equipsCount = equipsCount;
        socketService.sendSocketMsg(helmetData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String armorResult) {

                Type type = new TypeToken<SocketBean<FightMemberBean>>() {
                }.getType();
                SocketBean<FightMemberBean> socketBean = new Gson().fromJson(armorResult, type);
                // The player is replaced by the server data, so the helmet level shown is the
                // server's.
                fightBean.player = socketBean.data;
                switch (fightBean.player.helmetLevel) {
                    case 1:
                        setFightChatList(2, "使用资源箱 一级盔");
                        break;
                    case 2:
                        setFightChatList(2, "使用资源箱 二级盔");
                        break;
                    case 3:
                        setFightChatList(2, "使用资源箱 三级盔");
                        break;
                }
                if (activity != null) {
                    activity.refreshHelmetArmor(true, false);
                }
            }

            @Override
            public void sendMsgFailure(String failureMsg) {
                if (activity != null) {
                    activity.sendMsgFailure(failureMsg);
                }
            }

            @Override
            public void sendMsgInvalid(String error) {
                if (activity != null) {
                    activity.sendMsgInvalid("对局已结束");
                }
            }
        });
    }

    private int getByte(Byte value) {
        // Reads the byte as unsigned, for example (byte) 0xFF gives 255 instead of -1. A null Byte
        // throws NullPointerException on unboxing.
        return value & 0xFF;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void bleInitResult(int initState) {

    }

    @Override
    public void bleScanResult(BluetoothDevice bleDevice) {

    }

    @Override
    public void bleReconnectStart() {

    }


    /**
     * Clears the static instance and the application-wide reference. After this, a later lookup
     * cannot return the torn-down presenter.
     */
    @Override
    public void destroyInstance() {
        if (presenter != null) {
            presenter.clearInstance();
        }
        MainApplication.userFightPresenter = null;
    }

    private void clearInstance() {
        // A second call does nothing, because presenter is null after the first teardown.
        if (presenter == null) {
            return;
        }
        // Timers and location are stopped before the WebSocket, BLE and socket links are released.
        // A timer callback would otherwise still be able to run while those links close.
        cancelRefreshTimer();
        stopLocate();
        cancelLocateTimer();
        cancelWebSocketHeartTimer();
        cancelFightTimer();
        cancelMemberTimer();
        releaseVoicePlayer();
        closeWebSocket();
        // The class name is the key this presenter uses to deregister from the BLE and socket
        // services.
        destroyIUBlePresenter(getClass().getName());
        destroyIUSocketPresenter(getClass().getName());
        destroySensorManager();
        // Cleared last, so the guard above stays false for the whole teardown.
        presenter = null;
    }
}
