package com.mirozo.qzqfightoutside.fight.userV2New.type1;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;
import com.mirozo.qzqfightoutside.fight.blestate.BleStateBean;
import com.mirozo.qzqfightoutside.fight.serviceNew.IBlePresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.ISocketPresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.IWebSocketPresenter;
import com.mirozo.qzqfightoutside.fight.socketData.GetMemberData;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAccept;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirDrop;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirRaid;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptCircle;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptMortar;
import com.mirozo.qzqfightoutside.fight.userV2New.BaseUserFightPresenter;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.socket.data.SocketBean;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.stepUtils.StepCount;
import com.mirozo.qzqfightoutside.utils.stepUtils.StepValuePassListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Presenter for the in-fight screen. It merges socket, BLE, sensor and location callbacks into
 * team lists, the fight countdown, step counts and the poison, air-raid and air-drop checks on
 * each location fix.
 */
public class UFightingV2Presenter extends BaseUserFightPresenter implements ISocketPresenter, IWebSocketPresenter, IBlePresenter, SensorEventListener, AMapLocationListener {
    /*
     *  Activity的presenter实例
     */
    private static UFightingV2Presenter presenter;
    //对局中的activity实例
    private IUFightingV2Activity activity;
    //成员更新定时器
    private CountDownTimer memberTimer;
    //对局进行中倒计时
    private Timer fightTimer;

    /*
     * 所有对局成员
     */
    private List<FightMemberBean> allList;
    //红队成员
    private List<FightMemberBean> redDataList;
    //蓝队成员
    private List<FightMemberBean> blueDataList;
    //迫击炮数据
    public List<LocationAcceptMortar> mortarList;
    //成员列表图片更新
    private List<FightMemberBean> bitmapList;

    //对局中的操作接收位置实体
    private LocationAccept locationAccept;

    /**
     * Remaining fight time shown by the countdown. The timer task takes 1000 off it per one-second
     * tick.
     */
    private long fightTime;
    private LocationClient mLocationClient;
    private AMapLocationClient gaoDeLocationClient;
    private AMapLocationClientOption gaoDeLocationOption;
    //当前所在的毒圈
    private LocationAcceptCircle poisonCircle;
    /**
     * True once a fix has been outside the fence, so the "outside fence" chat line appears once
     * per exit instead of on every fix.
     */
    private boolean isFence;
    private LocationAcceptAirRaid raid;

    /**
     * 刷新成员列表数据
     */
    public void refreshMember() {
        if (null == memberTimer) {
            // One shared 5 s watchdog, restarted on each refresh. If no callback cancels it in
            // time, onFinish stops the locate timer and forces the socket to re-initialise.
            memberTimer = new CountDownTimer(5 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    cancelLocateTimer();
                    initSocketEnforce(true);
                }
            };
        }
        memberTimer.start();
        GetMemberData getMemberData = new GetMemberData();
        getMemberData.cmd = "PlayerArray";
        getMemberData.fromTime = null;
        getMemberData.user = userId;
        getMemberData.fight = fight;
        socketService.sendSocketMsg(getMemberData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                if (null != fightBean) {
                    if (null != fightBean.player) {
                        // Snapshot this player's own team before the lists are cleared below.
                        // setBitmapList copies the loaded avatars from these old objects onto the
                        // freshly parsed members, so this must run before the clear.
                        if (bitmapList.size() > 0) {
                            bitmapList.clear();
                        }
                        if (TextUtils.equals(fightBean.player.team, "红队")) {
                            bitmapList.addAll(redDataList);
                        } else if (TextUtils.equals(fightBean.player.team, "蓝队")) {
                            bitmapList.addAll(blueDataList);
                        }
                    }
                }
                //清除所有成员列表
                if (redDataList.size() > 0) {
                    redDataList.clear();
                }
                if (blueDataList.size() > 0) {
                    blueDataList.clear();
                }
                // allList is replaced by the parsed list below rather than refilled, so it can
                // still be null on the first refresh.
                if (null != allList) {
                    if (allList.size() > 0) {
                        allList.clear();
                    }
                }
                Type type = new TypeToken<SocketBean<List<FightMemberBean>>>() {
                }.getType();
                SocketBean<List<FightMemberBean>> socketBean = new Gson().fromJson(msg, type);
                // An empty or null data list leaves red and blue cleared, so the UI keeps its old
                // lists until the next refresh with members.
                if (null != socketBean.data) {
                    if (socketBean.data.size() > 0) {
                        allList = socketBean.data;
                        //循环遍历分成员列表
                        for (int i = 0; i < allList.size(); i++) {
                            FightMemberBean memberData = allList.get(i);
                            if (memberData.team.equals("红队")) {
                                redDataList.add(allList.get(i));
                            } else if (memberData.team.equals("蓝队")) {
                                blueDataList.add(allList.get(i));
                            } else {
                                //循环遍历这里用户没有分队信息   根据蓝牙名字来分
                                if (MyUtil.groupByBlueTooth(memberData.bleName).equals("红队")) {
                                    redDataList.add(allList.get(i));
                                } else if (MyUtil.groupByBlueTooth(memberData.bleName).equals("蓝队")) {
                                    blueDataList.add(allList.get(i));
                                } else {
                                    redDataList.add(allList.get(i));
                                }
                            }
                        }
                        // Only the player's own team gets avatars restored, because only that team
                        // was snapshotted into bitmapList.
                        if (TextUtils.equals(fightBean.player.team, "红队")) {
                            setBitmapList(redDataList);
                        } else if (TextUtils.equals(fightBean.player.team, "蓝队")) {
                            setBitmapList(blueDataList);
                        }
                        if (null != activity) {
                            activity.refreshList("红队");
                            activity.refreshList("蓝队");
                            activity.refreshListCalculate("红队");
                            activity.refreshListCalculate("蓝队");
                        }
                    }
                }
                // Every outcome cancels the watchdog, so a forced socket re-init only happens when
                // no reply arrives at all.
                if (null != memberTimer) {
                    memberTimer.cancel();
                }
            }

            @Override
            public void sendMsgFailure(String msg) {
                if (null != activity) {
                    activity.sendMsgFailure(msg);
                }
                if (null != memberTimer) {
                    memberTimer.cancel();
                }
            }

            @Override
            public void sendMsgInvalid(String msg) {
                if (null != activity) {
                    activity.sendMsgInvalid("对局已结束");
                }
                if (null != memberTimer) {
                    memberTimer.cancel();
                }
            }
        });
    }

    //设置头像位图
    private void setBitmapList(List<FightMemberBean> list) {
        // For each new member, the first old entry with the same user supplies the avatar. mapType
        // 1 uses the AMap bitmap field and any other value uses the Baidu one.
        for (int i = 0; i < list.size(); i++) {
            for (int k = 0; k < bitmapList.size(); k++) {
                if (list.get(i).user == bitmapList.get(k).user) {
                    if (mapType == 1) {
                        list.get(i).gaoDePhotoBitmap = bitmapList.get(k).gaoDePhotoBitmap;
                    } else {
                        list.get(i).photoBitmap = bitmapList.get(k).photoBitmap;
                    }
                    break;
                }
            }
        }
    }

    public long getFightTime() {
        return fightTime;
    }

    private void startCountTime(String startTime, String endTime, int second) {
        // An empty start time counts from now, formatted the same way as the server times.
        if (TextUtils.isEmpty(startTime)) {
            startTime = MyUtil.getDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        }
        long distanceSecond = MyUtil.getDistanceSecond(startTime, endTime, second);
        fightTime = distanceSecond;
        if (distanceSecond > 0) {
            if (null != activity) {
                activity.refreshFightTime(MyUtil.getDistanceTime(distanceSecond));
            }
            // The timer is created only once. A later call with time left just overwrites
            // fightTime and the running task keeps counting from the new value.
            if (null == fightTimer) {
                fightTimer = new Timer();
                fightTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The last second is never subtracted. At 1000 or less the display stays
                        // at 00:00:00 while the task keeps firing; for example 3000 shows 2000,
                        // then 1000, then 00:00:00.
                        if (fightTime > 1000) {
                            fightTime = fightTime - 1000;
                            if (null != activity) {
                                activity.refreshFightTime(MyUtil.getDistanceTime(fightTime));
                            }
                        } else {
                            if (null != activity) {
                                activity.refreshFightTime("00:00:00");
                            }
                        }
                    }
                }, 1000, 1000);
            }
        } else if (distanceSecond == 0) {
            if (null != activity) {
                activity.refreshFightTime("00:00:00");
            }
            if (null != fightTimer) {
                fightTimer.cancel();
            }
        }
    }

    public void cancelFightTimer() {
        if (null != fightTimer) {
            fightTimer.cancel();
            fightTimer = null;
        }
    }

    /**
     * 传感器
     */
    private SensorManager mSensorManager;

    private void initSensorManager() {
        // The null guard keeps registration to a single time per manager. destroySensorManager
        // clears it so a later call registers again.
        if (mSensorManager == null) {
            //使用传感
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor mOrientationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            mSensorManager.registerListener(this, mOrientationSensor, SensorManager.SENSOR_DELAY_GAME);
            // Hardware step sensors are only tried from KitKat on. Older devices count steps from
            // the accelerometer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                addCountStepListener();
            } else {
                addBasePedometerListener();
            }
        }
    }

    private StepCount mStepCount;

    private void addCountStepListener() {
        Sensor mStepCountSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);      //步数传感器
        Sensor mStepDetectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);    //计步传感器
        // Prefers the cumulative step counter, then the per-step detector, and falls back to the
        // accelerometer pedometer when neither exists.
        if (mStepCountSensor != null) {
            mSensorManager.registerListener(this, mStepCountSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else if (mStepDetectorSensor != null) {
            mSensorManager.registerListener(this, mStepDetectorSensor, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            addBasePedometerListener();
        }
    }

    /**
     * 老版本的计步实现, 通过加速度传感器
     */
    private void addBasePedometerListener() {
        mStepCount = new StepCount();
        // Seeds the pedometer with the last known count so its running total continues from there.
        mStepCount.setSteps(lastStepCount);
        Sensor sensor = mSensorManager.getDefaultSensor(
                Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(mStepCount.getStepDetector(), sensor, SensorManager.SENSOR_DELAY_UI);
        mStepCount.initListener(new StepValuePassListener() {
            @Override
            public void stepChanged(int steps) {
                Log.d("stepCount", steps + "   0");
                // Steps only count while fightStateValue is 2. The first value after a reset only
                // sets the baseline, and later values add their difference; for example 120 then
                // 125 adds 5.
                if (fightStateValue != 2) {
                    return;
                }
                if (!hasRecord) {
                    hasRecord = true;
                    lastStepCount = steps;
                } else {
                    addStepCount = steps - lastStepCount;
                    lastStepCount = steps;
                    nowBuSu += addStepCount;
                }
            }
        });
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // 获取触发event的传感器类型
        int sensorType = event.sensor.getType();
        switch (sensorType) {
            case Sensor.TYPE_ORIENTATION:
                // 270 is subtracted so the heading matches the rotated screen. values[2] is passed
                // on only to the mortar screen.
                float x = event.values[0] - 270;//手机旋转后方向也发生改变
                float y = event.values[2];
                if (null != activity) {
                    activity.onDirectionChanged(x);
                }
                if (null != mortarActivity) {
                    mortarActivity.onDirectionChanged(x, y);
                }
                break;
            case Sensor.TYPE_STEP_COUNTER:
                if (fightStateValue != 2) {
                    return;
                }
                // The step counter reports a running total, so only the change since the last
                // reading is added to nowBuSu.
                int stepCount = (int) event.values[0];

                if (!hasRecord) {
                    hasRecord = true;
                    lastStepCount = stepCount;
                } else {
                    addStepCount = stepCount - lastStepCount;
                    lastStepCount = stepCount;
                    nowBuSu += addStepCount;
                }
                break;
            case Sensor.TYPE_STEP_DETECTOR:
                if (fightStateValue != 2) {
                    return;
                }
                // Each detector event with value 1.0 is one step.
                if (event.values[0] == 1.0) {
                    nowBuSu += 1;
                }
                break;
            default:
                break;
        }
    }

    private boolean hasRecord;
    private int lastStepCount, addStepCount, nowBuSu;

    /**
     * 重置步数
     */
    private void resetStepCount() {
        // Clearing hasRecord makes the next counter reading a new baseline instead of a jump since
        // the previous fight.
        hasRecord = false;
        nowBuSu = 0;
        lastStepCount = 0;
        addStepCount = 0;
    }

    private void destroySensorManager() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
        }
    }

    /**
     * 初始化百度定位
     */
    public void initLocation() {
        // Built once; stopLocate nulls the client so it can be rebuilt. Fixes arrive in
        // onReceiveLocation through the listener registered here.
        if (null == mLocationClient) {
            mLocationClient = new LocationClient(context);
            //注册监听函数
            mLocationClient.registerLocationListener(this);
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            //设置定位模式为高精度

            option.setCoorType("bd09ll");
            //设置返回经纬度坐标类型为百度经纬度坐标

            int span = 1000;
            // Requests a fix every 1000 ms, which matches the one-second step applied to
            // locationAccept.now on each fix.
            option.setScanSpan(span);
            //设置发起定位请求的间隔，单位ms

            option.setIsNeedAddress(true);
            //设置需要地址信息

            option.setOpenGps(true);
            //设置使用gps

            option.setLocationNotify(true);
            //设置当GPS有效时按照1S/1次频率输出GPS结果

            option.setIsNeedLocationDescribe(true);
            //设置需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到

            option.setIsNeedLocationPoiList(true);
            //设置需要POI结果，可以在BDLocation.getPoiList里得到

            option.setIgnoreKillProcess(false);
            //设置在stop的时候杀死定位服务进程

            option.SetIgnoreCacheException(false);
            //设置收集Crash信息

            option.setEnableSimulateGps(false);
            //设置过滤GPS仿真结果
            mLocationClient.setLocOption(option);
        }
    }

    public void initGaoDeLocation() {
        if (null == gaoDeLocationClient) {
            // Any exception during setup is swallowed. The client can then stay null, and
            // startLocate skips starting it.
            try {
                gaoDeLocationClient = new AMapLocationClient(context);
                gaoDeLocationOption = new AMapLocationClientOption();
                gaoDeLocationClient.setLocationListener(this);
                gaoDeLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                gaoDeLocationOption.setInterval(1000);
                gaoDeLocationClient.setLocationOption(gaoDeLocationOption);
            } catch (Exception e) {
            }
        }
    }

    public void startLocate() {
        // mapType 1 selects AMap and any other value selects Baidu. Only the matching client is
        // started.
        if (mapType == 1) {
            if (null != gaoDeLocationClient) {
                gaoDeLocationClient.startLocation();
            }
        } else {
            if (null != mLocationClient) {
                mLocationClient.start();
                mLocationClient.requestLocation();
            }
        }
    }

    /**
     * Both clients are stopped, unregistered and nulled so the init methods can create them again.
     */
    private void stopLocate() {
        if (null != mLocationClient) {
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient = null;
        }
        if (null != gaoDeLocationClient) {
            gaoDeLocationClient.stopLocation();
            gaoDeLocationClient.unRegisterLocationListener(this);
            gaoDeLocationClient.onDestroy();
            gaoDeLocationClient = null;
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        Log.d("onReceiveLocation", location.getLatitude() + "     " + location.getLongitude());
        myLat = location.getLatitude();
        myLng = location.getLongitude();
        // Advances the time held in locationAccept by one second per fix.
        locationAccept.now = MyUtil.getAddSecond(locationAccept.now, "yyyy-MM-dd HH:mm:ss", 1);
        if (null == fightBean) {
            return;
        }
        if (null == fightBean.player) {
            return;
        }
//        1.设置红蓝点在地图上的位置数据---所有成员
        setLocationDate(fightBean.player.team, location.getLatitude(), location.getLongitude(), 6, true);
        //        2.判断毒，收到毒圈数据  把自己的位置和毒圈数据进行比对
        if (fightStateValue == 2) {
            if (locationAccept != null) {
                if (locationAccept.circle != null) {
                    // Circle, air-raid and air-drop coordinates are strings. Each must parse as a
                    // decimal, otherwise parseDouble throws and the rest of this fix is skipped.
                    double distance = MyUtil.getRoundDistance(Double.parseDouble(locationAccept.circle.lat),
                            Double.parseDouble(locationAccept.circle.lng),
                            location.getLatitude(), location.getLongitude());
                    // Inside the safe circle, poison is cleared only if the player currently has
                    // it, so BLE gets a message only when the state changes.
                    if (distance <= locationAccept.circle.radius) {
                        //如果判断在圆圈里面  自己下毒
                        if (null != fightBean.player) {
                            if (fightBean.player.poison == 1) {
                                poisonCircle = null;
                                sendBleMsgDelay(BleStateBean.setPoison(0, 0));
                            }
                        }
                    } else {
                        // poisonCircle is null only when the player was last seen inside, so the
                        // warning appears once per exit.
                        if (null == poisonCircle) {
                            setFightChatList(2, "你已被毒气笼罩");
                        }
                        poisonCircle = locationAccept.circle;
                        //如果判断在圆圈外面  自己上毒
                        if (null != fightBean.player) {
                            if (fightBean.player.poison == 0) {
                                sendBleMsgDelay(BleStateBean.setPoison(1, 0));
                            }
                        }
                    }
                }
            }
        }
//        3.  判断是否在围栏外,收到围栏数据  把自己的位置和围栏数据进行比对
        if (fightStateValue == 2) {
            // At least three points are needed to form a polygon. With fewer points the fence
            // check is skipped.
            if (fenceList.size() > 2) {
                List<LatLng> points = new ArrayList<LatLng>();
                for (int i = 0; i < fenceList.size(); i++) {
                    points.add(new LatLng(fenceList.get(i).latitude, fenceList.get(i).longitude));
                }
                boolean isContain = SpatialRelationUtil.isPolygonContainsPoint(points, new LatLng(myLat, myLng));
                // The circle and fence checks read the same fightBean.player.poison, and nothing
                // in this method changes it. With poison at 1, being inside the fence sends the
                // clear even when the player is outside the circle.
                if (isContain) {
                    if (null != fightBean.player) {
                        if (fightBean.player.poison == 1) {
                            isFence = false;
                            sendBleMsgDelay(BleStateBean.setPoison(0, 0));
                        }
                    }
                } else {
                    if (!isFence) {
                        setFightChatList(2, "你已在围栏外");
                    }
                    isFence = true;
                    if (null != fightBean.player) {
                        if (fightBean.player.poison == 0) {
                            sendBleMsgDelay(BleStateBean.setPoison(1, 0));
                        }
                    }

                }

            }
        }
//        4.判断是否在迫击炮轰炸范围里，迫击炮数据统一处理
        sendMortar(mortarList);
//        5.判断空袭，收到空袭数据  把自己的位置和空袭数据进行比对

        List<LocationAcceptAirRaid> raidList = new ArrayList<>();
        // Collects every air raid whose radius covers the current position.
        // MyUtil.getFightAirRaidTimeOut then picks the raid to act on, or null.
        if (null != locationAccept) {
            if (null != locationAccept.airRaid) {
                for (int i = 0; i < locationAccept.airRaid.size(); i++) {
                    double distance1 = MyUtil.getRoundDistance(Double.parseDouble(locationAccept.airRaid.get(i).lat),
                            Double.parseDouble(locationAccept.airRaid.get(i).lng),
                            myLat, myLng);
                    if (distance1 <= locationAccept.airRaid.get(i).radius) {
                        raidList.add(locationAccept.airRaid.get(i));
                    }
                }
            }
        }
        LocationAcceptAirRaid raid1 = MyUtil.getFightAirRaidTimeOut(raidList);
        // Without a raid to act on, the stored raid and the screen indicator are cleared.
        if (null == raid1) {
            raid = null;
            if (activity != null) {
                activity.refreshAirRaid(false, 0);
            }
        } else if (null != fightBean && null != fightBean.player
                //已阵亡或者当前阵亡时不再处理空袭
                && fightBean.player.out != 1 && fightBean.player.hp != 0) {
            sendAirRaid(raid1);
        }
//            6.判断空投，收到空投数据  把自己的位置和最近的空投进行比对
        LocationAcceptAirDrop airDrop = null;
        if (locationAccept != null) {
            if (locationAccept.airDrop != null) {
                // Only the nearest air drop is checked.
                airDrop = MyUtil.getFightAirDropRecent(locationAccept.airDrop, myLat, myLng);
            }
        }
        if (airDrop == null) {
            if (activity != null) {
                activity.refreshAirDrop(false, null);
            }
        } else {
            double distanceLand = MyUtil.getRoundDistance(Double.parseDouble(airDrop.lat),
                    Double.parseDouble(airDrop.lng),
                    myLat, myLng);
            // The drop's list is passed in both cases, but the flag is true only within its
            // radius.
            if (distanceLand <= airDrop.radius) {
                if (activity != null) {
                    activity.refreshAirDrop(true, airDrop.list);
                }
            } else {
                if (activity != null) {
                    activity.refreshAirDrop(false, airDrop.list);
                }
            }
        }
//        7.刷新自己在地图上的位置
        if (null != activity) {
            // Both screens are updated last, after all the checks for this fix have run.
            activity.refreshMeLocate(myLat, myLng);
        }
        if (null != mortarActivity) {
            mortarActivity.refreshMeLocate(myLat, myLng);
        }
    }

}
