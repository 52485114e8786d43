package com.mirozo.qzqfightoutside.fight.userV2New.type1;

import android.hardware.SensorEventListener;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;
import com.mirozo.qzqfightoutside.fight.blestate.BleStateBean;
import com.mirozo.qzqfightoutside.fight.serviceNew.IBlePresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.ISocketPresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.IWebSocketPresenter;
import com.mirozo.qzqfightoutside.fight.socketData.HpData;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAccept;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirDrop;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirRaid;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptCircle;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptMortar;
import com.mirozo.qzqfightoutside.fight.socketData.LocationData;
import com.mirozo.qzqfightoutside.fight.userV2New.BaseUserFightPresenter;
import com.mirozo.qzqfightoutside.fight.webSocketData.WebSocketHeartData;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.socket.data.SocketBean;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.webSocket.data.WebMessageQueen;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fight screen presenter. It ties location fixes to the poison circle, fence, mortar, air raid and
 * air drop rules, and drives the BLE device, socket and websocket.
 */
public class UFightingV2Presenter extends BaseUserFightPresenter implements ISocketPresenter, IWebSocketPresenter, IBlePresenter,
        SensorEventListener, AMapLocationListener {

    private IUFightingV2Activity activity;

    //webSocket

    private WebSocketHeartData webSocketHeartData;
    private CountDownTimer webHeartTimer;
    //地图
    private LocationData locationData;

    private CountDownTimer locateTimer;


    private LocationAccept locationAccept;
    private LocationAcceptCircle poisonCircle;

    private boolean isFence;
    private List<FightMemberBean> allList;
    /**
     * Must be non-null before the first location fix, because sendMortar iterates it
     * unconditionally.
     */
    public List<LocationAcceptMortar> mortarList;

    /**
     * The bombTime of the last air raid that already dealt damage.
     */
    private String lastAirRaidTime;
    private LocationAcceptAirRaid raid;

    /**
     * Sent as steps in each location report.
     */
    private int nowBuSu;

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        Log.d("onLocationChanged", aMapLocation.getLatitude() + "     " + aMapLocation.getLongitude());
        // Steps the server-supplied now forward by one second per fix, so mortar and air raid
        // countdowns advance only as fixes arrive. locationAccept must already be set when the
        // first fix comes in.
        locationAccept.now = MyUtil.getAddSecond(locationAccept.now, "yyyy-MM-dd HH:mm:ss", 1);
        myLat = aMapLocation.getLatitude();
        myLng = aMapLocation.getLongitude();
        if (fightBean == null || fightBean.player == null) {
            return;
        }
        // Each fix only updates the pending location payload. Sending it is left to the locate
        // timer.
        setLocationDate(fightBean.player.team, myLat, myLng, 6, true);
        //判断毒气
        if (fightStateValue == 2 && locationAccept != null && locationAccept.circle != null) {
            // Inside the circle is safe and outside poisons. The poison flag gates the BLE
            // command, so repeated fixes do not resend it while the state is unchanged.
            double distance = MyUtil.getGaoDeRoundDistance(Double.parseDouble(locationAccept.circle.lat),
                    Double.parseDouble(locationAccept.circle.lng), aMapLocation.getLatitude(), aMapLocation.getLongitude());
            if (distance <= locationAccept.circle.radius) {
                if (fightBean.player != null && fightBean.player.poison == 1) {
                    poisonCircle = null;
                    //解毒
                    sendBleMsgDelay(BleStateBean.setPoison(0, 0));
                }
            } else {
                // The chat line is shown only on the first fix outside the circle. poisonCircle is
                // cleared again only when a cure is sent.
                if (poisonCircle == null) {
                    setFightChatList(2, "你已被毒气笼罩");
                }
                poisonCircle = locationAccept.circle;
                if (fightBean.player != null && fightBean.player.poison == 0) {
                    //中毒
                    sendBleMsgDelay(BleStateBean.setPoison(1, 0));
                }
            }
        }
        //判断栅栏
        if (fightStateValue == 2 && fenceList.size() > 2) {
            List<LatLng> list = new ArrayList<>();
            for (int i = 0; i < fenceList.size(); i++) {
                list.add(new LatLng(fenceList.get(i).latitude, fenceList.get(i).longitude));
            }
            LatLng point = new LatLng(myLat, myLng);

            if (SpatialRelationUtil.isPolygonContainsPoint(list, point)) {
                if (fightBean.player != null && fightBean.player.poison == 1) {
                    isFence = false;
                    //解毒
                    sendBleMsgDelay(BleStateBean.setPoison(0, 0));
                }
            } else {
                // isFence is reset only when a cure is sent, so the chat line repeats only after a
                // cure.
                if (!isFence) {
                    setFightChatList(2, "你已在围栏外");
                }
                isFence = true;
                if (fightBean.player != null && fightBean.player.poison == 0) {
                    //中毒
                    sendBleMsgDelay(BleStateBean.setPoison(1, 0));
                }
            }
        }
        //判断迫击炮
        sendMortar(mortarList);
        //空袭
        List<LocationAcceptAirRaid> airRaidList = new ArrayList<>();
        if (locationAccept != null && locationAccept.airRaid != null) {
            for (int i = 0; i < locationAccept.airRaid.size(); i++) {
                double distance = MyUtil.getGaoDeRoundDistance(Double.parseDouble(locationAccept.airRaid.get(i).lat),
                        Double.parseDouble(locationAccept.airRaid.get(i).lng), aMapLocation.getLatitude(), aMapLocation.getLongitude());
                if (distance <= locationAccept.airRaid.get(i).radius) {
                    airRaidList.add(locationAccept.airRaid.get(i));
                }
            }
        }

        // Only one raid from those in range is acted on. Null means none, which also resets raid.
        LocationAcceptAirRaid bean = MyUtil.getFightAirRaidTimeOut(airRaidList);
        if (bean == null) {
            raid = null;
            if (activity != null) {
                activity.refreshAirRaid(false, 0L);
            }
        } else {
            // Players who are out or at 0 hp take no air raid damage, and raid is left unchanged
            // for them.
            if (fightBean.player == null || fightBean.player.out == 1 || fightBean.player.hp == 0) {
                //已死亡
            } else {
                sendAirRaid(bean);
            }
        }

        LocationAcceptAirDrop airDrop = null;
        // Picks one drop from the list. The panel opens only when the player is within that drop's
        // radius, but the drop's items are passed either way.
        if (locationAccept != null && locationAccept.airDrop != null) {//空投
            airDrop = MyUtil.getGaoDeFightAirDropRecent(locationAccept.airDrop, aMapLocation.getLatitude(), aMapLocation.getLongitude());
        }
        if (airDrop == null) {
            if (activity != null) {
                activity.refreshAirDrop(false, null);
            }
        } else {
            double distance = MyUtil.getGaoDeRoundDistance(Double.parseDouble(airDrop.lat),
                    Double.parseDouble(airDrop.lng), aMapLocation.getLatitude(), aMapLocation.getLongitude());
            if (distance <= airDrop.radius) {
                if (activity != null) {
                    activity.refreshAirDrop(true, airDrop.list);
                }
            } else {
                if (activity != null) {
                    activity.refreshAirDrop(false, airDrop.list);
                }
            }

        }

        if (activity != null) {
            activity.refreshMeLocate(myLat, myLng);
        }
        if (mortarActivity != null) {
            mortarActivity.refreshMeLocate(myLat, myLng);
        }
    }


    /**
     * The list must be non-null. It is scanned on every fix, whether or not the fight is running.
     */
    private void sendMortar(List<LocationAcceptMortar> mortarList) {
        List<LocationAcceptMortar> list = new ArrayList<>();
        for (int i = 0; i < mortarList.size(); i++) {
            LocationAcceptMortar data = mortarList.get(i);
            double distance = MyUtil.getRoundDistance(Double.parseDouble(data.lat),
                    Double.parseDouble(data.lng), myLat, myLng);
            long second = MyUtil.getTimeDistance(locationAccept.now, "yyyy-MM-dd HH:mm:ss",
                    data.bombTime, "yyyy-MM-dd HH:mm:ss");
            Log.d("faerwaewq", distance + "  " + second);
            // Shells within 1000 * 3 of their bomb time are listed for display. The warning voice
            // plays once per shell, and only when the player is inside its radius.
            if (second <= 1000 * 3) {
                data.isBombThree = true;
                list.add(data);
                if (distance < data.radius) {
                    //半径范围内
                    if (!data.isNotice) {
                        playLocalVoice("迫击炮预警", R.raw.v2_mortar_come, false);
                        data.isNotice = true;
                    }
                }
            }
            // isBomb is set even when the player is outside the radius, so each shell is judged
            // exactly once, at the first fix on or after its bomb time.
            if (!data.isBomb && second <= 0) {
                data.isBomb = true;
                if (distance < data.radius) {
                    //半径范围内
                    int hurtMaxHp;
                    if (distance > data.radius / 2) {
                        //如果大于半径的一半，那么做衰减
                        double distanceDouble = 2 - MyUtil.div(distance * 2, data.radius, 2, BigDecimal.ROUND_HALF_UP);
                        hurtMaxHp = (int) (distanceDouble * data.damage);

                    } else {
                        //没有衰减
                        hurtMaxHp = data.damage;
                    }
                    int hp = fightBean.player.hp - hurtMaxHp;
                    // Hp never goes below zero.
                    if (hp < 0) {
                        hp = 0;
                    }

                    // Version 3 devices take only the new hp. Other devices need the full hp,
                    // hpCount and damage payload.
                    if (Arrays.equals(bleService.getBleVersion(), BleStateBean.DEVICE_VERSION3)) {
                        sendBleMsgDelay(BleStateBean.setHurtHp(hp));
                    } else {
                        sendBleMsgDelay(BleStateBean.getHp(hp, fightBean.player.hpCount, fightBean.player.gunDamage, fightBean.player.hitDamage));
                    }


                    // Reports the new hp to the server with the player's current poison, death and
                    // equipment state.
                    HpData hpData = new HpData();
                    hpData.cmd = "HP";
                    hpData.type = HpData.HP_MORTAR;
                    hpData.fight = fight;
                    hpData.user = userId;
                    hpData.team = fightBean.player.team;
                    hpData.poison = fightBean.player.poison;
                    hpData.dieCount = fightBean.player.dieCount;
                    hpData.hp = hp;
                    hpData.hpCount = fightBean.player.hpCount;
                    hpData.armorDurability = fightBean.player.armorDurability;
                    hpData.helmetDurability = fightBean.player.helmetDurability;
                    hpData.equipsCount = fightBean.player.equipsCount;
                    socketService.sendSocketMsg(hpData, new MessageQueen.OnSendMsgCallback() {
                        @Override
                        public void sendMsgSuccess(String data) {

                        }

                        @Override
                        public void sendMsgFailure(String data) {
                            if (activity != null) {
                                activity.sendMsgFailure(data);
                            }
                        }

                        @Override
                        public void sendMsgInvalid(String data) {
                            if (activity != null) {
                                activity.sendMsgInvalid("对局已结束");
                            }
                        }
                    });
                    playLocalVoice("迫击炮爆炸", R.raw.v2_mortar_bomb, true);
                    String name = "";
                    // The name stays empty if the shooter is not in allList. If there are
                    // duplicates, the last match wins.
                    for (int n = 0; n < allList.size(); n++) {
                        if (allList.get(n).user == data.user) {
                            name = allList.get(n).userName;
                        }
                    }
                    setFightChatList(2, "你被“" + name + "”发射的迫击炮击中，生命值" + hp);
                    fightBean.player.hp = hp;
                    refreshListHpDc(userId, fightBean.player.hp, fightBean.player.dieCount, fightBean.player.team);
                    if (activity != null) {
                        activity.refreshMyHp(fightBean.player.hp);
                    }
                    if (activity != null) {
                        activity.refreshMortarBomb();
                    }
                }
            }
        }
        if (activity != null) {
            activity.refreshEnemyMortar(list);
        }
    }


    private void sendAirRaid(LocationAcceptAirRaid airRaid) {
        long second = MyUtil.getTimeDistance(locationAccept.now, "yyyy-MM-dd HH:mm:ss",
                airRaid.bombTime, "yyyy-MM-dd HH:mm:ss");
        Log.d("sendAirRaid", "bombTime:" + airRaid.bombTime + "    now:" + locationAccept.now + "   second:" + second);
        // lastAirRaidTime makes each bombTime deal damage once; later fixes inside the same raid
        // only refresh the countdown.
        if (!TextUtils.equals(lastAirRaidTime, airRaid.bombTime)) {
            if (second <= 0) {
                int hp = fightBean.player.hp - airRaid.damage;
                if (hp < 0) {
                    hp = 0;
                }
                if (Arrays.equals(bleService.getBleVersion(), BleStateBean.DEVICE_VERSION3)) {
                    sendBleMsgDelay(BleStateBean.setHurtHp(hp));
                } else {
                    sendBleMsgDelay(BleStateBean.getHp(hp, fightBean.player.hpCount, fightBean.player.gunDamage, fightBean.player.hitDamage));
                }
                playLocalVoice("你被轰炸", R.raw.v2_air_raid_boom, true);
                setFightChatList(2, "你被轰炸，生命值" + hp);
                fightBean.player.hp = hp;
                refreshListHpDc(userId, fightBean.player.hp, fightBean.player.dieCount, fightBean.player.team);
                if (activity != null) {
                    activity.refreshMyHp(fightBean.player.hp);
                }

                lastAirRaidTime = airRaid.bombTime;

                HpData hpData = new HpData();
                hpData.cmd = "HP";
                hpData.type = HpData.HP_AIR_RAID;
                hpData.fight = fight;
                hpData.user = userId;
                hpData.team = fightBean.player.team;
                hpData.poison = fightBean.player.poison;
                hpData.dieCount = fightBean.player.dieCount;
                hpData.hp = hp;
                hpData.hpCount = fightBean.player.hpCount;
                hpData.armorDurability = fightBean.player.armorDurability;
                hpData.helmetDurability = fightBean.player.helmetDurability;
                hpData.equipsCount = fightBean.player.equipsCount;
                socketService.sendSocketMsg(hpData, new MessageQueen.OnSendMsgCallback() {
                    @Override
                    public void sendMsgSuccess(String data) {

                    }

                    @Override
                    public void sendMsgFailure(String data) {
                        if (activity != null) {
                            activity.sendMsgFailure(data);
                        }
                    }

                    @Override
                    public void sendMsgInvalid(String data) {
                        if (activity != null) {
                            activity.sendMsgInvalid("对局已结束");
                        }
                    }
                });
            }
            // After detonation the countdown shown is clamped to 0. The else branch below shows
            // the raw value for a raid that has already hit.
            if (second >= 0) {
                if (activity != null) {
                    activity.refreshAirRaid(true, second);
                }
            } else {
                if (activity != null) {
                    activity.refreshAirRaid(true, 0L);
                }
            }

        } else {
            if (activity != null) {
                activity.refreshAirRaid(true, second);
            }
        }

        // raid is cleared whenever no raid is in range, so the entry voice and chat line play once
        // per entry into a zone.
        if (raid == null) {
            playLocalVoice("进入轰炸区", R.raw.v2_air_raid, false);
            setFightChatList(2, "你已进入轰炸区");
        }
        raid = airRaid;
    }


    /**
     * The payload is built once. The timestamp and signature are refreshed on every send, and the
     * signature is derived from userId, the same timestamp and token.
     */
    public void setWebSocketHeartData() {
        if (webSocketHeartData == null) {
            webSocketHeartData = new WebSocketHeartData();
            webSocketHeartData.fight = fight;
            webSocketHeartData.user = userId;
            webSocketHeartData.type = 1;
        }
        long join = System.currentTimeMillis();
        webSocketHeartData.timeStamp = "" + join;
        String sign = RetrofitHttpTask.getSignature(userId, join, token);
        webSocketHeartData.signature = sign;
    }

    /**
     * The timer's ticks are ignored. onFinish sends a heartbeat, and that send restarts the timer,
     * giving a heartbeat every 8 seconds.
     */
    private void startWebSocketHeartTimer() {
        if (webHeartTimer == null) {
            webHeartTimer = new CountDownTimer(1000 * 8, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    Log.d("UFightingV2Presenter", "onFinish");
                    sendWebHeart();
                }
            };
        }
        // Cancelling before start keeps a single countdown running if this is called while one is
        // pending.
        cancelWebSocketHeartTimer();
        webHeartTimer.start();
    }

    public void cancelWebSocketHeartTimer() {
        if (webHeartTimer != null) {
            webHeartTimer.cancel();
        }
    }

    public void sendWebHeart() {
        // Returning here does not restart the timer, so the heartbeat loop stops until
        // sendWebHeart is called again.
        if (fight == 0 || userId == 0) {
            return;
        }
        setWebSocketHeartData();
        sendWebSocketMsg(webSocketHeartData, new WebMessageQueen.OnSendWebMsgCallback() {

            @Override
            public void sendMsgSuccess(String data) {

            }

            @Override
            public void sendMsgFailure(String data) {

            }
        });

        // Restarted regardless of the send result; failures are not retried sooner.
        startWebSocketHeartTimer();
    }


    /**
     * Only fills the payload; sendLocate sends whatever it holds at the next timer tick.
     */
    public void setLocationDate(String team, double lat, double lng, int showList, boolean isShow) {
        if (locationData == null) {
            locationData = new LocationData();
        }
        locationData.fight = fight;
        locationData.user = userId;
        locationData.steps = nowBuSu;
        locationData.team = team;
        locationData.lat = lat;
        locationData.lng = lng;
        locationData.showList = showList;
        locationData.isShow = isShow;
    }

    /**
     * Works the same way as the heartbeat timer, with a 3 second period.
     */
    private void startLocateTimer() {
        if (locateTimer == null) {
            locateTimer = new CountDownTimer(1000 * 3, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    Log.d("UFightingV2Presenter", "onFinish");
                    sendLocate();
                }
            };
        }
        cancelLocateTimer();
        locateTimer.start();
    }

    public void cancelLocateTimer() {
        if (locateTimer != null) {
            locateTimer.cancel();
        }
    }

    public void sendLocate() {
        // Both early returns skip startLocateTimer, so location reports stop until sendLocate is
        // called again.
        if (!socketService.isSocketConnect()) {
            return;
        }
        if (fight == 0 || userId == 0) {
            return;
        }
        if (locationData == null) {
            locationData = new LocationData();
        }
        locationData.cmd = "Location";
        locationData.fight = fight;
        locationData.user = userId;

        // The reply to a Location message carries the other players' positions. Unparseable
        // replies are dropped silently.
        socketService.sendSocketMsg(locationData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String data) {
                Type type = new TypeToken<SocketBean<LocationAccept>>() {
                }.getType();
                SocketBean<LocationAccept> locationSocket;
                try {
                    locationSocket = new Gson().fromJson(data, type);
                } catch (JsonSyntaxException e) {
                    return;
                }
                if (fightBean == null || fightBean.player == null) {
                    return;
                }
                if (locationSocket.data != null) {
                    handleOtherLocation(locationSocket.data);
                }
            }

            @Override
            public void sendMsgFailure(String data) {

            }

            @Override
            public void sendMsgInvalid(String data) {

            }
        });
        // Restarted right after queuing the send, not on reply, so reports go out every 3 seconds
        // even if replies lag.
        startLocateTimer();
    }

}
