package com.mirozo.qzqfightoutside.fight.userV2New.type1;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.os.Vibrator;
import android.text.TextUtils;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;
import com.mirozo.qzqfightoutside.fight.blestate.BleStateBean;
import com.mirozo.qzqfightoutside.fight.serviceNew.BleService;
import com.mirozo.qzqfightoutside.fight.serviceNew.IBlePresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.ISocketPresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.IWebSocketPresenter;
import com.mirozo.qzqfightoutside.fight.socketData.DeleteData;
import com.mirozo.qzqfightoutside.fight.socketData.DisconnectBleData;
import com.mirozo.qzqfightoutside.fight.socketData.ExitData;
import com.mirozo.qzqfightoutside.fight.socketData.GetHpAccept;
import com.mirozo.qzqfightoutside.fight.socketData.GunLockData;
import com.mirozo.qzqfightoutside.fight.socketData.HpUpAccept;
import com.mirozo.qzqfightoutside.fight.socketData.LifeData;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAccept;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptArray;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptMortar;
import com.mirozo.qzqfightoutside.fight.socketData.MvpData;
import com.mirozo.qzqfightoutside.fight.socketData.OutData;
import com.mirozo.qzqfightoutside.fight.socketData.TeamData;
import com.mirozo.qzqfightoutside.fight.socketData.TryFightData;
import com.mirozo.qzqfightoutside.fight.socketData.VoltageData;
import com.mirozo.qzqfightoutside.fight.userV2New.BaseUserFightPresenter;
import com.mirozo.qzqfightoutside.fight.voice.VoiceImpl;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.socket.data.SocketBean;
import com.mirozo.qzqfightoutside.utils.ImageVideoUtils;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.widget.glideTransform.GlideCircleTransformWithBorder;
import com.mirozo.qzqfightoutside.widget.widgetUtils.GlideLocateOneTarget;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UFightingV2Presenter extends BaseUserFightPresenter implements ISocketPresenter, IWebSocketPresenter, IBlePresenter, SensorEventListener, AMapLocationListener {

    private IUFightingV2Activity activity;
    private IUFightResultActivity resultActivity;
    //语音播放相关
    private VoiceImpl voiceImpl;
    private Vibrator vibrator;
    //socket 下发的位置信息
    private LocationAccept locationAccept;
    private List<FightMemberBean> redDataList, blueDataList;
    public List<LocationAcceptMortar> mortarList;

    /**
     * 根据socket获得地图位置信息
     */
    private void handleOtherLocation(LocationAccept infoBean) {
        this.locationAccept = infoBean;

        if (infoBean.array != null) {
            for (int i = 0; i < infoBean.array.size(); i++) {
                LocationAcceptArray bean = infoBean.array.get(i);
                if (TextUtils.equals(bean.team, "红队")) {
                    for (int j = 0; j < redDataList.size(); j++) {
                        FightMemberBean data = redDataList.get(j);
                        // Members are matched by numeric user id, and only the first match is
                        // updated. Entries for users not in the list, or with a team other than
                        // red or blue, are ignored.
                        if (data.user == bean.user) {
                            data.lat = bean.lat;
                            data.lng = bean.lng;
                            data.dieLat = bean.dieLat;
                            data.dieLng = bean.dieLng;
                            // Called on every update; it returns at once when the marker bitmap
                            // already exists.
                            getLocateBitmap(context, data);
                            break;
                        }
                    }
                } else if (TextUtils.equals(bean.team, "蓝队")) {
                    for (int j = 0; j < blueDataList.size(); j++) {
                        FightMemberBean data = blueDataList.get(j);
                        if (data.user == bean.user) {
                            data.lat = bean.lat;
                            data.lng = bean.lng;
                            data.dieLat = bean.dieLat;
                            data.dieLng = bean.dieLng;
                            getLocateBitmap(context, data);
                            break;
                        }
                    }
                }
            }
        }

        // The mortar list is replaced wholesale by the server's list on every update. An incoming
        // entry whose uuid matches an old entry gets copy called with that old entry. The inner
        // loop does not stop at the first match, so if uuids repeat, the last match is used.
        if (infoBean.mortar != null && fightBean != null && fightBean.player != null) {
            for (int i = 0; i < infoBean.mortar.size(); i++) {
                LocationAcceptMortar bean = infoBean.mortar.get(i);
                LocationAcceptMortar bean2 = null;
                for (int j = 0; j < mortarList.size(); j++) {
                    if (TextUtils.equals(bean.uuid, mortarList.get(j).uuid)) {
                        bean2 = mortarList.get(j);
                    }
                }
                if (bean2 != null) {
                    bean.copy(bean2);
                }
            }

            if (mortarList != null) {
                mortarList.clear();
            }
            mortarList.addAll(infoBean.mortar);

        }

        if (infoBean.circle != null) {
            fightBean.circleLat = infoBean.circle.lat;
            fightBean.circleLng = infoBean.circle.lng;
            fightBean.circleR = infoBean.circle.radius;

            fightBean.nextLat = infoBean.circle.nextLat;
            fightBean.nextLng = infoBean.circle.nextLng;
            fightBean.intervals = infoBean.circle.intervals;
            fightBean.distance = infoBean.circle.distance;
        }
        // The map is refreshed only after member positions, mortars and circle are all updated, so
        // one redraw shows the whole new state.
        if (activity != null) {
            activity.refreshMap();
        }

        if (mortarActivity != null) {
            mortarActivity.refreshMap(infoBean.circle, infoBean.airRaid, infoBean.airDrop);
        }
    }

    /**
     * 获取高德或百度地图某一个人的位置照片
     */
    private void getLocateBitmap(final Context context, FightMemberBean data) {
        // The avatar marker is cached in a separate field for each map type, so switching mapType
        // loads the avatar again. While the field for the current type is non-null, a location
        // update never reloads it.
        if (mapType == 1) {
            if (data.gaoDePhotoBitmap != null) {
                return;
            }
        } else {
            if (data.photoBitmap != null) {
                return;
            }
        }
        int color;
        if (TextUtils.equals(data.team, "红队")) {
            color = context.getResources().getColor(R.color.colorTeamRed);
        } else if (TextUtils.equals(data.team, "蓝队")) {
            color = context.getResources().getColor(R.color.colorTeamBlue);
        } else {
            // Any team that is neither red nor blue gets the red border colour.
            color = context.getResources().getColor(R.color.colorTeamRed);
        }

        // Crops the avatar into a circle with a border in the team colour; both sizes scale with
        // screen height. The disk cache is off for these images.
        RequestOptions overrideDefault = new RequestOptions()
                .transform(new GlideCircleTransformWithBorder(context,
                        MyUtil.getFightMapIconSize(screenHeight, 4), color, MyUtil.getFightMapIconSize(screenHeight, 65)))
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        RequestBuilder<Bitmap> bitmapBuilder;
        if (TextUtils.isEmpty(data.userPhoto)) {
            bitmapBuilder = Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(R.mipmap.ic_avator)
                    .apply(overrideDefault);
        } else {
            // Each image request is signed with the current time. The User, TimeStamp and
            // Signature headers are built from user id, that timestamp and the token.
            long time = System.currentTimeMillis();
            int user = getUserId();
            String token = getToken();
            GlideUrl glideUrl = new GlideUrl(ImageVideoUtils.getMediaPath(data.userPhoto), new LazyHeaders.Builder()
                    .addHeader("User", "" + user)
                    .addHeader("TimeStamp", "" + time)
                    .addHeader("Signature", RetrofitHttpTask.getSignature(user, time, token).trim())
                    .build());
            bitmapBuilder = Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(glideUrl)
                    .apply(overrideDefault);
        }

        // The target keeps the member that started the request and hands it back here, so the
        // bitmap lands on that member even if the lists have changed meanwhile.
        bitmapBuilder.into(new GlideLocateOneTarget(data) {
            @Override
            public void onResourceReady(FightMemberBean data, Bitmap resource, Transition<? super Bitmap> transition) {
                if (mapType == 1) {
                    data.gaoDePhotoBitmap = BitmapDescriptorFactory.fromBitmap(resource);
                } else {
                    data.photoBitmap = com.baidu.mapapi.map.BitmapDescriptorFactory.fromBitmap(resource);
                }
            }

            @Override
            public void onLoadFailed(Drawable drawable) {
                super.onLoadFailed(drawable);
            }
        });
    }

    /**
     * 初始化语音播放器
     */
    public void initVoicePlayer() {
        // The player is created lazily and reused. Its callbacks check activity each time they
        // fire, so a detached screen simply gets no events.
        if (voiceImpl == null) {
            voiceImpl = new VoiceImpl(context, new VoiceImpl.OnVoicePlayState() {
                @Override
                public void onPlay(String bt, String name) {
                    if (activity != null) {
                        activity.onVoicePlay(bt, name);
                    }
                }

                @Override
                public void onComplete() {
                    if (activity != null) {
                        activity.onVoiceComplete();
                    }
                }
            });
        }
    }

    /**
     * 震动
     */
    public void shock() {
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        // Android reads the pattern as off, on, off, on: 0 ms wait, 1000 ms on, 0 ms off, 1000 ms
        // on. That gives one unbroken 2000 ms buzz, and -1 means it does not repeat.
        long[] pattern = {0, 1000, 0, 1000};   // 停止 开启 停止 开启 单位毫秒
        vibrator.vibrate(pattern, -1);
    }

    /**
     * 设置语音播放
     */
    public void playLocalVoice(String name, int rawId, boolean needShock) {
        initVoicePlayer();
        if (needShock) {
            shock();
        }
        voiceImpl.addVoice(name, rawId);
    }


    /**
     * 设置在线语音播放
     */
    public void playOnlineVoice(String audioName, String voiceUrl) {
        initVoicePlayer();
        long time = System.currentTimeMillis();
        // Headers are signed with a fresh timestamp on every call, the same scheme as the avatar
        // image requests.
        Map<String, String> map = new HashMap<>();
        map.put("User", "" + userId);
        map.put("TimeStamp", "" + time);
        map.put("Signature", RetrofitHttpTask.getSignature(userId, time, token).trim());
        voiceImpl.addVoice(audioName, voiceUrl, map);
    }

    /**
     * 释放语音播放器
     */
    public void releaseVoicePlayer() {
        if (voiceImpl != null) {
            voiceImpl.onDestroy();
            // Clearing the field lets the next play call build a fresh player.
            voiceImpl = null;
        }
    }


    //--------------------接口实现--------------------

    @Override
    public void connectSuccess() {
        if (activity != null) {
            activity.connectSuccess();
        }
        // When fightStateValue is 3, a connect does not send the location or refresh data. The
        // same rule applies on reconnect.
        if (fightStateValue != 3) {
            sendLocate();
            refreshData();
        }
    }

    @Override
    public void connectFail() {
        if (activity != null) {
            activity.connectFailure();
        }
    }

    @Override
    public void disConnect() {
        if (activity != null) {
            activity.socketDisconnect();
        }
    }

    @Override
    public void reConnectSuccess() {
        if (activity != null) {
            activity.reConnectSuccess();
        }
        if (fightStateValue != 3) {
            sendLocate();
            refreshData();
        }
    }

    @Override
    public void reConnectFail() {
        if (activity != null) {
            activity.reConnectFail();
        }
    }


    @Override
    public void receiveMsg(String type, String content) {
        // Message types are matched exactly, and unknown types are ignored. Some payloads come
        // wrapped in SocketBean with the body in data; others are parsed flat.
        if (TextUtils.equals(type, "Ready")) {
            Type type2 = new TypeToken<SocketBean<FightMemberBean>>() {
            }.getType();
            SocketBean<FightMemberBean> fightMemberSocketBean = new Gson().fromJson(content, type2);
            FightMemberBean bean = fightMemberSocketBean.data;
            receiveReady(bean);
        } else if (TextUtils.equals(type, "Team")) {
            TeamData bean = new Gson().fromJson(content, TeamData.class);
            receiveTeam(bean);
        } else if (TextUtils.equals(type, "TryMode")) {
            TryFightData bean = new Gson().fromJson(content, TryFightData.class);
            if (bean.mode == 0) {
                endTryFight();
            } else {
                tryFight();
            }
        } else if (TextUtils.equals(type, "Start")) {
            // The step count is reset at both start and stop, so each fight counts steps from
            // zero.
            startFight();
            resetStepCount();
        } else if (TextUtils.equals(type, "Stop")) {
            endFight();
            resetStepCount();
        } else if (TextUtils.equals(type, "HP")) {
            Type type2 = new TypeToken<SocketBean<FightMemberBean>>() {
            }.getType();
            SocketBean<FightMemberBean> fightMemberSocketBean = new Gson().fromJson(content, type2);
            FightMemberBean bean = fightMemberSocketBean.data;
            receiveHp(bean.user, bean.hp, bean.dieCount, bean.team);
        } else if (TextUtils.equals(type, "Life")) {
            LifeData bean = new Gson().fromJson(content, LifeData.class);
            receiveLife(bean.targetUser, bean.life, bean.team);
        } else if (TextUtils.equals(type, "GunLock")) {
            GunLockData data = new Gson().fromJson(content, GunLockData.class);
            if (data.lock == 0) {
                unLockGun(data.targetUser, data.team);
            } else {
                lockGun(data.targetUser, data.team);
            }
        } else if (TextUtils.equals(type, "Out")) {
            OutData outData = new Gson().fromJson(content, OutData.class);
            forceOut(outData.targetUser, outData.team);
        } else if (TextUtils.equals(type, "Exit")) {
            ExitData exitData = new Gson().fromJson(content, ExitData.class);
            forceOut(exitData.user, exitData.team);
        } else if (TextUtils.equals(type, "PasswordResponse")) {
            Type type2 = new TypeToken<SocketBean<GetHpAccept>>() {
            }.getType();
            SocketBean<GetHpAccept> infoBean = new Gson().fromJson(content, type2);
            GetHpAccept data = infoBean.data;
            receivePasswordResponse(data);
        } else if (TextUtils.equals(type, "Heal")) {
            Type type2 = new TypeToken<SocketBean<FightMemberBean>>() {
            }.getType();
            SocketBean<FightMemberBean> fightMemberSocketBean = new Gson().fromJson(content, type2);
            FightMemberBean bean = fightMemberSocketBean.data;
            receiveHeal(bean);
        } else if (TextUtils.equals(type, "DisconnectBle")) {
            DisconnectBleData infoBean = new Gson().fromJson(content, DisconnectBleData.class);
            // Only acted on when the message targets this user; the saved BLE address is
            // overwritten after disconnecting.
            if (context != null && userId == infoBean.targetUser) {
                BleService.getInstance(context).disConnectBle();
                BleService.getInstance(context).setBleAddressBySave("");
            }
        } else if (TextUtils.equals(type, "MVP")) {
            if (resultActivity != null) {
                MvpData infoBean = new Gson().fromJson(content, MvpData.class);
                resultActivity.receiveMvp(infoBean.targetUser, infoBean.team);
            }
        } else if (TextUtils.equals(type, "Close")) {
            // With no fight or result screen attached, the presenter instance is destroyed instead
            // of running the normal close handling.
            if (activity != null || resultActivity != null) {
                receiveClose();
            } else {
                destroyInstance();
            }
        } else if (TextUtils.equals(type, "Delete")) {
            DeleteData data = new Gson().fromJson(content, DeleteData.class);
            receiveDelete(data.targetUser, data.team);
        } else if (TextUtils.equals(type, "Voltage")) {
            VoltageData data = new Gson().fromJson(content, VoltageData.class);
            //目标为0或自己时处理
            if (data.targetUser == 0 || data.targetUser == userId) {
                receiveVoltage(data.fight, data.voltage);
            }
        } else if (TextUtils.equals(type, "Role")) {
            Type type2 = new TypeToken<SocketBean<FightMemberBean>>() {
            }.getType();
            SocketBean<FightMemberBean> fightMemberSocketBean = new Gson().fromJson(content, type2);
            FightMemberBean bean = fightMemberSocketBean.data;
            receiveRole(bean);
        } else if (TextUtils.equals(type, "Reborn")) { // 复活模式
            Type type2 = new TypeToken<SocketBean<FightMemberBean>>() {
            }.getType();
            SocketBean<FightMemberBean> fightMemberSocketBean = new Gson().fromJson(content, type2);
            FightMemberBean bean = fightMemberSocketBean.data;

            refreshListHp(bean.user, bean.life, bean.team);
        } else if (TextUtils.equals(type, "Circle")) {
            sendLocate();
        } else if (TextUtils.equals(type, "AirRaid")) {
            sendLocate();
        } else if (TextUtils.equals(type, "AirDrop")) {
            playLocalVoice("有新的空投出现", R.raw.v2_air_drop, false);
            sendLocate();
        } else if (TextUtils.equals(type, "Mortar")) {
            sendLocate();
        } else if (TextUtils.equals(type, "HpUp")) {
            Type type2 = new TypeToken<SocketBean<HpUpAccept>>() {
            }.getType();
            SocketBean<HpUpAccept> fightMemberSocketBean = new Gson().fromJson(content, type2);
            HpUpAccept bean = fightMemberSocketBean.data;
            receiveHpUp(bean);
        }
    }

    /**
     * 接收到就绪
     */
    private void receiveReady(FightMemberBean bean) {
        // The blue list is searched only when the user is not already red, so a user already in
        // either list is never added twice.
        boolean isRed = false, isBlue = false;
        if (redDataList.size() > 0) {
            isRed = chatMemberExist(bean.user, redDataList);
        }

        if (!isRed && blueDataList.size() > 0) {
            isBlue = chatMemberExist(bean.user, blueDataList);
        }

        if (!isRed && !isBlue) {
            //蓝牙名称设置阵营
            if (MyUtil.groupByBlueTooth(bean.bleName).equals("红队")) {
                redDataList.add(bean);
                if (activity != null) {
                    activity.refreshList("红队");
                    activity.refreshListCalculate("红队");
                }
            } else if (MyUtil.groupByBlueTooth(bean.bleName).equals("蓝队")) {
                blueDataList.add(bean);
                if (activity != null) {
                    activity.refreshList("蓝队");
                    activity.refreshListCalculate("蓝队");
                }
            }
        }
    }

    /**
     * 判断某人是否已经在就绪队列中
     */
    private boolean chatMemberExist(int userid, List<FightMemberBean> datas) {
        // An empty list returns false.
        boolean isExist = false;
        for (FightMemberBean bean : datas) {
            if (bean.user == userid) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * 切换阵营
     */
    public void receiveTeam(TeamData data) {
        // The player's own team is updated even if the user is in neither list.
        if (data.targetUser == userId) {
            fightBean.player.team = data.team;
            if (activity != null) {
                activity.receiveTeam(data.team);
            }
        }
        if (TextUtils.equals(data.team, "红队")) {
            // To join red, the member must currently be in the blue list; if already red, nothing
            // moves. Removing at i and then breaking keeps the index shift harmless.
            for (int i = 0; i < blueDataList.size(); i++) {
                FightMemberBean bean = blueDataList.get(i);
                if (bean.user == data.targetUser) {
                    bean.team = "红队";
                    blueDataList.remove(i);
                    redDataList.add(bean);
                    if (activity != null) {
                        activity.refreshList("红队");
                        activity.refreshList("蓝队");
                        activity.refreshListCalculate("红队");
                        activity.refreshListCalculate("蓝队");
                    }
                    break;
                }
            }
        } else if (TextUtils.equals(data.team, "蓝队")) {
            for (int i = 0; i < redDataList.size(); i++) {
                FightMemberBean bean = redDataList.get(i);
                if (bean.user == data.targetUser) {
                    bean.team = "蓝队";
                    redDataList.remove(i);
                    blueDataList.add(bean);
                    if (activity != null) {
                        activity.refreshList("红队");
                        activity.refreshList("蓝队");
                        activity.refreshListCalculate("红队");
                        activity.refreshListCalculate("蓝队");
                    }
                    break;
                }
            }
        }
    }

    /**
     * 测试战斗
     */
    public void tryFight() {
        // Test mode sets fightStateValue to 0, and ending the test sets it to 1. The BLE message
        // is sent with a delay.
        fightStateValue = 0;
        sendBleMsgDelay(BleStateBean.V2_TRY_FIGHT);
        setFightChatList(1, "测试开始");

        if (activity != null) {
            activity.tryFight();
        }
    }

    /**
     * 停止测试战斗
     */
    public void endTryFight() {
        fightStateValue = 1;
        sendBleMsgDelay(BleStateBean.V2_TRY_FIGHT_END);
        setFightChatList(1, "测试结束");

        if (activity != null) {
            activity.endTryFight();
        }
    }

    /**
     * 开始战斗
     */
    public void startFight() {
        // Data is refreshed before the start announcement, which vibrates as well.
        refreshData();
        playLocalVoice("战斗开始", R.raw.v2_fighting_start, true);
        setFightChatList(1, "战斗开始");

        if (activity != null) {
            activity.startFight();
        }
    }

    /**
     * 停止战斗
     */
    public void endFight() {
        handleStopFight();
        setFightChatList(1, "战斗结束");

        if (activity != null) {
            activity.endFight();
        }

        if (mortarActivity != null) {
            mortarActivity.endFight();
        }
    }


    /**
     * 根据 Socket 更新生命值列表显示
     */
    public void receiveLife(int targetUser, int life, String team) {
        // Only the player's own hp is overwritten with the life value, while the list row is
        // refreshed for any target.
        if (targetUser == userId) {
            fightBean.player.hp = life;
            if (activity != null) {
                activity.refreshMyHp(life);
            }
        }
        refreshListHp(targetUser, life, team);
    }


}
