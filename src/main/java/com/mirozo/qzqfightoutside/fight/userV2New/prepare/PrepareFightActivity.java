/*
 * Shows a fight's settings and the state of the paired BLE device, then walks the player through
 * getting ready before opening the in-fight screen. On create it registers with the shared
 * SocketService and BleService under its class name, and onDestroy removes it under the same name.
 * It then requests the fight details over the socket and keeps them in fightBean. Pressing prepare
 * may first go through a spawn-point picker, then writes hp to the device. The device's 'G' or 'M'
 * reply in onGetBleMsg sends the socket Ready request, and a successful reply passes fightBean's
 * ids to a fighting presenter and opens the matching fighting activity.
 */
package com.mirozo.qzqfightoutside.fight.userV2New.prepare;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirozo.baidu_lib.LocateUtils;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.ActivityCollector;
import com.mirozo.qzqfightoutside.base.BaseImmersiveActivity;
import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.fight.blestate.BleStateBean;
import com.mirozo.qzqfightoutside.fight.serviceNew.BleService;
import com.mirozo.qzqfightoutside.fight.serviceNew.IBlePresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.ISocketPresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.SocketService;
import com.mirozo.qzqfightoutside.fight.socketData.FightData;
import com.mirozo.qzqfightoutside.fight.socketData.ReadyData;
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
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.roundView.RoundTextView;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;

import java.lang.reflect.Type;
import java.util.Arrays;

/**
 * 新蓝牙  准备画面
 */
public class PrepareFightActivity extends BaseImmersiveActivity implements IBlePresenter, ISocketPresenter, View.OnClickListener, LocateUtils.OnLocationListener {

    private RelativeLayout allLayout;
    private ImageView actionbarBack;
    private LinearLayout fightMsgLayout;
    private TextView fightLife, fightType, fightTime;
    private FrameLayout bleBgLayout;
    private ImageView bleBgBelow;
    private ImageView bleBg;
    private TextView bleName;
    private RoundTextView bleState;
    private ImageView bleStateImg;
    private View bgLine;
    private ImageView connectBleBtn;
    private ImageView prepareBtn;

    /**
     * Fight id from the "fight_id" intent extra, 0 when the extra is absent; sent in both the
     * Fight and the Ready request.
     */
    private int fight;
    private String pointName;//picked spawn point, sent with Ready
    /**
     * Set true when a device 'I' report carries 16 in its third byte, which makes later hp writes
     * use the delayed revive message instead of a plain set. Nothing in this class sets it back to
     * false.
     */
    public boolean isDie = false;
    /**
     * Filled by the Fight reply in refreshData and null until then; the click handlers check it
     * before any step that reads its fields.
     */
    private FightBean fightBean;

    private WaitDialogUtil waitDialogUtil;
    private BleService bleService;
    private SocketService socketService;
    private LocateUtils locateUtils;
    private String lat, lng;//locate location info

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare_fight);
        fight = getIntent().getIntExtra("fight_id", 0);
        socketService = SocketService.getInstance(getApplicationContext());
        bleService = BleService.getInstance(getApplicationContext());
        // Both registrations use the class name as key, the same key onDestroy removes, so socket
        // and BLE events reach connectSuccess, onGetBleMsg and the other callbacks only while this
        // screen is alive.
        socketService.addISocketPresenter(this.getClass().getName(), this);
        bleService.addIUBlePresenter(this.getClass().getName(), this);
        waitDialogUtil = new WaitDialogUtil(this);
        locateUtils = LocateUtils.getInstance();
        locateUtils.setOnLocationListener(this);
        locateUtils.startLocate(this);
        initView();
        // Fills the device panel from the current connection; initSocket then loads the fight
        // details if the socket comes up.
        setBle();
        initSocket();
    }

    @Override
    protected void onDestroy() {
        socketService.removeISocketPresenter(this.getClass().getName());
        bleService.removeIUBlePresenter(this.getClass().getName());
        // Cancels the wait-dialog timer so the timeouts set in refreshData and startReady, which
        // toast and force a socket re-init, are not left pending after the screen is gone.
        waitDialogUtil.cancelTimer();
        super.onDestroy();
    }

    private void initView() {
        allLayout = findViewById(R.id.all_layout);
        setImmersivePadding(allLayout);
        actionbarBack = findViewById(R.id.actionbar_back);
        MyUtil.setMarginLayoutParamsNoSize(actionbarBack, screenWidth, 0, 0, 30, 0);
        fightMsgLayout = findViewById(R.id.fight_msg_layout);
        MyUtil.setMarginLayoutParamsNoSize(fightMsgLayout, screenWidth, 67, 0, 60, 60);
        // Padding of 60 on a 1080-high design, scaled to the real height; on a 2160-pixel-high
        // screen each side gets 60*2160/1080 = 120 px, with the multiplication done first so
        // integer division does not round 60/1080 down to 0.
        fightMsgLayout.setPadding(screenHeight * 60 / 1080, screenHeight * 60 / 1080, screenHeight * 60 / 1080, screenHeight * 60 / 1080);
        fightLife = findViewById(R.id.fight_life);
        fightType = findViewById(R.id.fight_type);
        fightTime = findViewById(R.id.fight_time);
        bleBgLayout = findViewById(R.id.ble_bg_layout);
        MyUtil.setMarginLayoutParamsNoSize(bleBgLayout, screenWidth, 100, 0, 0, 0);
        bleBgBelow = findViewById(R.id.ble_bg_below);
        MyUtil.setMarginLayoutParams(bleBgBelow, screenWidth, 273, 267, 0, 0, 0, 0);
        bleBgBelow.setOnClickListener(this);
        bleBg = findViewById(R.id.ble_bg);
        MyUtil.setMarginLayoutParams(bleBg, screenWidth, 119, 119, 0, 0, 0, 0);
        bleName = findViewById(R.id.ble_name);
        bleState = findViewById(R.id.ble_state);
        bleStateImg = findViewById(R.id.ble_state_img);
        bgLine = findViewById(R.id.bg_line);
        MyUtil.setMarginLayoutParamsNoSize(bgLine, screenWidth, 25, 0, 100, 100);
        connectBleBtn = findViewById(R.id.connect_ble_btn);
        connectBleBtn.setOnClickListener(this);
        prepareBtn = findViewById(R.id.prepare_btn);
        MyUtil.setMarginLayoutParams(prepareBtn, screenWidth, 687, 173, 182, 90, 0, 0);

        actionbarBack.setOnClickListener(this);
        prepareBtn.setOnClickListener(this);
    }

    /**
     * Refreshes the device panel. A connected service with a device object shows the device name,
     * a red or blue image by the team MyUtil.groupByBlueTooth derives from that name, and sends a
     * version-specific query; every other case shows the not-connected state. It runs on create,
     * on return from the connect screen (2008), on connect result and on disconnect.
     */
    public void setBle() {
        if (bleService.isBleConnect()) {//已连接蓝牙
            // A connection without a device object falls back to the same not-connected display as
            // the outer else.
            if (bleService.getBluetoothDevice() != null) {
                bleName.setText(resource.getString(R.string.device_name) + "：" + bleService.getBluetoothDevice().getName());
                if (TextUtils.equals(MyUtil.groupByBlueTooth(bleService.getBluetoothDevice().getName()), "红队")) {
                    bleBg.setImageResource(R.mipmap.fast_ble_red);
                } else {
                    bleBg.setImageResource(R.mipmap.fast_ble_blue);
                }
                bleState.setText("已连接");
                bleState.setBgColor(resource.getColor(R.color.colorBleStateD));
                bleStateImg.setImageResource(R.mipmap.fast_ble_light_d);
                // The query depends on the version bytes the service reports: version 1 gets a
                // fixed numeric message, versions 2 and 3 get the V2 life check, and a null or any
                // other version gets only a toast.
                if (bleService.getBleVersion() == null) {
                    MyToast.showText(this, "未识别硬件版本，请重试");
                } else if (Arrays.equals(bleService.getBleVersion(), BleStateBean.DEVICE_VERSION1)) {
                    bleService.sendMsg(38551299L);
                } else if (Arrays.equals(bleService.getBleVersion(), BleStateBean.DEVICE_VERSION2) || Arrays.equals(bleService.getBleVersion(), BleStateBean.DEVICE_VERSION3)) {
                    bleService.sendMsg(BleStateBean.V2_CHECK_LIFE);
                } else {
                    MyToast.showText(this, "硬件版本不支持,请更换设备");
                }
            } else {
                bleName.setText(resource.getString(R.string.device_name) + "：未连接");
                bleBg.setImageResource(R.mipmap.fast_ble_no);
                bleState.setText("未连接");
                bleState.setBgColor(resource.getColor(R.color.colorBleStateU));
                bleStateImg.setImageResource(R.mipmap.fast_ble_light_u);
            }
        } else {    //未连接蓝牙
            bleName.setText(resource.getString(R.string.device_name) + "：未连接");
            bleBg.setImageResource(R.mipmap.fast_ble_no);
            bleState.setText("未连接");
            bleState.setBgColor(resource.getColor(R.color.colorBleStateU));
            bleStateImg.setImageResource(R.mipmap.fast_ble_light_u);
        }
    }

    private void initSocket() {
        // Protocol version 2 is set before the socket is opened. refreshData runs here only when
        // initSocket reports success; otherwise loading depends on the connectSuccess callback.
        socketService.setVersion(2);
        if (socketService.initSocket(true, RetrofitHttpTask.serverPort)) {
            refreshData();
        }
    }

    private void refreshData() {
        // Wait dialog with a time of 5; if the Fight reply has not cancelled it by then, the
        // timeout toasts and forces a socket re-init on the same port.
        waitDialogUtil.showDialogWithTime("读取中...", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(PrepareFightActivity.this, "超时，请重试");
                socketService.initSocketEnforce(true, RetrofitHttpTask.serverPort);
            }
        });
        FightData fightData = new FightData();
        fightData.cmd = "Fight";
        fightData.fight = fight;
        fightData.user = SharePreferenceUtil.getInstance(this).getUserId();
        socketService.sendSocketMsg(fightData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                // Replies can arrive after the screen has closed; the nowClass check returns early
                // so views of a finished activity are not touched.
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                // The reply is JSON with the FightBean inside SocketBean.data; the TypeToken keeps
                // the generic type so Gson builds a FightBean rather than a plain map.
                Type type = new TypeToken<SocketBean<FightBean>>() {
                }.getType();
                SocketBean<FightBean> socketBean = new Gson().fromJson(msg, type);
                FightBean fightBean = socketBean.data;
                PrepareFightActivity.this.fightBean = fightBean;
                fightLife.setText(fightBean.life + "");
                fightType.setText(MyUtil.getFightTypeName(fightBean.fightTypeId));
                // A duration of 0 means no time limit; any other value is shown as minutes, so 30
                // shows as 30 followed by the minutes label.
                if (fightBean.duration == 0) {
                    fightTime.setText("无时间限制");
                } else {
                    fightTime.setText(fightBean.duration + "分钟");
                }
                // The timer is cancelled only after the views are filled, so a successful load
                // never also shows the timeout toast.
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String msg) {
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                showFinishDialog("获取对局信息失败，点击确定退出准备界面再重新进入");
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String msg) {
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                showFinishDialog("获取对局信息失败，点击确定退出准备界面再重新进入");
                waitDialogUtil.cancelTimer();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2006 returns the spawn point picked on the fight's club map (prepare_btn starts the
        // picker when the fight has one) and goes straight into the prepare flow.
        // 2008 is a return from device connection and only refreshes the panel.
        if (requestCode == 2006 && resultCode == RESULT_OK) {
            String mapName = data.getStringExtra("club_map_name");
            prepareClick(mapName);
        } else if (requestCode == 2008 && resultCode == RESULT_OK) {
            setBle();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.ble_bg_below:
                // The location check runs first. The connect screen opens only once fightBean is
                // loaded and receives 2 and the fight id.
                MyUtil.checkLocation(this, new MyUtil.CheckLocationCallback() {
                    @Override
                    public void onCheckSuccess() {
                        if (fightBean == null) {
                            showFinishDialog("获取对局信息失败，点击确定退出准备界面再重新进入");
                            return;
                        }
                        ActivityStartUtil.startBleConnectNewActivity(PrepareFightActivity.this, 2, fightBean.fight);
                    }
                });

                break;
            case R.id.prepare_btn:
                if (fightBean == null) {
                    showFinishDialog("获取对局信息失败，点击确定退出准备界面再重新进入");
                    return;
                }
                // A mapId of 0 means the fight has no map, so prepare runs with an empty point
                // name. Otherwise the picker's result comes back through onActivityResult with
                // code 2006.
                if (fightBean.mapId != 0) {
                    ActivityStartUtil.startSelectFightMapPointActivity(this, fightBean.mapId);
                } else {
                    prepareClick("");
                }
                break;
        }
    }

    /**
     * Stores the point name for startReady, then checks the BLE device and the socket in that
     * order. Only when both are present does it write hp equal to fightBean.life to the device.
     * The device's reply in onGetBleMsg, not this method, continues to startReady. A missing
     * socket also re-runs initSocket.
     */
    public void prepareClick(String clubMapName) {
        pointName = clubMapName;
        if (bleService.getBluetoothDevice() == null) {
            MyToast.showLongText(this, "蓝牙未连接,请重新连接");
        } else if (!socketService.isSocketConnect()) {
            MyToast.showLongText(this, "战网未连接,请重新连接");
            initSocket();
        } else {
            /*
             * set hp first; the device reply then starts the ready request
             */
            if (isDie) {
                // After death, the revive message goes out through the delayed send. Gun and hit
                // damage come from the fight settings in both branches.
                bleService.sendMsgDelay(BleStateBean.reviveHp(fightBean.life, 0, fightBean.gunDamage, fightBean.hitDamage));
            } else {
                bleService.sendMsg(BleStateBean.setHp(fightBean.life, 0, fightBean.gunDamage, fightBean.hitDamage));
            }
        }
    }

    /**
     * Same timeout handling as refreshData, with a time of 4: a toast and a forced socket re-init
     * if no reply cancels it.
     */
    private void startReady() {
        waitDialogUtil.showDialogWithTime("准备中...", 4, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(PrepareFightActivity.this, "超时，请重试");
                socketService.initSocketEnforce(true, RetrofitHttpTask.serverPort);
            }
        });
        ReadyData readyData = new ReadyData();
        readyData.cmd = "Ready";
        readyData.user = SharePreferenceUtil.getInstance(this).getUserId();
        if (fightBean.fightTypeId == 4) {//type 4: every player is its own team
            readyData.team = SharePreferenceUtil.getInstance(this).getUserId() + "";
        } else {
            // Other fight types take the team from the device name, the same grouping setBle uses
            // to pick the red or blue image.
            readyData.team = MyUtil.groupByBlueTooth(bleService.getBluetoothDevice().getName());
        }
        readyData.life = fightBean.life;
        readyData.bleName = bleService.getBluetoothDevice().getName();
        readyData.fight = fight;
        readyData.gunDamage = fightBean.gunDamage;
        readyData.hitDamage = fightBean.hitDamage;
        // Empty when the fight has no map; otherwise the name chosen in the map screen.
        readyData.pointName = pointName;
        socketService.sendSocketMsg(readyData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                // Even after the server accepts Ready, only a version 2 or 3 device goes on to the
                // fight. A null or other version disconnects the device and clears its saved
                // address by passing null.
                if (bleService.getBleVersion() == null) {
                    MyToast.showText(PrepareFightActivity.this, "未识别硬件版本，请重试");
                    bleService.disConnectBle();
                    bleService.setBleAddressBySave(null);
                } else if (!Arrays.equals(bleService.getBleVersion(), BleStateBean.DEVICE_VERSION2) && !Arrays.equals(bleService.getBleVersion(), BleStateBean.DEVICE_VERSION3)) {
                    MyToast.showText(PrepareFightActivity.this, "硬件版本不支持,请更换设备");
                    bleService.disConnectBle();
                    bleService.setBleAddressBySave(null);
                } else {
                    fightV2();
                }
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String msg) {
                MyToast.showText(PrepareFightActivity.this, msg);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String msg) {
                // An invalid reply is reported to the player as the fight having ended.
                MyToast.showText(PrepareFightActivity.this, "对局已结束");
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * Checks the device again because it can drop between sending Ready and getting the reply.
     * Type 4 uses the type-4 presenter and screen. Types 1, 2, 3, 5 and 11 share
     * UFightingV2Presenter and UFightingV2HActivity, each initialised with the fight and user ids
     * from fightBean. Any other type shows the version-too-old message.
     */
    private void fightV2() {
        if (bleService.getBluetoothDevice() == null) {
            showTipDialog("蓝牙已断开，请重连蓝牙后再准备");
        } else {
            MyToast.showText(this, "准备成功");
            if (fightBean.fightTypeId == 4) {
                UFightingV2Type4Presenter.getInstance(getApplicationContext()).initData(fightBean.fight, fightBean.user);
                ActivityStartUtil.startActivity(this, UFightingV2Type4HActivity.class);
            } else if (fightBean.fightTypeId == 5) {
                UFightingV2Presenter.getInstance(getApplicationContext()).initData(fightBean.fight, fightBean.user);
                ActivityStartUtil.startActivity(this, UFightingV2HActivity.class);
            } else if (fightBean.fightTypeId == 11) {
                UFightingV2Presenter.getInstance(getApplicationContext()).initData(fightBean.fight, fightBean.user);
                ActivityStartUtil.startActivity(this, UFightingV2HActivity.class);
            } else if (fightBean.fightTypeId == 1 || fightBean.fightTypeId == 2 || fightBean.fightTypeId == 3) {
                UFightingV2Presenter.getInstance(getApplicationContext()).initData(fightBean.fight, fightBean.user);
                ActivityStartUtil.startActivity(this, UFightingV2HActivity.class);
            } else {
                MyToast.showText(this, resource.getString(R.string.version_too_old));
            }
            // finish runs for an unknown type as well, so every path except a missing device
            // closes this screen.
            finish();
        }
    }

    private void setInitLifeV2(int initLifeV2) {
        if (isDie) {
            bleService.sendMsgDelay(BleStateBean.reviveHp(initLifeV2, 0, fightBean.gunDamage, fightBean.hitDamage));
        } else {
            bleService.sendMsg(BleStateBean.setHp(initLifeV2, 0, fightBean.gunDamage, fightBean.hitDamage));
        }
    }

    /**
     * A dialog that cannot be cancelled and whose only exit is the OK button, which finishes the
     * activity. The key listener consumes the search key and passes every other key on.
     */
    private void showFinishDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle("提示");
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).show();
    }

    /**
     * A tip that only dismisses itself and leaves the screen open, unlike showFinishDialog.
     */
    private void showTipDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    @Override
    public void connectIng() {

    }

    /**
     * Reloads the fight details once the socket connects, which covers the case where initSocket
     * did not return true.
     */
    @Override
    public void connectSuccess() {
        refreshData();
    }

    @Override
    public void connectFail() {

    }

    @Override
    public void disConnect() {

    }

    @Override
    public void reConnectSuccess() {

    }

    @Override
    public void reConnectFail() {

    }

    /**
     * Reads the second byte as a command letter and the third as a status. Status 16 means failure
     * for 'G' and 'M' and death for 'I'. For example, data[1]='G' with data[2]=16 shows the
     * failure toast, while data[2]=1 calls startReady. Any other letter is ignored.
     */
    @Override
    public void onGetBleMsg(byte[] data) {
        if (getByte(data[1]) == 'I') {//echo the message back to the device
            bleService.sendMsg(data);
            if (getByte(data[2]) - 16 == 0) {//device reports dead
                isDie = true;
            }
        } else if (getByte(data[1]) == 'G') {
            if (getByte(data[2]) - 16 == 0) {//setting hp failed
                MyToast.showText(this, "生命值回复失败");
            } else {//hp set, go ready
                startReady();
            }
        } else if (getByte(data[1]) == 'M') {
            if (getByte(data[2]) - 16 == 0) {//setting hp failed
                MyToast.showText(this, "生命值回复失败");
            } else {//hp set, go ready
                startReady();
            }
        }
    }

    /**
     * Masks to 0..255 so bytes above 0x7F compare as unsigned; (byte) 0xC8 gives 200 rather than
     * -56.
     */
    private int getByte(Byte data) {
        return data & 0xFF;
    }

    @Override
    public void onFailed() {

    }

    @Override
    public void bleScanResult(BluetoothDevice device) {

    }

    @Override
    public void bleConnectResult(BluetoothDevice device) {
        // A connection result refreshes the panel, which also sends the version query again when a
        // device is present.
        setBle();
    }

    @Override
    public void bleReconnectStart() {

    }

    @Override
    public void bleInitResult(int result) {

    }

    @Override
    public void bleDisConnect() {
        // Refreshes the panel before the toast so the displayed state matches the service.
        setBle();
        MyToast.showText(this, "蓝牙已断开，请重连蓝牙");
    }

    @Override
    public void exceptionCatch(Throwable t) {

    }

    @Override
    public void receiveMsg(String msg, String method) {

    }

    @Override
    public void onSuccess(String province, String city, String lat, String lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
