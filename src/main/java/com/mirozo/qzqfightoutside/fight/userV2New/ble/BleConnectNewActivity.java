/*
 * Lets the user choose a scanned Bluetooth device, connect to it and check its hardware version,
 * and then either return to the caller or load the fight over the socket and open the matching
 * fight screen. The normal order is permission check, initBle, bleInitResult and scanning, then a
 * list tap, connectBle, bleConnectResult, a one-second version check and connectV2Success. With
 * startType 1 the chain continues through getFightDetail, getFightPlayer and analyzeFight, each
 * step started from the previous socket reply. The list on screen is the one BleService hands out
 * through getDataList, so refresh, restart and disconnect empty it through the service and then
 * redraw. A wait-dialog timer started in connectV2Success guards the socket chain, and every
 * socket exit path cancels it before finishing.
 */
package com.mirozo.qzqfightoutside.fight.userV2New.ble;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirozo.app.ble.BleScanCompat;
import com.mirozo.qzqfightoutside.QRcode.ScanBleQRcodeActivity;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.ActivityCollector;
import com.mirozo.qzqfightoutside.base.BaseActivity;
import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;
import com.mirozo.qzqfightoutside.fight.blestate.BleStateBean;
import com.mirozo.qzqfightoutside.fight.serviceNew.BleService;
import com.mirozo.qzqfightoutside.fight.serviceNew.IBlePresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.ISocketPresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.SocketService;
import com.mirozo.qzqfightoutside.fight.socketData.FightData;
import com.mirozo.qzqfightoutside.fight.socketData.PlayerData;
import com.mirozo.qzqfightoutside.fight.userV2New.type1.UFightingV2HActivity;
import com.mirozo.qzqfightoutside.fight.userV2New.type1.UFightingV2Presenter;
import com.mirozo.qzqfightoutside.fight.userV2New.type4.UFightingV2Type4HActivity;
import com.mirozo.qzqfightoutside.fight.userV2New.type4.UFightingV2Type4Presenter;
import com.mirozo.qzqfightoutside.nfc.NfcBleActivity;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.socket.data.SocketBean;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.PermissionsUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.CustomDialog.CustomDialog;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.deciration.VerticalItemDecoration;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

/**
 * 红蓝队列表界面
 */
public class BleConnectNewActivity extends BaseActivity implements IBlePresenter, ISocketPresenter, View.OnClickListener, BaseQuickAdapter.OnItemClickListener {
    /**
     * Read from the "ble_list_type" extra. With 1, a verified connection loads and enters the
     * fight given by fightId. With 2, the screen returns RESULT_OK at once. With any other value
     * the screen stays on the list after connecting.
     */
    private int startType;
    private ImageView actionbarBack;
    private ImageView actionbarRight;
    private TextView actionbarTitle;
    private Button scanBtn;
    private Button rebootBle;
    private RecyclerView recyclerView;
    private RecyclerAdapter recyclerAdapter;
    private BleService bleService;
    private WaitDialogUtil waitDialogUtil;
    private PermissionsUtil permissionsUtil;
    private SharePreferenceUtil sharePreferenceUtil;
    private SocketService socketService;
    /**
     * Filled only when startType is 1, otherwise it stays 0. It is sent in the "Fight" request and
     * also passed to the preparation screen in analyzeFight.
     */
    private int fightId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_no_refresh);
        startType = getIntent().getIntExtra("ble_list_type", 0);
        if (startType == 1) {
            fightId = getIntent().getIntExtra("fight_id", 0);
        }
        sharePreferenceUtil = SharePreferenceUtil.getInstance(getApplicationContext());
        socketService = SocketService.getInstance(getApplicationContext());
        // Both services are registered under the class name. onDestroy removes the BLE
        // registration with the same key.
        socketService.addISocketPresenter(getClass().getName(), this);
        bleService = BleService.getInstance(getApplicationContext());
        bleService.addIUBlePresenter(getClass().getName(), this);
        waitDialogUtil = new WaitDialogUtil(this);
        initView();
        initRecyclerView();
        permissionsUtil = new PermissionsUtil();
        // The permission request runs last so that anything reached from initBle finds bleService,
        // the views and recyclerAdapter already set up.
        requestPermission();

    }

    /**
     * On Android 12 (S) and newer it asks for the Bluetooth scan, advertise and connect
     * permissions plus coarse location; before that it asks only for coarse location. When
     * requestAllPermission returns true, the saved address is set to null, the device list is
     * emptied, any link is dropped and BLE is initialised again. A result under request code 1002
     * is handled in onRequestPermissionsResult.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (permissionsUtil.requestAllPermission(this, 1002, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                bleService.setBleAddressBySave(null);
                bleService.clearDataList();
                bleService.disConnectBle();
                bleService.initBle();
            }
        } else {
            if (permissionsUtil.requestAllPermission(this, 1002, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                bleService.setBleAddressBySave(null);
                bleService.clearDataList();
                bleService.disConnectBle();
                bleService.initBle();
            }
        }
    }

    /**
     * The dialog cannot be cancelled, and its only button calls requestPermission again, so the
     * screen keeps asking until the permissions are granted.
     */
    private void showNeedPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("需开启相应权限");
        builder.setTitle("提示");
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Returning true for KEYCODE_SEARCH consumes that key so it cannot act on the
                // dialog. setCancelable(false) already blocks back and outside touches.
                return i == KeyEvent.KEYCODE_SEARCH;
            }
        });
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermission();
            }
        }).show();
    }

    /**
     * Only code 1002 is handled, and only on Android M and newer. Any entry equal to -1
     * (PackageManager.PERMISSION_DENIED) counts as a refusal. Example: {0, -1, 0, 0} sets
     * hasPermissionDismiss and shows the dialog. An all-zero array, or an empty one, finds no
     * refusal and re-initialises BLE. Unlike requestPermission, this path leaves the saved address
     * as it is.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == 1002) {
                boolean hasPermissionDismiss = false;
                for (int grantResult : grantResults) {
                    if (grantResult == -1) {
                        hasPermissionDismiss = true;
                    }
                }
                if (!hasPermissionDismiss) {
                    bleService.clearDataList();
                    bleService.disConnectBle();
                    bleService.initBle();
                } else {
                    showNeedPermissionDialog();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Scanning stops and the BLE callback is removed before teardown, so scan and connect
        // events no longer reach this finished screen.
        bleService.stopScanBle();
        bleService.removeIUBlePresenter(getClass().getName());
        super.onDestroy();
    }

    private void initView() {
        actionbarBack = findViewById(R.id.actionbar_back);
        actionbarTitle = findViewById(R.id.actionbar_title);
        actionbarRight = findViewById(R.id.actionbar_right);
        scanBtn = findViewById(R.id.scan_btn);
        rebootBle = findViewById(R.id.reboot_ble);
        // The right action-bar icon becomes the refresh button handled under actionbar_right in
        // onClick.
        actionbarRight.setImageDrawable(getResources().getDrawable(R.mipmap.ic_action_refresh));
        actionbarBack.setVisibility(View.VISIBLE);
        actionbarRight.setVisibility(View.VISIBLE);
        scanBtn.setVisibility(View.VISIBLE);
        rebootBle.setVisibility(View.VISIBLE);
        actionbarBack.setOnClickListener(this);
        actionbarRight.setOnClickListener(this);
        rebootBle.setOnClickListener(this);
        scanBtn.setOnClickListener(this);
        actionbarTitle.setText(resource.getString(R.string.search_ble));
    }

    public void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 1), resource.getColor(R.color.transparent), 0, false));
        // The adapter gets the list returned by bleService.getDataList(). bleScanResult only calls
        // notifyDataSetChanged, so new devices reach the screen only through that list.
        recyclerAdapter = new RecyclerAdapter(bleService.getDataList());
        recyclerAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(recyclerAdapter);
    }

    @Override
    public void bleInitResult(int initResult) {
        // The toast is shown for every code, success included, using the text BleScanCompat gives
        // for it.
        MyToast.showLongText(this, BleScanCompat.getError(initResult));
        if (initResult == BleScanCompat.INIT_OK) {
            bleService.scanBle();
            // After a successful init the empty view shows the search hint while scanning runs,
            // and a pairing screen opens straight away.
            recyclerAdapter.setEmptyView(MyUtil.getEmptyView(this, R.string.search_ble_warn, R.mipmap.empty_img));
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            // getDefaultAdapter returns null on phones without NFC. Both that case and NFC being
            // switched off lead to the QR scanner; only enabled NFC opens NfcBleActivity.
            if (nfcAdapter == null || !nfcAdapter.isEnabled()) {
                ActivityStartUtil.startActivity(this, ScanBleQRcodeActivity.class);
            } else {
                ActivityStartUtil.startActivity(this, NfcBleActivity.class);
            }
        } else if (initResult == BleScanCompat.ERROR_POWER) {
            // ERROR_POWER asks the user to turn Bluetooth on. The answer arrives in onActivityResult
            // under request code 2002.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 2002);
            recyclerAdapter.setEmptyView(MyUtil.getEmptyView(this, R.string.search_ble_warn1, R.mipmap.empty_img));
        } else {
            // Any other init code shows its own error text, in white, as the empty view.
            recyclerAdapter.setEmptyView(MyUtil.getEmptyView(this, BleScanCompat.getError(initResult), R.mipmap.empty_img, R.color.white));
        }
    }

    @Override
    public void bleConnectResult(BluetoothDevice bleConnectDevice) {
        // The connect timeout started in onItemClick is cancelled first, so its "timed out" toast
        // does not appear over the version check.
        waitDialogUtil.cancelTimer();
        waitDialogUtil.showProgressDialog("检测硬件版本中...");
        // Asks the connected device for its version. The reply is read one second later through
        // bleService.getBleVersion, not in onGetBleMsg, which is empty here.
        bleService.sendMsg("6666BB?");
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                waitDialogUtil.cancelDialog();
                // A null version is treated as no recognised reply. The link is dropped and the
                // saved address is reset to null, so the user must pick a device again.
                if (bleService.getBleVersion() == null) {
                    MyToast.showText(BleConnectNewActivity.this, "未识别硬件版本，请重试");
                    bleService.disConnectBle();
                    bleService.setBleAddressBySave(null);
                } else {
                    // Arrays.equals compares content element by element, so a version held in a
                    // different array still matches DEVICE_VERSION2 or DEVICE_VERSION3. Any other
                    // content is rejected the same way as null.
                    if (Arrays.equals(bleService.getBleVersion(), BleStateBean.DEVICE_VERSION2) || Arrays.equals(bleService.getBleVersion(), BleStateBean.DEVICE_VERSION3)) {
                        connectV2Success();
                    } else {
                        MyToast.showText(BleConnectNewActivity.this, "硬件版本不支持");
                        bleService.disConnectBle();
                        bleService.setBleAddressBySave(null);
                    }
                }
            }
        }, 1000);
    }

    /**
     * With startType 1, a timed wait dialog (value 5) is shown. If it runs out, it returns
     * RESULT_OK and closes the screen, which bounds the socket lookup. analyzeFight and the socket
     * error paths cancel it first. With startType 2 the result is returned at once. Other values
     * do nothing, and the user stays connected on the list.
     */
    private void connectV2Success() {
        if (startType == 1) {
            waitDialogUtil.showDialogWithTime("进入对局中...", 5, new WaitDialogUtil.TimerFinishCallBack() {
                @Override
                public void onFinish() {
                    setResult(RESULT_OK);
                    finish();
                }
            });
            getFightDetail(fightId);
        } else if (startType == 2) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 获取对局信息
     */
    private void getFightDetail(int fightId) {
        // The "Fight" command carries the fight id and the user id stored in preferences.
        FightData fightData = new FightData();
        fightData.cmd = "Fight";
        fightData.fight = fightId;
        fightData.user = sharePreferenceUtil.getUserId();
        socketService.sendSocketMsg(fightData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String successData) {
                // Replies can arrive after the screen has closed. The ActivityCollector check on
                // nowClass drops them, so no toast, request or finish runs for a gone activity.
                if (!ActivityCollector.isActivityExist(nowClass)) return;
                // The TypeToken keeps the generic SocketBean<FightBean> type for Gson. Only its
                // data field is used.
                Type type = new TypeToken<SocketBean<FightBean>>() {}.getType();
                FightBean fightBean = new Gson().<SocketBean<FightBean>>fromJson(successData, type).data;
                getFightPlayer(fightBean);
            }

            @Override
            public void sendMsgFailure(String failureMsg) {
                if (!ActivityCollector.isActivityExist(nowClass)) return;
                MyToast.showText(BleConnectNewActivity.this, failureMsg);
                waitDialogUtil.cancelTimer();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void sendMsgInvalid(String invalidMsg) {
                if (!ActivityCollector.isActivityExist(nowClass)) return;
                MyToast.showText(BleConnectNewActivity.this, invalidMsg);
                waitDialogUtil.cancelTimer();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * 获取对局成员信息
     */
    private void getFightPlayer(FightBean fightBean) {
        // Asks for the current user's own membership, so user and targetUser are the same stored
        // id.
        PlayerData playerData = new PlayerData();
        playerData.cmd = "Player";
        playerData.fight = fightBean.fight;
        playerData.user = sharePreferenceUtil.getUserId();
        playerData.targetUser = sharePreferenceUtil.getUserId();
        socketService.sendSocketMsg(playerData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String successData) {
                if (!ActivityCollector.isActivityExist(nowClass)) return;
                Type type = new TypeToken<SocketBean<FightMemberBean>>() {}.getType();
                FightMemberBean player = new Gson().<SocketBean<FightMemberBean>>fromJson(successData, type).data;
                // The member record is attached to the FightBean, and analyzeFight uses it to tell
                // a joined player from an outsider.
                fightBean.player = player;
                analyzeFight(fightBean);
            }

            @Override
            public void sendMsgFailure(String failureMsg) {
                if (!ActivityCollector.isActivityExist(nowClass)) return;
                analyzeFight(fightBean);
            }

            @Override
            public void sendMsgInvalid(String invalidMsg) {
                if (!ActivityCollector.isActivityExist(nowClass)) return;
                MyToast.showText(BleConnectNewActivity.this, invalidMsg);
                waitDialogUtil.cancelTimer();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * 解析FightBean参数，判断进入对局界面
     */
    private void analyzeFight(FightBean fightBean) {
        if (!TextUtils.isEmpty(fightBean.startTime) && (fightBean.player == null)) {
            MyToast.showLongText(this, "对局已经开始，请等待下一局");
        } else if (TextUtils.isEmpty(fightBean.startTime) && (fightBean.player == null)) {
            ActivityStartUtil.startPrepareFightNewActivity(BleConnectNewActivity.this, fightId);
        } else {
            if (fightBean.fightTypeId == 4) {
                // The presenter singleton gets the fight and user ids before its activity is
                // started, so the data is in place when that screen opens.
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
        }
        // Every branch ends here. Cancelling the timer keeps the connectV2Success expiry from
        // calling setResult and finish a second time.
        waitDialogUtil.cancelTimer();
        finish();
    }

    @Override
    public void bleDisConnect() {
        // The list is cleared through the service and handed back to the adapter with setNewData,
        // so the view shows it empty. Scanning then restarts so the user can pick a device again.
        bleService.getDataList().clear();
        recyclerAdapter.setNewData(bleService.getDataList());
        bleService.scanBle();
        // Also cancels a connect or lookup wait that is still running, so its timeout callback
        // does not fire after the disconnect.
        waitDialogUtil.cancelTimer();
        MyToast.showText(this, "连接已断开");
    }

    @Override
    public void onGetBleMsg(byte[] msg) {

    }

    @Override
    public void bleScanResult(BluetoothDevice scanBleDevice) {
        // The device argument is not used; the adapter redraws from the shared list that the
        // service fills.
        recyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void bleReconnectStart() {

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The dialog reads the device name at tap time. Confirming stops the scan and starts a
        // timed wait (value 8) that only toasts a timeout if no connection result cancels it.
        CustomDialog dialog = new CustomDialog(this, R.style.dialog);
        dialog.setTitle("连接设备").setContent("是否连接" + bleService.getDataList().get(position).getName()).setPositiveButton("确定", new CustomDialog.OnPositiveListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                bleService.stopScanBle();
                waitDialogUtil.showDialogWithTime("正在连接蓝牙...", 8, new WaitDialogUtil.TimerFinishCallBack() {
                    @Override
                    public void onFinish() {
                        MyToast.showText(BleConnectNewActivity.this, "蓝牙连接超时，请重试");
                    }
                });
                // The list can be cleared by refresh, restart or disconnect while the dialog is
                // open, so the position is read again here. If it is now out of range, the
                // exception is caught, a "please retry" toast is shown and the wait is cancelled.
                try {
                    bleService.connectBle(bleService.getDataList().get(position));
                } catch (IndexOutOfBoundsException e) {
                    MyToast.showText(BleConnectNewActivity.this, "请重试");
                    waitDialogUtil.cancelTimer();
                }
                // Closes the confirmation dialog whether or not connectBle was reached.
                dialog.cancel();
            }
        }).setNegativeButton("取消", new CustomDialog.OnNegativeListener() {
            @Override
            public void onNegativeClick(Dialog dialog) {

            }
        }).show();
        dialog.setCancelOutside(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.actionbar_right:
                // Refresh empties the list and the view, then scans if Bluetooth is on. Otherwise
                // it goes through initBle and bleInitResult again.
                bleService.clearDataList();
                recyclerAdapter.notifyDataSetChanged();
                if (bleService.isBleEnabled()) {
                    bleService.scanBle();
                } else {
                    bleService.initBle();
                }
                break;
            case R.id.reboot_ble:
                CustomDialog dialog1 = new CustomDialog(this, R.style.dialog);
                dialog1.setTitle("重启蓝牙").setContent("是否重启？").setPositiveButton("确定", new CustomDialog.OnPositiveListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        waitDialogUtil.showProgressDialog("重启蓝牙中...");
                        // The restart closes Bluetooth, and the list is cleared and BLE
                        // initialised only after a fixed 2000 ms delay. The progress dialog covers
                        // that gap and is dismissed when the delayed step runs.
                        bleService.closeBle();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                waitDialogUtil.cancelDialog();
                                bleService.clearDataList();
                                recyclerAdapter.notifyDataSetChanged();
                                bleService.initBle();
                            }
                        }, 2000);
                        dialog.cancel();
                    }
                }).setNegativeButton("取消", new CustomDialog.OnNegativeListener() {
                    @Override
                    public void onNegativeClick(Dialog dialog) {

                    }
                }).show();
                dialog1.setCancelOutside(true);
                break;
            case R.id.scan_btn:
                // Same NFC-or-QR choice as after a successful init.
                NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
                if (nfcAdapter == null || !nfcAdapter.isEnabled()) {
                    ActivityStartUtil.startActivity(this, ScanBleQRcodeActivity.class);
                } else {
                    ActivityStartUtil.startActivity(this, NfcBleActivity.class);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("dasdassa", requestCode + "   " + resultCode);
        // Only request 2002 with RESULT_OK, meaning the user turned Bluetooth on, re-initialises
        // BLE. A refusal leaves the hint set in bleInitResult.
        if (requestCode == 2002 && resultCode == RESULT_OK) {
            bleService.clearDataList();
            recyclerAdapter.notifyDataSetChanged();
            bleService.initBle();
        }
    }

    /**
     * Each row shows the device name and address, with a team icon chosen from
     * MyUtil.groupByBlueTooth on the name. "蓝队" gets the blue icon; "红队" and any other result get
     * the red one.
     */
    private class RecyclerAdapter extends BaseQuickAdapter<BluetoothDevice, BaseViewHolder> {

        public RecyclerAdapter(List<BluetoothDevice> data) {
            super(R.layout.item_bluetooth, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BluetoothDevice item) {
            helper.setText(R.id.blue_name, item.getName());
            helper.setText(R.id.mac_adress, item.getAddress());
            if (MyUtil.groupByBlueTooth(item.getName()).equals("红队")) {
                helper.setImageResource(R.id.ble_img, R.mipmap.fight_red);
            } else if (MyUtil.groupByBlueTooth(item.getName()).equals("蓝队")) {
                helper.setImageResource(R.id.ble_img, R.mipmap.fight_bule);
            } else {
                helper.setImageResource(R.id.ble_img, R.mipmap.fight_red);
            }
        }
    }

    /**
     * The socket connection callbacks and receiveMsg are empty. This screen uses the socket only
     * through the callbacks passed to sendSocketMsg.
     */
    @Override
    public void connectFail() {

    }

    @Override
    public void connectIng() {

    }

    @Override
    public void connectSuccess() {

    }

    @Override
    public void disConnect() {

    }

    @Override
    public void exceptionCatch(Throwable e) {

    }

    @Override
    public void reConnectFail() {

    }

    @Override
    public void reConnectSuccess() {

    }

    @Override
    public void receiveMsg(String cmd, String msg) {

    }

}
