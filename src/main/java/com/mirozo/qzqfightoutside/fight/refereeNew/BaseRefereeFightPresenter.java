/*
 * Backs a referee's fight screen by holding the session values (fight id, user id, account, token,
 * fight bean, fence points, own position, map type, fight state and screen height) that other code
 * reads through getters. It builds marker icons for both the AMap (GaoDe) and Baidu map SDKs from
 * a numeric perform code and keeps each in a soft-referenced cache per SDK. It keeps a lazily
 * created working circle plus a separately copied submitted circle. Socket and WebSocket calls are
 * forwarded to the service objects, which exist only after createSocket or createWebSocket has
 * run, so those must be called before any forwarding method.
 */
package com.mirozo.qzqfightoutside.fight.refereeNew;

import android.content.Context;
import android.graphics.Bitmap;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.MainApplication;
import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.fight.bean.MyLatLng;
import com.mirozo.qzqfightoutside.fight.serviceNew.ISocketPresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.IWebSocketPresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.SocketService;
import com.mirozo.qzqfightoutside.fight.serviceNew.WebSocketService;
import com.mirozo.qzqfightoutside.fight.socketData.BaseFightData;
import com.mirozo.qzqfightoutside.fight.socketData.CircleData;
import com.mirozo.qzqfightoutside.fight.userV2New.ISetMortarFunActivity;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.webSocket.data.WebMessageQueen;
import com.mirozo.qzqfightoutside.webSocket.data.WebSocketBean;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends the Baidu location listener, but the callback below is empty, so this class by itself
 * never updates myLat or myLng from location fixes.
 */
public class BaseRefereeFightPresenter extends BDAbstractLocationListener {
    protected SocketService socketService;
    protected WebSocketService webSocketService;
    protected Context context;

    protected ISetMortarFunActivity mortarActivity;

    /**
     * Both listeners share one interface; setAirRaidActivity and setAirDropActivity assign them
     * independently, and either may stay null if never set.
     */
    protected ISetAirFunActivity airRaidActivity, airDropActivity;

    //避免重复创建图标
    private Map<Integer, SoftReference<com.amap.api.maps.model.BitmapDescriptor>> localGaoDeImageCache = new HashMap<>();
    /**
     * Each map is keyed by perform code, one per map SDK because their descriptor classes differ.
     * SoftReference lets the garbage collector drop a descriptor under memory pressure; the
     * getters treat a missing entry and a cleared reference alike and rebuild the icon.
     */
    private Map<Integer, SoftReference<com.baidu.mapapi.map.BitmapDescriptor>> localBaiduImageCache = new HashMap<>();

    /**
     * circleData is created on demand by getCircleData; submitCircleData stays null until
     * setSubmitCircleData copies values into it.
     */
    private CircleData circleData, submitCircleData;

    protected int fight;
    protected int userId;
    protected String account;
    protected String token;
    protected FightBean fightBean;
    protected List<MyLatLng> fenceList = new ArrayList<>();
    protected double myLng, myLat;
    /**
     * Starts at 1; nothing in this class changes it.
     */
    protected int mapType = 1;
    protected int fightStateValue;

    /**
     * Drives icon scaling through MyUtil.getFightMapIconSize. It is 0 until setScreenHeight runs,
     * and an icon built before then keeps whatever size that produced until its cache entry is
     * rebuilt, so set it before the first icon request.
     */
    protected int screenHeight;

    /**
     * Before storing the context, asks MainApplication to destroy its user fight, user fight
     * target and referee fight target presenters.
     */
    public BaseRefereeFightPresenter(Context context) {
        this.context = context;

        MainApplication.destroyUserFightPresenter();
        MainApplication.destroyUserFightTargetPresenter();
        MainApplication.destroyRefereeFightTargetPresenter();
    }

    public void setMortarActivity(ISetMortarFunActivity mortarActivity) {
        this.mortarActivity = mortarActivity;
    }

    public void setAirRaidActivity(ISetAirFunActivity airRaidActivity) {
        this.airRaidActivity = airRaidActivity;
    }

    public void setAirDropActivity(ISetAirFunActivity airDropActivity) {
        this.airDropActivity = airDropActivity;
    }

    /**
     * Returns a cached or newly built AMap marker icon for perform codes 1, 2, 3, 4, 6, 7, 8 and
     * 9. It returns null when the context is null, when the resource fails to load, or for any
     * other code. On a cache miss each case loads the resource, resizes it, wraps it with the AMap
     * factory and stores a soft reference under the same code.
     */
    public com.amap.api.maps.model.BitmapDescriptor getGaoDeBitmapDescriptor(int perform) {
        if (context == null) {
            return null;
        }
        switch (perform) {
            case 4:
                //观察者视角，属于蓝方的头像
                if (localGaoDeImageCache.get(perform) == null || localGaoDeImageCache.get(perform).get() == null) {
                    Bitmap bmp = MyUtil.getBitmap(context, R.mipmap.ic_avator_die_blue);
                    if (bmp == null) {
                        return null;
                    }
                    // Width and height come from the same base value 65, so the avatar icons stay
                    // square at whatever size screenHeight yields.
                    bmp = MyUtil.changeBitmapSize(bmp, MyUtil.getFightMapIconSize(screenHeight, 65), MyUtil.getFightMapIconSize(screenHeight, 65));
                    com.amap.api.maps.model.BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bmp);
                    SoftReference<com.amap.api.maps.model.BitmapDescriptor> head = new SoftReference<>(bitmapDescriptor);
                    localGaoDeImageCache.put(perform, head);
                }
                return localGaoDeImageCache.get(perform).get();
            case 3:
                //观察者视角，属于红方的头像
                if (localGaoDeImageCache.get(perform) == null || localGaoDeImageCache.get(perform).get() == null) {
                    Bitmap bmp = MyUtil.getBitmap(context, R.mipmap.ic_avator_die_red);
                    if (bmp == null) {
                        return null;
                    }
                    bmp = MyUtil.changeBitmapSize(bmp, MyUtil.getFightMapIconSize(screenHeight, 65), MyUtil.getFightMapIconSize(screenHeight, 65));
                    com.amap.api.maps.model.BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bmp);
                    SoftReference<com.amap.api.maps.model.BitmapDescriptor> head = new SoftReference<>(bitmapDescriptor);
                    localGaoDeImageCache.put(perform, head);
                }
                return localGaoDeImageCache.get(perform).get();
            case 2:
                if (localGaoDeImageCache.get(perform) == null || localGaoDeImageCache.get(perform).get() == null) {
                    Bitmap bmp = MyUtil.getBitmap(context, R.mipmap.ic_avator_die_me);
                    if (bmp == null) {
                        return null;
                    }
                    bmp = MyUtil.changeBitmapSize(bmp, MyUtil.getFightMapIconSize(screenHeight, 65), MyUtil.getFightMapIconSize(screenHeight, 65));
                    com.amap.api.maps.model.BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bmp);
                    SoftReference<com.amap.api.maps.model.BitmapDescriptor> head = new SoftReference<>(bitmapDescriptor);
                    localGaoDeImageCache.put(perform, head);
                }
                return localGaoDeImageCache.get(perform).get();
            case 1:
                //属于未知状态，观察视角移动的icon
                if (localGaoDeImageCache.get(perform) == null || localGaoDeImageCache.get(perform).get() == null) {
                    Bitmap bmp = MyUtil.getBitmap(context, R.mipmap.ic_avator);
                    if (bmp == null) {
                        return null;
                    }
                    bmp = MyUtil.changeBitmapSize(bmp, MyUtil.getFightMapIconSize(screenHeight, 65), MyUtil.getFightMapIconSize(screenHeight, 65));
                    com.amap.api.maps.model.BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bmp);
                    SoftReference<com.amap.api.maps.model.BitmapDescriptor> head = new SoftReference<>(bitmapDescriptor);
                    localGaoDeImageCache.put(perform, head);
                }
                return localGaoDeImageCache.get(perform).get();
            case 6:
                if (localGaoDeImageCache.get(perform) == null || localGaoDeImageCache.get(perform).get() == null) {
                    Bitmap bmp = MyUtil.getBitmap(context, R.mipmap.horizontal_fight_me_locate);
                    if (bmp == null) {
                        return null;
                    }
                    // Unlike every other case, this uses a fixed 44 by 61 size that does not
                    // depend on screenHeight.
                    bmp = MyUtil.changeBitmapSize(bmp, 44, 61);
                    com.amap.api.maps.model.BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bmp);
                    SoftReference<com.amap.api.maps.model.BitmapDescriptor> head = new SoftReference<>(bitmapDescriptor);
                    localGaoDeImageCache.put(perform, head);
                }
                return localGaoDeImageCache.get(perform).get();
            case 7:
                if (localGaoDeImageCache.get(perform) == null || localGaoDeImageCache.get(perform).get() == null) {
                    Bitmap bmp = MyUtil.getBitmap(context, R.mipmap.horizontal_fight_drop);
                    if (bmp == null) {
                        return null;
                    }
                    // Bases 90 and 129 are scaled separately, so the drop icon keeps a
                    // taller-than-wide ratio; the raid icon below uses the same pair.
                    bmp = MyUtil.changeBitmapSize(bmp, MyUtil.getFightMapIconSize(screenHeight, 90), MyUtil.getFightMapIconSize(screenHeight, 129));
                    com.amap.api.maps.model.BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bmp);
                    SoftReference<com.amap.api.maps.model.BitmapDescriptor> head = new SoftReference<>(bitmapDescriptor);
                    localGaoDeImageCache.put(perform, head);
                }
                return localGaoDeImageCache.get(perform).get();
            case 8:
                if (localGaoDeImageCache.get(perform) == null || localGaoDeImageCache.get(perform).get() == null) {
                    Bitmap bmp = MyUtil.getBitmap(context, R.mipmap.horizontal_fight_raid);
                    if (bmp == null) {
                        return null;
                    }
                    bmp = MyUtil.changeBitmapSize(bmp, MyUtil.getFightMapIconSize(screenHeight, 90), MyUtil.getFightMapIconSize(screenHeight, 129));
                    com.amap.api.maps.model.BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bmp);
                    SoftReference<com.amap.api.maps.model.BitmapDescriptor> head = new SoftReference<>(bitmapDescriptor);
                    localGaoDeImageCache.put(perform, head);
                }
                return localGaoDeImageCache.get(perform).get();
            case 9:
                if (localGaoDeImageCache.get(perform) == null || localGaoDeImageCache.get(perform).get() == null) {
                    Bitmap bmp = MyUtil.getBitmap(context, R.mipmap.horizontal_fight_mortar);
                    if (bmp == null) {
                        return null;
                    }
                    // The mortar icon uses bases 131 by 139, making it larger than the drop and
                    // raid icons at any screen height.
                    bmp = MyUtil.changeBitmapSize(bmp, MyUtil.getFightMapIconSize(screenHeight, 131), MyUtil.getFightMapIconSize(screenHeight, 139));
                    com.amap.api.maps.model.BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bmp);
                    SoftReference<com.amap.api.maps.model.BitmapDescriptor> head = new SoftReference<>(bitmapDescriptor);
                    localGaoDeImageCache.put(perform, head);
                }
                return localGaoDeImageCache.get(perform).get();
        }
        // Reached for code 5 or any unlisted code; nothing is cached for these.
        return null;
    }

    /**
     * Mirrors getGaoDeBitmapDescriptor with the same codes, resources and sizes, but builds Baidu
     * descriptors and keeps them in the Baidu cache, so icons for the two SDKs never mix.
     */
    public com.baidu.mapapi.map.BitmapDescriptor getBaiduBitmapDescriptor(int perform) {
        if (context == null) {
            return null;
        }
        switch (perform) {
            case 4:
                //观察者视角，属于蓝方的头像
                if (localBaiduImageCache.get(perform) == null || localBaiduImageCache.get(perform).get() == null) {
                    Bitmap bmp = MyUtil.getBitmap(context, R.mipmap.ic_avator_die_blue);
                    if (bmp == null) {
                        return null;
                    }
                    bmp = MyUtil.changeBitmapSize(bmp, MyUtil.getFightMapIconSize(screenHeight, 65), MyUtil.getFightMapIconSize(screenHeight, 65));
                    com.baidu.mapapi.map.BitmapDescriptor bitmapDescriptor = com.baidu.mapapi.map.BitmapDescriptorFactory.fromBitmap(bmp);
                    SoftReference<com.baidu.mapapi.map.BitmapDescriptor> head = new SoftReference<>(bitmapDescriptor);
                    localBaiduImageCache.put(perform, head);
                }
                return localBaiduImageCache.get(perform).get();
            case 3:
                //观察者视角，属于红方的头像
                if (localBaiduImageCache.get(perform) == null || localBaiduImageCache.get(perform).get() == null) {
                    Bitmap bmp = MyUtil.getBitmap(context, R.mipmap.ic_avator_die_red);
                    if (bmp == null) {
                        return null;
                    }
                    bmp = MyUtil.changeBitmapSize(bmp, MyUtil.getFightMapIconSize(screenHeight, 65), MyUtil.getFightMapIconSize(screenHeight, 65));
                    com.baidu.mapapi.map.BitmapDescriptor bitmapDescriptor = com.baidu.mapapi.map.BitmapDescriptorFactory.fromBitmap(bmp);
                    SoftReference<com.baidu.mapapi.map.BitmapDescriptor> head = new SoftReference<>(bitmapDescriptor);
                    localBaiduImageCache.put(perform, head);
                }
                return localBaiduImageCache.get(perform).get();
            case 2:
                if (localBaiduImageCache.get(perform) == null || localBaiduImageCache.get(perform).get() == null) {
                    Bitmap bmp = MyUtil.getBitmap(context, R.mipmap.ic_avator_die_me);
                    if (bmp == null) {
                        return null;
                    }
                    bmp = MyUtil.changeBitmapSize(bmp, MyUtil.getFightMapIconSize(screenHeight, 65), MyUtil.getFightMapIconSize(screenHeight, 65));
                    com.baidu.mapapi.map.BitmapDescriptor bitmapDescriptor = com.baidu.mapapi.map.BitmapDescriptorFactory.fromBitmap(bmp);
                    SoftReference<com.baidu.mapapi.map.BitmapDescriptor> head = new SoftReference<>(bitmapDescriptor);
                    localBaiduImageCache.put(perform, head);
                }
                return localBaiduImageCache.get(perform).get();
            case 1:
                //属于未知状态，观察视角移动的icon
                if (localBaiduImageCache.get(perform) == null || localBaiduImageCache.get(perform).get() == null) {
                    Bitmap bmp = MyUtil.getBitmap(context, R.mipmap.ic_avator);
                    if (bmp == null) {
                        return null;
                    }
                    bmp = MyUtil.changeBitmapSize(bmp, MyUtil.getFightMapIconSize(screenHeight, 65), MyUtil.getFightMapIconSize(screenHeight, 65));
                    com.baidu.mapapi.map.BitmapDescriptor bitmapDescriptor = com.baidu.mapapi.map.BitmapDescriptorFactory.fromBitmap(bmp);
                    SoftReference<com.baidu.mapapi.map.BitmapDescriptor> head = new SoftReference<>(bitmapDescriptor);
                    localBaiduImageCache.put(perform, head);
                }
                return localBaiduImageCache.get(perform).get();
            case 6:
                if (localBaiduImageCache.get(perform) == null || localBaiduImageCache.get(perform).get() == null) {
                    Bitmap bmp = MyUtil.getBitmap(context, R.mipmap.horizontal_fight_me_locate);
                    if (bmp == null) {
                        return null;
                    }
                    // Fixed 44 by 61 size, ignoring screenHeight, the same as the AMap case 6.
                    bmp = MyUtil.changeBitmapSize(bmp, 44, 61);
                    com.baidu.mapapi.map.BitmapDescriptor bitmapDescriptor = com.baidu.mapapi.map.BitmapDescriptorFactory.fromBitmap(bmp);
                    SoftReference<com.baidu.mapapi.map.BitmapDescriptor> head = new SoftReference<>(bitmapDescriptor);
                    localBaiduImageCache.put(perform, head);
                }
                return localBaiduImageCache.get(perform).get();
            case 7:
                if (localBaiduImageCache.get(perform) == null || localBaiduImageCache.get(perform).get() == null) {
                    Bitmap bmp = MyUtil.getBitmap(context, R.mipmap.horizontal_fight_drop);
                    if (bmp == null) {
                        return null;
                    }
                    bmp = MyUtil.changeBitmapSize(bmp, MyUtil.getFightMapIconSize(screenHeight, 90), MyUtil.getFightMapIconSize(screenHeight, 129));
                    com.baidu.mapapi.map.BitmapDescriptor bitmapDescriptor = com.baidu.mapapi.map.BitmapDescriptorFactory.fromBitmap(bmp);
                    SoftReference<com.baidu.mapapi.map.BitmapDescriptor> head = new SoftReference<>(bitmapDescriptor);
                    localBaiduImageCache.put(perform, head);
                }
                return localBaiduImageCache.get(perform).get();
            case 8:
                if (localBaiduImageCache.get(perform) == null || localBaiduImageCache.get(perform).get() == null) {
                    Bitmap bmp = MyUtil.getBitmap(context, R.mipmap.horizontal_fight_raid);
                    if (bmp == null) {
                        return null;
                    }
                    bmp = MyUtil.changeBitmapSize(bmp, MyUtil.getFightMapIconSize(screenHeight, 90), MyUtil.getFightMapIconSize(screenHeight, 129));
                    com.baidu.mapapi.map.BitmapDescriptor bitmapDescriptor = com.baidu.mapapi.map.BitmapDescriptorFactory.fromBitmap(bmp);
                    SoftReference<com.baidu.mapapi.map.BitmapDescriptor> head = new SoftReference<>(bitmapDescriptor);
                    localBaiduImageCache.put(perform, head);
                }
                return localBaiduImageCache.get(perform).get();
            case 9:
                if (localBaiduImageCache.get(perform) == null || localBaiduImageCache.get(perform).get() == null) {
                    Bitmap bmp = MyUtil.getBitmap(context, R.mipmap.horizontal_fight_mortar);
                    if (bmp == null) {
                        return null;
                    }
                    bmp = MyUtil.changeBitmapSize(bmp, MyUtil.getFightMapIconSize(screenHeight, 131), MyUtil.getFightMapIconSize(screenHeight, 139));
                    com.baidu.mapapi.map.BitmapDescriptor bitmapDescriptor = com.baidu.mapapi.map.BitmapDescriptorFactory.fromBitmap(bmp);
                    SoftReference<com.baidu.mapapi.map.BitmapDescriptor> head = new SoftReference<>(bitmapDescriptor);
                    localBaiduImageCache.put(perform, head);
                }
                return localBaiduImageCache.get(perform).get();
        }
        // Code 5 and any unlisted code return null without caching.
        return null;
    }

    /**
     * Does nothing in this class.
     */
    public void destroyInstance() {

    }

    /**
     * Never returns null: the object is created on first use and reused after that, until
     * clearCircleData drops it and the next call makes a fresh one.
     */
    public CircleData getCircleData() {
        if (circleData == null) {
            circleData = new CircleData();
        }
        return circleData;
    }

    /**
     * Null before the first setSubmitCircleData and after clearCircleData.
     */
    public CircleData getSubmitCircleData() {
        return submitCircleData;
    }

    /**
     * Copies the seven field values into its own instance instead of keeping the argument, so
     * changes made later to the working circle from getCircleData do not alter the submitted
     * values. The existing instance is reused, so a caller already holding it sees the update. A
     * null argument throws NullPointerException.
     */
    public void setSubmitCircleData(CircleData circleData) {
        if (submitCircleData == null) {
            submitCircleData = new CircleData();
        }
        submitCircleData.user = circleData.user;
        submitCircleData.fight = circleData.fight;
        submitCircleData.lat = circleData.lat;
        submitCircleData.lng = circleData.lng;
        submitCircleData.radius = circleData.radius;
        submitCircleData.intervals = circleData.intervals;
        submitCircleData.distance = circleData.distance;
    }

    /**
     * Resets both the working and the submitted circle; the next getCircleData call returns a new
     * empty object.
     */
    public void clearCircleData() {
        circleData = null;
        submitCircleData = null;
    }

    public int getFight() {
        return fight;
    }

    public void setFight(int fight) {
        this.fight = fight;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    /**
     * Left empty, so location fixes delivered to this listener are ignored here.
     */
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {

    }

    public FightBean getFightBean() {
        return fightBean;
    }

    public List<MyLatLng> getFenceList() {
        return fenceList;
    }

    public double getMyLat() {
        return myLat;
    }

    public double getMyLng() {
        return myLng;
    }

    /**
     * Returns the int field widened to double, so a map type of 1 comes back as 1.0.
     */
    public double getMapType() {
        return mapType;
    }

    public int getFightStateValue() {
        return fightStateValue;
    }

    public void setFightStateValue(int fightStateValue) {
        this.fightStateValue = fightStateValue;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * Sets protocol version 2 on the service before connecting on RetrofitHttpTask.serverPort and
     * reports the service's result. socketService is null until createSocket runs, so calling this
     * first throws NullPointerException.
     */
    public boolean initSocket(boolean fullDataOrNot) {
        socketService.setVersion(2);
        boolean success = socketService.initSocket(fullDataOrNot, RetrofitHttpTask.serverPort);
        return success;
    }

    /**
     * Unlike initSocket, this does not call setVersion before connecting.
     */
    public void initSocketEnforce(boolean fullDataOrNot) {
        socketService.initSocketEnforce(fullDataOrNot, RetrofitHttpTask.serverPort);
    }

    /**
     * Like the other socket forwarders, this needs createSocket to have run first.
     */
    public boolean isSocketConnect() {
        return socketService.isSocketConnect();
    }

    public void closeSocket() {
        socketService.closeSocket();
    }

    /**
     * The callback is passed straight to the service, which decides when and how it is invoked.
     */
    public void sendSocketMsg(BaseFightData baseFightData, MessageQueen.OnSendMsgCallback onSendMsgCallback) {
        socketService.sendSocketMsg(baseFightData, onSendMsgCallback);
    }

    /**
     * webSocketService is assigned only in createWebSocket, so this and the other WebSocket
     * forwarders throw NullPointerException if called before it.
     */
    public void initWebSocket() {
        webSocketService.initWebSocket();
    }

    public void closeWebSocket() {
        webSocketService.closeWebSocket();
    }

    public void sendWebSocketMsg(WebSocketBean webSocketBean, WebMessageQueen.OnSendWebMsgCallback onSendWebMsgCallback) {
        webSocketService.sendWebSocketMsg(webSocketBean, onSendWebMsgCallback);
    }

    public boolean isWebSocketConnect() {
        return webSocketService.isWebSocketConnect();
    }

    public void reConnectWebSocket() {
        webSocketService.reConnectWebSocket();
    }

    /**
     * Obtains the service through SocketService.getInstance and registers the listener under key;
     * the parameter context is used here rather than the field. The same key must be passed to
     * destroyIUSocketPresenter to remove the listener.
     */
    public void createSocket(Context context, String key, ISocketPresenter iSocketPresenter) {
        socketService = SocketService.getInstance(context);
        socketService.addISocketPresenter(key, iSocketPresenter);
    }

    /**
     * Same pattern as createSocket for the WebSocket service; this class has no matching removal
     * method for the WebSocket listener.
     */
    public void createWebSocket(Context context, String key, IWebSocketPresenter iWebSocketPresenter) {
        webSocketService = WebSocketService.getInstance(context);
        webSocketService.addIWebSocketPresenter(key, iWebSocketPresenter);
    }

    /**
     * Removes the listener registered under key by createSocket; needs socketService to be set.
     */
    public void destroyIUSocketPresenter(String key) {
        socketService.removeISocketPresenter(key);
    }
}
