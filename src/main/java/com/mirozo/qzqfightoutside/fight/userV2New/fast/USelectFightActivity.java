/*
 * Shows the fights the server lists over a socket, lets the user open one, and keeps a Bluetooth
 * panel in step with the device state. onCreate registers the activity as a listener with the
 * shared BleService and SocketService, opens the socket and loads the list with refreshData.
 * Tapping a row starts a chain of socket requests: getFightDetail, then getFightPlayer, then
 * analyzeFight, and finally fightV2, which picks the next screen. A WaitDialogUtil dialog with a
 * timer covers each request, and the chain cancels it when it ends. dataList is the same list
 * instance the adapter displays.
 */
package com.mirozo.qzqfightoutside.fight.userV2New.fast;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.ActivityCollector;
import com.mirozo.qzqfightoutside.base.BaseImmersiveActivity;
import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;
import com.mirozo.qzqfightoutside.fight.blestate.BleStateBean;
import com.mirozo.qzqfightoutside.fight.serviceNew.BleService;
import com.mirozo.qzqfightoutside.fight.serviceNew.IBlePresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.ISocketPresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.SocketService;
import com.mirozo.qzqfightoutside.fight.socketData.FightArrayAllData;
import com.mirozo.qzqfightoutside.fight.socketData.FightData;
import com.mirozo.qzqfightoutside.fight.socketData.PlayerData;
import com.mirozo.qzqfightoutside.fight.userV2New.type1.UFightingV2HActivity;
import com.mirozo.qzqfightoutside.fight.userV2New.type1.UFightingV2Presenter;
import com.mirozo.qzqfightoutside.fight.userV2New.type4.UFightingV2Type4HActivity;
import com.mirozo.qzqfightoutside.fight.userV2New.type4.UFightingV2Type4Presenter;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.socket.data.SocketBean;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.CustomDialog.CustomDialog;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.deciration.VerticalItemDecoration;
import com.mirozo.qzqfightoutside.widget.roundView.RoundTextView;
import com.mirozo.qzqfightoutside.widget.roundView.ShapeImageView;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The activity is its own click, row-click, Bluetooth and socket listener. It is registered with
 * both services under its class name and removed under that same key in onDestroy.
 */
public class USelectFightActivity extends BaseImmersiveActivity implements View.OnClickListener, IBlePresenter, ISocketPresenter, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {

    private LinearLayout actionbarLayout, bleLayout;
    private FrameLayout bleOutLayout;
    /**
     * bleBg shows a red, blue or no-device image, chosen in setBle from the connected device's
     * name.
     */
    private ImageView actionbarBack, actionbarRight, bleBg, connectBle;
    private RoundTextView bleState;
    private TextView bleName;

    /**
     * Both services are singletons obtained with the application context, so they live on after
     * this screen closes. That is why onDestroy must unregister this listener.
     */
    private BleService bleService;
    private SocketService socketService;
    private SharePreferenceUtil sharePreferenceUtil;
    /**
     * The dialog's timer runs until a request chain calls cancelTimer. If the timer runs out
     * first, the callback given to showDialogWithTime runs instead.
     */
    private WaitDialogUtil waitDialogUtil;
    private RecyclerView recyclerView;

    private FastFightAdapter fastFightAdapter;
    /**
     * The adapter is built on this same list, so refreshData clears and refills it in place rather
     * than swapping in a new list.
     */
    private List<FightBean> dataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_select_fight);
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        initView();
        initRecyclerView();
        bleService = BleService.getInstance(getApplicationContext());
        // The key is getClass().getName(), which is the same string onDestroy passes to remove
        // this entry.
        bleService.addIUBlePresenter(getClass().getName(), this);
        socketService = SocketService.getInstance(getApplicationContext());
        socketService.addISocketPresenter(getClass().getName(), this);
        waitDialogUtil = new WaitDialogUtil(this);
        // The version is set before initSocket is called below.
        socketService.setVersion(2);
        // The list is loaded right away only when initSocket returns true. Otherwise it can still
        // be loaded through the connectSuccess or reConnectSuccess callbacks, which both call
        // refreshData.
        if (socketService.initSocket(true, RetrofitHttpTask.serverPort)) {
            refreshData();
        }
        // Paints the Bluetooth panel from the current connection state, because no connect
        // callback may arrive if the device is already connected.
        setBle();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes only while the socket is connected, so coming back to this screen shows the
        // current fights without reopening the socket.
        if (socketService.isSocketConnect()) {
            refreshData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entries added in onCreate with the same keys, and stops a pending dialog
        // timer so its timeout callback does not run after the screen is gone.
        bleService.removeIUBlePresenter(getClass().getName());
        socketService.removeISocketPresenter(getClass().getName());
        waitDialogUtil.cancelTimer();
    }

    /**
     * 初始化ui
     */
    private void initView() {
        actionbarBack = findViewById(R.id.actionbar_back);
        actionbarBack.setOnClickListener(this);
        actionbarRight = findViewById(R.id.actionbar_right);
        actionbarRight.setOnClickListener(this);
        actionbarLayout = findViewById(R.id.actionbar_layout);
        setImmersiveBar(actionbarLayout);

        bleOutLayout = findViewById(R.id.ble_out_layout);
        // MyUtil sizes and places each view from numbers scaled by screenWidth, so the layout
        // follows the device width.
        MyUtil.setMarginLayoutParamsNoSize(bleOutLayout, screenWidth, 0, 35, 0, 40);
        bleLayout = findViewById(R.id.ble_layout);
        MyUtil.setMarginLayoutParams(bleLayout, screenWidth, 662, 78, 0, 47, 0, 254);
        bleName = findViewById(R.id.ble_name);
        bleState = findViewById(R.id.ble_state);
        connectBle = findViewById(R.id.connect_ble);
        MyUtil.setMarginLayoutParams(connectBle, screenWidth, 254, 260, 0, 0, 0, 0);
        connectBle.setOnClickListener(this);
        bleBg = findViewById(R.id.ble_bg);
        MyUtil.setMarginLayoutParams(bleBg, screenWidth, 84, 84, 0, 84, 0, 90);

        connectBle.setOnClickListener(this);
    }

    /**
     * 初始化recyclerView
     */
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        MyUtil.setMarginLayoutParamsNoSize(recyclerView, screenWidth, 20, 40, 0, 0);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        fastFightAdapter = new FastFightAdapter(dataList);
        // Puts a transparent 6dp gap between rows, converted to pixels for this device.
        VerticalItemDecoration verticalItemDecoration = new VerticalItemDecoration(MyUtil.dip2px(this, 6f), resource.getColor(R.color.transparent), 0, true);
        recyclerView.addItemDecoration(verticalItemDecoration);
        // Lets the empty view show even though a header or footer is set, so the empty message
        // that refreshData sets can appear.
        fastFightAdapter.setHeaderFooterEmpty(true, true);
        recyclerView.setAdapter(fastFightAdapter);
        // Row taps go to onItemClick. Child-view clicks reach onItemChildClick, which does
        // nothing.
        fastFightAdapter.setOnItemClickListener(this);
        fastFightAdapter.setOnItemChildClickListener(this);
    }

    /**
     * 更新蓝牙信息
     */
    public void setBle() {
        //设备连接状态
        if (bleService.isBleConnect()) {
            // A connection with no device object is painted exactly like no connection: the
            // no-device image, the 未连接 text and the disconnect icon.
            if (bleService.getBluetoothDevice() != null) {
                bleName.setText(resource.getString(R.string.device_name) + "：" + bleService.getBluetoothDevice().getName());
                // MyUtil.groupByBlueTooth maps the device name to a team. Only the result 红队 gives
                // the red image; any other result, including an unknown name, gives blue.
                if (TextUtils.equals(MyUtil.groupByBlueTooth(bleService.getBluetoothDevice().getName()), "红队")) {
                    bleBg.setImageResource(R.mipmap.fast_ble_red);
                } else {
                    bleBg.setImageResource(R.mipmap.fast_ble_blue);
                }
                bleState.setText("已连接");
                bleState.setBgColor(resource.getColor(R.color.colorBleStateD));
                connectBle.setImageResource(R.mipmap.fast_ble_layout_connect);
            } else {
                bleName.setText(resource.getString(R.string.device_name) + "：未连接");
                bleBg.setImageResource(R.mipmap.fast_ble_no);
                bleState.setText("未连接");
                bleState.setBgColor(resource.getColor(R.color.colorBleStateU));
                connectBle.setImageResource(R.mipmap.fast_ble_layout_disconnect);
            }
        } else {
            bleName.setText(resource.getString(R.string.device_name) + "：未连接");
            bleBg.setImageResource(R.mipmap.fast_ble_no);
            bleState.setText("未连接");
            bleState.setBgColor(resource.getColor(R.color.colorBleStateU));
            connectBle.setImageResource(R.mipmap.fast_ble_layout_disconnect);
        }
    }

    /**
     * 发送刷新数据的命令
     */
    private void refreshData() {
        // Shows 加载中... with a time limit of 4. If no reply cancels the timer first,
        // initSocketEnforce forces the socket to reconnect. Its connectSuccess or reConnectSuccess
        // callback can then call refreshData again.
        waitDialogUtil.showDialogWithTime("加载中...", 4, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                socketService.initSocketEnforce(true, RetrofitHttpTask.serverPort);
            }
        });
        // Asks for the whole fight array (all = true) on behalf of the stored user id.
        FightArrayAllData fightArray = new FightArrayAllData();
        fightArray.cmd = "FightArray";
        fightArray.all = true;
        fightArray.user = sharePreferenceUtil.getUserId();
        socketService.sendSocketMsg(fightArray, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String message) {
                // The anonymous TypeToken subclass keeps the nested generic type, so Gson builds
                // FightBean objects rather than generic maps.
                Type type = new TypeToken<SocketBean<List<FightBean>>>() {
                }.getType();
                SocketBean<List<FightBean>> socketBean = new Gson().fromJson(message, type);
                List<FightBean> newFightArray = socketBean.data;
                // The list is emptied before it is refilled, so rows from an earlier refresh never
                // stay behind. A null or empty reply leaves it empty.
                if (dataList.size() > 0) {
                    dataList.clear();
                }
                if (newFightArray != null && newFightArray.size() > 0) {
                    dataList.addAll(newFightArray);
                } else {
                    // The 导调员未开战... view is set only when no fights arrive. The adapter shows an
                    // empty view only while the list is empty.
                    fastFightAdapter.setEmptyView(MyUtil.getStringEmptyView(USelectFightActivity.this, "导调员未开战...", 20));
                }
                // Passes the same list the adapter already holds, which makes it redraw from the
                // refilled contents.
                fastFightAdapter.setNewData(dataList);
                fastFightAdapter.setEnableLoadMore(true);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String message) {
                // nowClass is checked with ActivityCollector. Once this screen no longer exists
                // the handler returns early, so no toast or adapter work happens after the user
                // has left.
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                MyToast.showText(USelectFightActivity.this, message);
                fastFightAdapter.setEnableLoadMore(true);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String content) {
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                MyToast.showText(USelectFightActivity.this, content);
                fastFightAdapter.setEnableLoadMore(true);
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * 获取fight信息
     *
     * @param fight
     */
    private void getFightDetail(int fight) {
        // Requests the full record of one fight by id for the stored user. The 进入中... dialog
        // started in onItemClick stays up across the whole chain.
        FightData fightData = new FightData();
        fightData.cmd = "Fight";
        fightData.fight = fight;
        fightData.user = sharePreferenceUtil.getUserId();
        socketService.sendSocketMsg(fightData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String message) {
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                Type type = new TypeToken<SocketBean<FightBean>>() {
                }.getType();
                SocketBean<FightBean> socketBean = new Gson().fromJson(message, type);
                FightBean fightBean = socketBean.data;
                // With no fight in the reply, the dialog is closed and the user stays on the list
                // with no message.
                if (fightBean == null) {
                    waitDialogUtil.cancelTimer();
                    return;
                }
                // The dialog timer is not cancelled here. It keeps running until getFightPlayer or
                // analyzeFight ends the chain.
                getFightPlayer(fightBean);
            }

            @Override
            public void sendMsgFailure(String message) {
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                MyToast.showText(USelectFightActivity.this, message);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String content) {
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                MyToast.showText(USelectFightActivity.this, content);
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * 获取当前用户在对局中的玩家信息
     *
     * @param fightBean
     */
    private void getFightPlayer(FightBean fightBean) {
        // user and targetUser are both the stored id, so this asks for the current user's own
        // player record in the fight.
        PlayerData playerData = new PlayerData();
        playerData.cmd = "Player";
        playerData.fight = fightBean.fight;
        playerData.user = sharePreferenceUtil.getUserId();
        playerData.targetUser = sharePreferenceUtil.getUserId();
        socketService.sendSocketMsg(playerData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String message) {
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                Type type = new TypeToken<SocketBean<FightMemberBean>>() {
                }.getType();
                SocketBean<FightMemberBean> socketBean = new Gson().fromJson(message, type);
                FightMemberBean fightMemberBean = socketBean.data;
                // Overwrites player with the reply's data, which may be null. A null player later
                // means "not in this fight" in analyzeFight and fightV2.
                fightBean.player = fightMemberBean;
                analyzeFight(fightBean);
            }

            // On failure the fight is still analysed, with player left as Gson parsed it from the
            // Fight reply.
            @Override
            public void sendMsgFailure(String message) {
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                analyzeFight(fightBean);
            }

            // An invalid reply ends the chain with a toast and no navigation, unlike the failure
            // case above.
            @Override
            public void sendMsgInvalid(String content) {
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                MyToast.showText(USelectFightActivity.this, content);
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * 分析对局，然后跳转到相应的界面
     *
     * @param fightBean
     */
    private void analyzeFight(FightBean fightBean) {
        // The checks run in this order. A stop time wins: the user gets "对局已结束" and a fresh list.
        // Next, a started fight with no player record for this user cannot be joined. Every other
        // case needs a connected device.
        if (!TextUtils.isEmpty(fightBean.stopTime)) {
            MyToast.showText(this, "对局已结束");
            refreshData();
        } else if (!TextUtils.isEmpty(fightBean.startTime) && fightBean.player == null) {
            MyToast.showLongText(this, "对局已经开始，请等待下一局");
        } else {
            // Versions are byte arrays, so Arrays.equals compares their contents. Comparing with
            // == would only compare references.
            if (bleService.isBleConnect()) {
                // With no version read from the device, it is disconnected and
                // setBleAddressBySave(null) is called, so the user has to connect again.
                if (bleService.getBleVersion() == null) {
                    MyToast.showText(this, "未识别硬件版本，请重试");
                    bleService.disConnectBle();
                    bleService.setBleAddressBySave(null);
                } else if (Arrays.equals(bleService.getBleVersion(), BleStateBean.DEVICE_VERSION1)) {
                    MyToast.showText(this, "硬件版本过旧");
                } else if (Arrays.equals(bleService.getBleVersion(), BleStateBean.DEVICE_VERSION2)
                        || Arrays.equals(bleService.getBleVersion(), BleStateBean.DEVICE_VERSION3)) {
                    fightV2(fightBean);
                } else {
                    MyToast.showText(this, "硬件版本不支持");
                    bleService.disConnectBle();
                    bleService.setBleAddressBySave(null);
                }
            } else {
                // Offers to connect. On confirm, the location check runs first, and only its
                // success opens the connect screen, passing 1 and this fight's id. The panel
                // button passes 2 and 0 instead.
                CustomDialog customDialog = new CustomDialog(this, R.style.dialog);
                customDialog.setTitle("提示")
                        .setContent("设备未连接，是否连接设备？")
                        .setPositiveButton("确定", new CustomDialog.OnPositiveListener() {
                            @Override
                            public void onPositiveClick(Dialog dialog) {
                                MyUtil.checkLocation(USelectFightActivity.this, new MyUtil.CheckLocationCallback() {
                                    @Override
                                    public void onCheckSuccess() {
                                        ActivityStartUtil.startBleConnectNewActivity(USelectFightActivity.this, 1, fightBean.fight);
                                    }
                                });
                                dialog.cancel();
                            }
                        }).setNegativeButton("取消", new CustomDialog.OnNegativeListener() {
                    @Override
                    public void onNegativeClick(Dialog dialog) {

                    }
                }).show();
                // Tapping outside the dialog dismisses it, the same as 取消, which does nothing.
                customDialog.setCancelOutside(true);
                MyToast.showText(this, "蓝牙未连接");
                // Repaints the panel, since the device was found not connected.
                setBle();
            }
        }
        // All branches of analyzeFight reach this line, which ends the 进入中... timer started in
        // onItemClick.
        waitDialogUtil.cancelTimer();
    }

    /**
     * Chooses the screen for a fight the user may enter. If the fight has not started and the user
     * has no player record, the prepare screen opens with the fight id. Otherwise the fight type
     * decides. Type 4 uses the type-4 presenter and screen. Types 1, 2, 3, 5 and 11 all use
     * UFightingV2Presenter and UFightingV2HActivity. Any other type only shows version_too_old.
     * For example, no start time with a player record and type 4 opens UFightingV2Type4HActivity.
     */
    private void fightV2(FightBean fightBean) {
        if (TextUtils.isEmpty(fightBean.startTime) && fightBean.player == null) {
            ActivityStartUtil.startPrepareFightNewActivity(this, fightBean.fight);
        } else if (fightBean.fightTypeId == 4) {
            // initData runs before the activity starts, so the presenter singleton already holds
            // this fight id and fightBean.user when the screen opens.
            UFightingV2Type4Presenter.getInstance(getApplicationContext()).initData(fightBean.fight, fightBean.user);
            ActivityStartUtil.startActivity(USelectFightActivity.this, UFightingV2Type4HActivity.class);
        } else if (fightBean.fightTypeId == 5) {
            UFightingV2Presenter.getInstance(getApplicationContext()).initData(fightBean.fight, fightBean.user);
            ActivityStartUtil.startActivity(USelectFightActivity.this, UFightingV2HActivity.class);
        } else if (fightBean.fightTypeId == 11) {
            UFightingV2Presenter.getInstance(getApplicationContext()).initData(fightBean.fight, fightBean.user);
            ActivityStartUtil.startActivity(USelectFightActivity.this, UFightingV2HActivity.class);
        } else if (fightBean.fightTypeId == 1 ||
                fightBean.fightTypeId == 2 ||
                fightBean.fightTypeId == 3) {
            UFightingV2Presenter.getInstance(getApplicationContext()).initData(fightBean.fight, fightBean.user);
            ActivityStartUtil.startActivity(USelectFightActivity.this, UFightingV2HActivity.class);
        } else {
            MyToast.showText(this, resource.getString(R.string.version_too_old));
        }
    }

    @Override
    public void bleInitResult(int result) {

    }

    @Override
    public void bleScanResult(BluetoothDevice device) {

    }

    @Override
    public void bleConnectResult(BluetoothDevice device) {
        // A new connection repaints the panel: name, team image, state text and icon.
        setBle();
    }

    @Override
    public void onGetBleMsg(byte[] data) {

    }

    @Override
    public void bleDisConnect() {
        // A disconnect repaints the panel in its 未连接 state.
        setBle();
    }

    @Override
    public void bleReconnectStart() {

    }

    @Override
    public void onClick(View v) {
        // Back closes the screen. The right action-bar button reloads the list. The panel button
        // leads to the device-connect screen.
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.actionbar_right:
                refreshData();
                break;
            case R.id.connect_ble:
                // When a device is already connected, the user confirms before choosing another
                // one. Both paths call checkLocation and open the connect screen with 2 and 0 only
                // after it succeeds.
                if (bleService.isBleConnect()) {
                    CustomDialog customDialog = new CustomDialog(this, R.style.dialog);
                    customDialog.setTitle("提示")
                            .setContent("设备已连接，是否重新选择设备？")
                            .setPositiveButton("确定", new CustomDialog.OnPositiveListener() {
                                @Override
                                public void onPositiveClick(Dialog dialog) {
                                    MyUtil.checkLocation(USelectFightActivity.this, new MyUtil.CheckLocationCallback() {
                                        @Override
                                        public void onCheckSuccess() {
                                            ActivityStartUtil.startBleConnectNewActivity(USelectFightActivity.this, 2, 0);
                                        }
                                    });
                                    dialog.cancel();
                                }
                            }).setNegativeButton("取消", new CustomDialog.OnNegativeListener() {
                        @Override
                        public void onNegativeClick(Dialog dialog) {

                        }
                    }).show();
                    customDialog.setCancelOutside(true);
                } else {
                    // 扫描设备前先检查位置权限
                    MyUtil.checkLocation(this, new MyUtil.CheckLocationCallback() {
                        @Override
                        public void onCheckSuccess() {
                            ActivityStartUtil.startBleConnectNewActivity(USelectFightActivity.this, 2, 0);
                        }
                    });
                }
                break;
            default:
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Only rows from fastFightAdapter start the entry chain.
        if (adapter == fastFightAdapter) {
            // The 进入中... dialog times out with a retry toast and a forced socket reconnect, unless
            // analyzeFight or a chain failure cancels it first.
            waitDialogUtil.showDialogWithTime("进入中...", 4, new WaitDialogUtil.TimerFinishCallBack() {
                @Override
                public void onFinish() {
                    MyToast.showText(USelectFightActivity.this, "超时，请重试");
                    socketService.initSocketEnforce(true, RetrofitHttpTask.serverPort);
                }
            });
            // position indexes dataList directly, because the adapter displays that same list.
            getFightDetail(dataList.get(position).fight);
        }
    }

    @Override
    public void connectSuccess() {
        // A first connection loads the list. This covers the case where initSocket returned false
        // in onCreate.
        refreshData();
    }

    @Override
    public void connectFail() {

    }

    @Override
    public void reConnectSuccess() {
        // After a reconnect the list is reloaded, since fights may have changed in the meantime.
        refreshData();
    }

    @Override
    public void reConnectFail() {

    }

    @Override
    public void connectIng() {

    }

    @Override
    public void disConnect() {

    }

    @Override
    public void exceptionCatch(Throwable throwable) {

    }

    @Override
    public void receiveMsg(String message, String content) {
        // A pushed message named Fight means the fight list changed on the server, so it is
        // fetched again. Other pushes are ignored.
        if (message.equals("Fight")) {
            refreshData();
        }
    }

    /**
     * An inner class, so convert can read the activity's screenWidth and resource.
     */
    public class FastFightAdapter extends BaseQuickAdapter<FightBean, BaseViewHolder> {
        public FastFightAdapter(List<FightBean> data) {
            super(R.layout.item_fight_fast, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FightBean item) {
            RelativeLayout fight_item_bg = (RelativeLayout) helper.getView(R.id.fight_item_bg);
            RecyclerView.LayoutParams linearParams = (RecyclerView.LayoutParams) fight_item_bg.getLayoutParams();

            // Row width is screenWidth scaled by 1013/1080, and height keeps the 1013:336 ratio.
            // At a width of 1080, the row is 1013 by 336. At 720 it is 675 by 223, because the int
            // arithmetic truncates.
            linearParams.width = (int) (screenWidth * 1013 / 1080);
            linearParams.height = (int) (linearParams.width * 336 / 1013);
            fight_item_bg.setLayoutParams(linearParams);
            LinearLayout layout1 = (LinearLayout) helper.getView(R.id.layout1);
            MyUtil.setMarginLayoutParamsNoSize(layout1, screenWidth, 0, 0, 80, 20);
            ShapeImageView user_photo = helper.getView(R.id.user_photo);
            MyUtil.setMarginLayoutParams(user_photo, screenWidth, 167, 167, 0, 0, 0, 0);
            // The avatar loads with the application context rather than the activity.
            MyUtil.setAvatar(mContext.getApplicationContext(), item.userPhoto, user_photo);
            TextView fight_mark = helper.getView(R.id.fight_mark);
            MyUtil.setMarginLayoutParamsNoSize(fight_mark, screenWidth, 40, 0, 0, 80);
            // The mark text is taken from the fight as it stands.
            fight_mark.setText(item.mark);
            ImageView join_img = (ImageView) helper.getView(R.id.join_img);
            MyUtil.setMarginLayoutParams(join_img, screenWidth, 25, 41, 0, 0, 0, 70);
            // The type label comes from MyUtil.getFightTypeName with the raw fightTypeId.
            helper.setText(R.id.fight_type, MyUtil.getFightTypeName(item.fightTypeId));
            helper.setText(R.id.user_name, item.userName);
            helper.setText(R.id.start_time, "创建时间：" + item.createTime);
            // Types 1, 2, 3, 5 and 11 show the duration in minutes. Type 4 and any unknown type
            // hide both views. Every branch sets visibility, because a recycled row keeps whatever
            // the last fight drawn into it left.
            switch (item.fightTypeId){
                case 1:
                    helper.setVisible(R.id.fight_time, true);
                    helper.setVisible(R.id.fight_time_tag, true);
                    helper.setText(R.id.fight_time, item.duration + "分钟");
                    break;
                case 2:
                    helper.setVisible(R.id.fight_time, true);
                    helper.setVisible(R.id.fight_time_tag, true);
                    helper.setText(R.id.fight_time, item.duration + "分钟");
                    break;
                case 3:
                    helper.setVisible(R.id.fight_time, true);
                    helper.setVisible(R.id.fight_time_tag, true);
                    helper.setText(R.id.fight_time, item.duration + "分钟");
                    break;
                case 4:
                    helper.setVisible(R.id.fight_time, false);
                    helper.setVisible(R.id.fight_time_tag, false);
                    break;
                case 5:
                    helper.setVisible(R.id.fight_time, true);
                    helper.setVisible(R.id.fight_time_tag, true);
                    helper.setText(R.id.fight_time, item.duration + "分钟");
                    break;
                case 11:
                    helper.setVisible(R.id.fight_time, true);
                    helper.setVisible(R.id.fight_time_tag, true);
                    helper.setText(R.id.fight_time, item.duration + "分钟");
                    break;
                default:
                    helper.setVisible(R.id.fight_time, false);
                    helper.setVisible(R.id.fight_time_tag, false);
                    break;
            }
            // Here, as in analyzeFight, an empty string counts as no time. Any
            // stop time, even with no start time, shows the fight as ended.
            if (TextUtils.isEmpty(item.startTime) && TextUtils.isEmpty(item.stopTime)) {//准备开始
                // A fight with neither time set is waiting to start and is shown in white.
                helper.setText(R.id.fight_state, "等待开战");
                helper.setTextColor(R.id.fight_state, resource.getColor(R.color.white));
            } else if (!TextUtils.isEmpty(item.startTime) && TextUtils.isEmpty(item.stopTime)) {//开始
                // A started fight with no stop time gets the colorFightText5 colour, which sets it
                // apart from waiting and ended fights.
                helper.setText(R.id.fight_state, "开战中");
                helper.setTextColor(R.id.fight_state, resource.getColor(R.color.colorFightText5));
            } else if (!TextUtils.isEmpty(item.stopTime)) {//结束
                helper.setText(R.id.fight_state, "已结束");
                helper.setTextColor(R.id.fight_state, resource.getColor(R.color.white));
            }
        }
    }


}
