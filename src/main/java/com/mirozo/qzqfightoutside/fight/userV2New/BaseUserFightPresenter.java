/*
 * Gives the user-side fight screens one shared presenter for their connection services and map
 * marker icons. The socket, WebSocket and Bluetooth services are null until createSocket,
 * createWebSocket and createBle are called, so those must run before any method that forwards to
 * the matching service. The create methods register the caller's listener under a TAG, and the
 * destroy methods remove it by the same TAG. Marker icons for two map SDKs are built from drawable
 * resources, scaled from screenHeight and kept per icon type in soft-reference caches. Subclasses
 * fill in the empty hooks for location updates, mission counts and teardown.
 */
package com.mirozo.qzqfightoutside.fight.userV2New;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.MainApplication;
import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.fight.bean.MyLatLng;
import com.mirozo.qzqfightoutside.fight.serviceNew.BleService;
import com.mirozo.qzqfightoutside.fight.serviceNew.IBlePresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.ISocketPresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.IWebSocketPresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.SocketService;
import com.mirozo.qzqfightoutside.fight.serviceNew.WebSocketService;
import com.mirozo.qzqfightoutside.fight.socketData.BaseFightData;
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
 * Extends the Baidu location listener so a subclass can be registered for location callbacks. This
 * class only holds the shared session state.
 */
public class BaseUserFightPresenter extends BDAbstractLocationListener {
    /**
     * Stored by setMortarActivity for subclasses to use; nothing in this class reads it.
     */
    protected ISetMortarFunActivity mortarActivity;
    protected int fight;
    protected int userId;
    protected int organization;
    protected String account;
    protected String token;
    protected int chatRoomId;
    protected FightBean fightBean;
    protected double myLat;
    protected double myLng;
    /**
     * Set to 1 by the constructor; getMapType returns it widened to double.
     */
    protected int mapType;
    protected int fightStateValue;
    /**
     * Sets the scale for every screen-relative icon size. It has to be set before the first icon
     * request, because a descriptor is sized once and then served from the cache.
     */
    protected int screenHeight;
    protected int missionMsgCount;

    /**
     * Maps icon type to a soft reference to its descriptor, so the garbage collector can clear
     * entries when memory is short. A cleared entry is rebuilt the next time it is asked for.
     */
    private Map<Integer, SoftReference<BitmapDescriptor>> localGaoDeImageCache = new HashMap<>();
    /**
     * A separate cache is needed because the Baidu SDK uses its own BitmapDescriptor class, which
     * cannot share a map with the other SDK's type.
     */
    private Map<Integer, SoftReference<com.baidu.mapapi.map.BitmapDescriptor>> localBaiduImageCache = new HashMap<>();
    protected Context context;

    /**
     * These three services stay null until their create method runs, and every forwarding method
     * below dereferences them without a check.
     */
    protected SocketService socketService;
    protected WebSocketService webSocketService;
    protected BleService bleService;

    /**
     * Starts as an empty list. getFenceList hands out this same list object, so changes a caller
     * makes to it also change the presenter's fence.
     */
    protected List<MyLatLng> fenceList;

    /**
     * Starts the fence as an empty list and the map type at 1. It then calls MainApplication's
     * destroy methods for the referee fight presenter, the user fight target presenter and the
     * referee fight target presenter before this presenter is used.
     */
    public BaseUserFightPresenter(Context context) {
        this.fenceList = new ArrayList<>();
        this.mapType = 1;
        this.context = context;

        MainApplication.destroyRefereeFightPresenter();
        MainApplication.destroyUserFightTargetPresenter();
        MainApplication.destroyRefereeFightTargetPresenter();
    }

    public void setMortarActivity(ISetMortarFunActivity mortarActivity) {
        this.mortarActivity = mortarActivity;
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

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getOrganization() {
        return organization;
    }

    public void setOrganization(int organization) {
        this.organization = organization;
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

    public double getMapType() {
        return mapType;
    }

    public int getFightStateValue() {
        return fightStateValue;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * Stores the count first and then calls the hook, so an override of refreshMissionMsgCount
     * that reads getMissionMsgCount already sees the new value.
     */
    public void setMissionMsgCount(int missionMsgCount) {
        this.missionMsgCount = missionMsgCount;
        refreshMissionMsgCount(missionMsgCount);
    }

    /**
     * Empty here; subclasses override it to show the count.
     */
    protected void refreshMissionMsgCount(int count) {
    }

    public int getMissionMsgCount() {
        return missionMsgCount;
    }

    /**
     * Sets protocol version 2 on the service before connecting to RetrofitHttpTask.serverPort, and
     * returns the service's result. The version must be set first because initSocket is called
     * right after it.
     */
    public boolean initSocket(boolean isReconnect) {
        socketService.setVersion(2);
        return socketService.initSocket(isReconnect, RetrofitHttpTask.serverPort);
    }

    /**
     * Same port as initSocket, but this does not set the version and returns nothing.
     */
    public void initSocketEnforce(boolean isReconnect) {
        socketService.initSocketEnforce(isReconnect, RetrofitHttpTask.serverPort);
    }

    public boolean isSocketConnect() {
        return socketService.isSocketConnect();
    }

    public void closeSocket() {
        socketService.closeSocket();
    }

    /**
     * Forwards the message and callback unchanged; queuing and sending happen in SocketService.
     */
    public void sendSocketMsg(BaseFightData data, MessageQueen.OnSendMsgCallback onSendMsgCallback) {
        socketService.sendSocketMsg(data, onSendMsgCallback);
    }

    public void initWebSocket() {
        webSocketService.initWebSocket();
    }

    public void closeWebSocket() {
        webSocketService.closeWebSocket();
    }

    /**
     * Forwards to WebSocketService, which must have been set by createWebSocket.
     */
    public void sendWebSocketMsg(WebSocketBean data, WebMessageQueen.OnSendWebMsgCallback onSendMsgCallback) {
        webSocketService.sendWebSocketMsg(data, onSendMsgCallback);
    }

    public boolean isWebSocketConnect() {
        return webSocketService.isWebSocketConnect();
    }

    public void reConnectWebSocket() {
        webSocketService.reConnectWebSocket();
    }

    /**
     * The three sendBleMsg overloads differ only in payload type and all hand it straight to
     * BleService.sendMsg.
     */
    public void sendBleMsg(long msg) {
        bleService.sendMsg(msg);
    }

    public void sendBleMsg(byte[] msg) {
        bleService.sendMsg(msg);
    }

    public void sendBleMsg(String msg) {
        bleService.sendMsg(msg);
    }

    public void sendBleMsgDelay(byte[] msg) {
        bleService.sendMsgDelay(msg);
    }

    /**
     * Both voice-check accessors read and write the flag on BleService, not on this presenter, so
     * every holder of the same service sees the same value.
     */
    public boolean getVoiceCheck() {
        return bleService.getVoiceCheck();
    }

    public void setVoiceCheck(boolean voiceCheck) {
        bleService.setVoiceCheck(voiceCheck);
    }

    /**
     * Takes the service from BleService.getInstance and registers iPresenter under TAG. The same
     * TAG must be passed to destroyIUBlePresenter later to unregister it.
     */
    public void createBle(Context context, String TAG, IBlePresenter iPresenter) {
        this.bleService = BleService.getInstance(context);
        bleService.addIUBlePresenter(TAG, iPresenter);
    }

    /**
     * Same pattern as createBle, for the socket service; undo it with destroyIUSocketPresenter and
     * the same TAG.
     */
    public void createSocket(Context context, String TAG, ISocketPresenter iPresenter) {
        this.socketService = SocketService.getInstance(context);
        socketService.addISocketPresenter(TAG, iPresenter);
    }

    /**
     * Same pattern, for the WebSocket service.
     */
    public void createWebSocket(Context context, String TAG, IWebSocketPresenter iPresenter) {
        this.webSocketService = WebSocketService.getInstance(context);
        webSocketService.addIWebSocketPresenter(TAG, iPresenter);
    }

    /**
     * Empty teardown hook for subclasses.
     */
    public void destroyInstance() {

    }

    public void destroyIUBlePresenter(String TAG) {
        bleService.removeIUBlePresenter(TAG);
    }

    public void destroyIUSocketPresenter(String TAG) {
        socketService.removeISocketPresenter(TAG);
    }

    /**
     * Does nothing here; subclasses override it to handle location fixes.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {

    }

    public BluetoothDevice getBluetoothDevice() {
        return bleService.getBluetoothDevice();
    }

    /**
     * Returns the marker descriptor for icon types 1 to 4 and 6 to 9, building it from a mipmap
     * resource the first time and again whenever its soft reference has been cleared. It returns
     * null when context is null, when the bitmap cannot be loaded, or for any other type,
     * including 5.
     */
    public BitmapDescriptor getGaoDeBitmapDescriptor(int icon_type) {
        if (context == null)
            return null;
        switch (icon_type) {
            case 1:
                // Rebuilds when no entry exists for this type or when the garbage collector has
                // cleared the referent.
                if (localGaoDeImageCache.get(icon_type) == null || localGaoDeImageCache.get(icon_type).get() == null) {
                    Bitmap bitmap = MyUtil.getBitmap(context, R.mipmap.ic_avator);
                    // Nothing is cached on this failure path, so the next call tries to load the
                    // bitmap again.
                    if (bitmap == null)
                        return null;
                    // Both sides come from MyUtil.getFightMapIconSize(screenHeight, 65), so types
                    // 1 to 4 are square. Because the result is cached, a later change to
                    // screenHeight does not resize an icon already built.
                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(bitmap, MyUtil.getFightMapIconSize(screenHeight, 65), MyUtil.getFightMapIconSize(screenHeight, 65)));
                    SoftReference soft = new SoftReference(bitmapDescriptor);
                    localGaoDeImageCache.put(icon_type, soft);
                }
                // Reads the entry just stored, or the live one found by the check above.
                return localGaoDeImageCache.get(icon_type).get();
            case 2:
                if (localGaoDeImageCache.get(icon_type) == null || localGaoDeImageCache.get(icon_type).get() == null) {
                    Bitmap bitmap = MyUtil.getBitmap(context, R.mipmap.ic_avator_die_me);
                    if (bitmap == null)
                        return null;
                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(bitmap, MyUtil.getFightMapIconSize(screenHeight, 65), MyUtil.getFightMapIconSize(screenHeight, 65)));
                    SoftReference soft = new SoftReference(bitmapDescriptor);
                    localGaoDeImageCache.put(icon_type, soft);
                }
                return localGaoDeImageCache.get(icon_type).get();
            case 3:
                if (localGaoDeImageCache.get(icon_type) == null || localGaoDeImageCache.get(icon_type).get() == null) {
                    Bitmap bitmap = MyUtil.getBitmap(context, R.mipmap.ic_avator_die_red);
                    if (bitmap == null)
                        return null;
                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(bitmap, MyUtil.getFightMapIconSize(screenHeight, 65), MyUtil.getFightMapIconSize(screenHeight, 65)));
                    SoftReference soft = new SoftReference(bitmapDescriptor);
                    localGaoDeImageCache.put(icon_type, soft);
                }
                return localGaoDeImageCache.get(icon_type).get();
            case 4:
                if (localGaoDeImageCache.get(icon_type) == null || localGaoDeImageCache.get(icon_type).get() == null) {
                    Bitmap bitmap = MyUtil.getBitmap(context, R.mipmap.ic_avator_die_blue);
                    if (bitmap == null)
                        return null;
                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(bitmap, MyUtil.getFightMapIconSize(screenHeight, 65), MyUtil.getFightMapIconSize(screenHeight, 65)));
                    SoftReference soft = new SoftReference(bitmapDescriptor);
                    localGaoDeImageCache.put(icon_type, soft);
                }
                return localGaoDeImageCache.get(icon_type).get();
            // Unlike the other types, this icon is resized to a fixed 44 by 61 and does not depend
            // on screenHeight.
            case 6:
                if (localGaoDeImageCache.get(icon_type) == null || localGaoDeImageCache.get(icon_type).get() == null) {
                    Bitmap bitmap = MyUtil.getBitmap(context, R.mipmap.horizontal_fight_me_locate);
                    if (bitmap == null)
                        return null;
                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(bitmap,
                            44, 61));
                    SoftReference soft = new SoftReference(bitmapDescriptor);
                    localGaoDeImageCache.put(icon_type, soft);
                }
                return localGaoDeImageCache.get(icon_type).get();
            // Types 7 and 8 pass 90 for the width and 129 for the height to getFightMapIconSize,
            // so they come out non-square with the same proportions for both.
            case 7:
                if (localGaoDeImageCache.get(icon_type) == null || localGaoDeImageCache.get(icon_type).get() == null) {
                    Bitmap bitmap = MyUtil.getBitmap(context, R.mipmap.horizontal_fight_drop);
                    if (bitmap == null)
                        return null;
                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(bitmap, MyUtil.getFightMapIconSize(screenHeight, 90), MyUtil.getFightMapIconSize(screenHeight, 129)));
                    SoftReference soft = new SoftReference(bitmapDescriptor);
                    localGaoDeImageCache.put(icon_type, soft);
                }
                return localGaoDeImageCache.get(icon_type).get();
            case 8:
                if (localGaoDeImageCache.get(icon_type) == null || localGaoDeImageCache.get(icon_type).get() == null) {
                    Bitmap bitmap = MyUtil.getBitmap(context, R.mipmap.horizontal_fight_raid);
                    if (bitmap == null)
                        return null;
                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(bitmap, MyUtil.getFightMapIconSize(screenHeight, 90), MyUtil.getFightMapIconSize(screenHeight, 129)));
                    SoftReference soft = new SoftReference(bitmapDescriptor);
                    localGaoDeImageCache.put(icon_type, soft);
                }
                return localGaoDeImageCache.get(icon_type).get();
            // Passes 131 for the width and 139 for the height.
            case 9:
                if (localGaoDeImageCache.get(icon_type) == null || localGaoDeImageCache.get(icon_type).get() == null) {
                    Bitmap bitmap = MyUtil.getBitmap(context, R.mipmap.horizontal_fight_mortar);
                    if (bitmap == null)
                        return null;
                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(bitmap, MyUtil.getFightMapIconSize(screenHeight, 131), MyUtil.getFightMapIconSize(screenHeight, 139)));
                    SoftReference soft = new SoftReference(bitmapDescriptor);
                    localGaoDeImageCache.put(icon_type, soft);
                }
                return localGaoDeImageCache.get(icon_type).get();
        }
        // Any icon type without a case ends up here and returns null without touching the cache.
        return null;
    }

    /**
     * Mirrors getGaoDeBitmapDescriptor with the same resources, sizes and null rules, but builds
     * Baidu SDK descriptors and keeps them in localBaiduImageCache. A change to one method's sizes
     * has to be repeated in the other.
     */
    public com.baidu.mapapi.map.BitmapDescriptor getBaiduBitmapDescriptor(int icon_type) {
        if (context == null)
            return null;
        switch (icon_type) {
            case 1:
                // Same rule as the other SDK: rebuild if the entry is missing or its referent has
                // been cleared.
                if (localBaiduImageCache.get(icon_type) == null || localBaiduImageCache.get(icon_type).get() == null) {
                    Bitmap bitmap = MyUtil.getBitmap(context, R.mipmap.ic_avator);
                    if (bitmap == null)
                        return null;
                    com.baidu.mapapi.map.BitmapDescriptor bitmapDescriptor = com.baidu.mapapi.map.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(bitmap, MyUtil.getFightMapIconSize(screenHeight, 65), MyUtil.getFightMapIconSize(screenHeight, 65)));
                    SoftReference soft = new SoftReference(bitmapDescriptor);
                    localBaiduImageCache.put(icon_type, soft);
                }
                return localBaiduImageCache.get(icon_type).get();
            case 2:
                if (localBaiduImageCache.get(icon_type) == null || localBaiduImageCache.get(icon_type).get() == null) {
                    Bitmap bitmap = MyUtil.getBitmap(context, R.mipmap.ic_avator_die_me);
                    if (bitmap == null)
                        return null;
                    com.baidu.mapapi.map.BitmapDescriptor bitmapDescriptor = com.baidu.mapapi.map.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(bitmap, MyUtil.getFightMapIconSize(screenHeight, 65), MyUtil.getFightMapIconSize(screenHeight, 65)));
                    SoftReference soft = new SoftReference(bitmapDescriptor);
                    localBaiduImageCache.put(icon_type, soft);
                }
                return localBaiduImageCache.get(icon_type).get();
            case 3:
                if (localBaiduImageCache.get(icon_type) == null || localBaiduImageCache.get(icon_type).get() == null) {
                    Bitmap bitmap = MyUtil.getBitmap(context, R.mipmap.ic_avator_die_red);
                    if (bitmap == null)
                        return null;
                    com.baidu.mapapi.map.BitmapDescriptor bitmapDescriptor = com.baidu.mapapi.map.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(bitmap, MyUtil.getFightMapIconSize(screenHeight, 65), MyUtil.getFightMapIconSize(screenHeight, 65)));
                    SoftReference soft = new SoftReference(bitmapDescriptor);
                    localBaiduImageCache.put(icon_type, soft);
                }
                return localBaiduImageCache.get(icon_type).get();
            case 4:
                if (localBaiduImageCache.get(icon_type) == null || localBaiduImageCache.get(icon_type).get() == null) {
                    Bitmap bitmap = MyUtil.getBitmap(context, R.mipmap.ic_avator_die_blue);
                    if (bitmap == null)
                        return null;
                    com.baidu.mapapi.map.BitmapDescriptor bitmapDescriptor = com.baidu.mapapi.map.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(bitmap, MyUtil.getFightMapIconSize(screenHeight, 65), MyUtil.getFightMapIconSize(screenHeight, 65)));
                    SoftReference soft = new SoftReference(bitmapDescriptor);
                    localBaiduImageCache.put(icon_type, soft);
                }
                return localBaiduImageCache.get(icon_type).get();
            // This is again the fixed 44 by 61 size that ignores screenHeight.
            case 6:
                if (localBaiduImageCache.get(icon_type) == null || localBaiduImageCache.get(icon_type).get() == null) {
                    Bitmap bitmap = MyUtil.getBitmap(context, R.mipmap.horizontal_fight_me_locate);
                    if (bitmap == null)
                        return null;
                    com.baidu.mapapi.map.BitmapDescriptor bitmapDescriptor = com.baidu.mapapi.map.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(bitmap,
                            44, 61));
                    SoftReference soft = new SoftReference(bitmapDescriptor);
                    localBaiduImageCache.put(icon_type, soft);
                }
                return localBaiduImageCache.get(icon_type).get();
            case 7:
                if (localBaiduImageCache.get(icon_type) == null || localBaiduImageCache.get(icon_type).get() == null) {
                    Bitmap bitmap = MyUtil.getBitmap(context, R.mipmap.horizontal_fight_drop);
                    if (bitmap == null)
                        return null;
                    com.baidu.mapapi.map.BitmapDescriptor bitmapDescriptor = com.baidu.mapapi.map.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(bitmap, MyUtil.getFightMapIconSize(screenHeight, 90), MyUtil.getFightMapIconSize(screenHeight, 129)));
                    SoftReference soft = new SoftReference(bitmapDescriptor);
                    localBaiduImageCache.put(icon_type, soft);
                }
                return localBaiduImageCache.get(icon_type).get();
            case 8:
                if (localBaiduImageCache.get(icon_type) == null || localBaiduImageCache.get(icon_type).get() == null) {
                    Bitmap bitmap = MyUtil.getBitmap(context, R.mipmap.horizontal_fight_raid);
                    if (bitmap == null)
                        return null;
                    com.baidu.mapapi.map.BitmapDescriptor bitmapDescriptor = com.baidu.mapapi.map.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(bitmap, MyUtil.getFightMapIconSize(screenHeight, 90), MyUtil.getFightMapIconSize(screenHeight, 129)));
                    SoftReference soft = new SoftReference(bitmapDescriptor);
                    localBaiduImageCache.put(icon_type, soft);
                }
                return localBaiduImageCache.get(icon_type).get();
            case 9:
                if (localBaiduImageCache.get(icon_type) == null || localBaiduImageCache.get(icon_type).get() == null) {
                    Bitmap bitmap = MyUtil.getBitmap(context, R.mipmap.horizontal_fight_mortar);
                    if (bitmap == null)
                        return null;
                    com.baidu.mapapi.map.BitmapDescriptor bitmapDescriptor = com.baidu.mapapi.map.BitmapDescriptorFactory.fromBitmap(MyUtil.changeBitmapSize(bitmap, MyUtil.getFightMapIconSize(screenHeight, 131), MyUtil.getFightMapIconSize(screenHeight, 139)));
                    SoftReference soft = new SoftReference(bitmapDescriptor);
                    localBaiduImageCache.put(icon_type, soft);
                }
                return localBaiduImageCache.get(icon_type).get();
        }
        // Unlisted icon types, including 5, return null.
        return null;
    }
}
