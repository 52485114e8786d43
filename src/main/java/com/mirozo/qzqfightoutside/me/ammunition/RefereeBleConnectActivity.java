/*
 * Lists nearby Bluetooth devices found by the shared RBleService and connects to the one the user
 * picks. onCreate registers this activity as the service's callback, checks coarse location
 * permission and, once it is granted, resets the service and calls initBle. The service then
 * reports back through bleInitResult, bleScanResult, bleConnectResult and bleDisConnect, which
 * refresh the list, start scans or leave the screen. A successful connection opens
 * ModifyAmmunitionBoxActivity and finishes this one, and onDestroy stops scanning and clears the
 * callback.
 */
package com.mirozo.qzqfightoutside.me.ammunition;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirozo.app.ble.BleScanCompat;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.BaseActivity;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.PermissionsUtil;
import com.mirozo.qzqfightoutside.widget.CustomDialog.CustomDialog;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.deciration.VerticalItemDecoration;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;

import java.util.List;

/**
 * Acts as the service's IBleConnectActivity callback and also handles list item taps and button
 * clicks itself.
 */
public class RefereeBleConnectActivity extends BaseActivity implements IBleConnectActivity, BaseQuickAdapter.OnItemClickListener
        , View.OnClickListener {
    private ImageView actionbarBack;
    private TextView actionbarTitle;
    private ImageView actionbarRight;
    private Button scanBtn;
    private Button rebootBle;
    private RecyclerView recyclerView;
    /**
     * Built over rBleService.getDataList(), so most list changes are made through the service and
     * followed by a notify call here.
     */
    private RecyclerAdapter recyclerAdapter;
    private PermissionsUtil permissionsUtil;
    /**
     * Shared instance: it gets this activity as its callback in onCreate and loses it in
     * onDestroy.
     */
    private RBleService rBleService;
    /**
     * Shows the timed "connecting" dialog; success, disconnect and a failed device lookup each
     * cancel its timer.
     */
    private WaitDialogUtil waitDialogUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_no_refresh);
        // Passing the application context means the long-lived instance's context is not this
        // activity; only the callback reference points here.
        rBleService = RBleService.getInstance(getApplicationContext());
        // Registered before initBle so the init result has somewhere to go.
        rBleService.setIBleConnectActivity(this);
        waitDialogUtil = new WaitDialogUtil(this);
        initView();
        // Needs rBleService set above, because the adapter is built from its device list.
        initRecyclerView();
        permissionsUtil = new PermissionsUtil();
        // When requestAllPermission returns false, the reset below is skipped and runs instead
        // from onRequestPermissionsResult after a grant for request 1002.
        if (!permissionsUtil.requestAllPermission(this, 1002, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return;
        }
        // The saved address is cleared, old devices and any connection are dropped, and initBle's
        // outcome comes back through bleInitResult.
        rBleService.setBleAddressBySave(null);
        rBleService.clearDataList();
        rBleService.disConnectBle();
        rBleService.initBle();
    }

    /**
     * 需要获取权限的提示
     */
    private void showNeedPermissionDialog() {
        // The dialog cannot be dismissed, and its only button asks again under code 1002, so each
        // denial loops back through onRequestPermissionsResult to this dialog.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage("需开启相应权限");
        alertDialog.setTitle("提示");
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });//禁用搜索按键
        alertDialog.setCancelable(false);//物理返回键不能用
        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                permissionsUtil.requestPermission(RefereeBleConnectActivity.this, 1002, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runtime permissions exist only from Android M, so on older versions this callback does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == 1002) {
                for (String permission : permissions) {
                    if (TextUtils.equals(permission, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            // On a grant, the same reset as onCreate is repeated, except that
                            // setBleAddressBySave(null) is not called here.
                            rBleService.clearDataList();
                            rBleService.disConnectBle();
                            rBleService.initBle();
                        } else {
                            showNeedPermissionDialog();
                        }
                    }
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
        // Stops scanning and clears the callback before super, so the service stops calling into
        // this activity once it is destroyed.
        rBleService.stopScanBle();
        rBleService.setIBleConnectActivity(null);
        super.onDestroy();
    }

    //控件初始化
    private void initView() {
        actionbarBack = findViewById(R.id.actionbar_back);
        actionbarTitle = findViewById(R.id.actionbar_title);
        actionbarRight = findViewById(R.id.actionbar_right);
        scanBtn = findViewById(R.id.scan_btn);
        scanBtn.setVisibility(View.GONE);
        rebootBle = findViewById(R.id.reboot_ble);

        // The refresh icon and scan_btn share a branch in onClick, so both trigger the same
        // rescan.
        actionbarRight.setImageDrawable(getResources().getDrawable(R.mipmap.ic_action_refresh));
        actionbarBack.setVisibility(View.VISIBLE);
        actionbarRight.setVisibility(View.VISIBLE);
        scanBtn.setVisibility(View.VISIBLE);
        rebootBle.setVisibility(View.VISIBLE);
        actionbarBack.setOnClickListener(this);
        actionbarRight.setOnClickListener(this);
        rebootBle.setOnClickListener(this);
        scanBtn.setOnClickListener(this);
        actionbarTitle.setText("搜索弹药箱");
    }

    //初始化RecyclerView
    public void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A 1dp gap converted to pixels and drawn transparent, so rows are only spaced apart.
        int divider = MyUtil.dip2px(this, 1.0f);
        recyclerView.addItemDecoration(new VerticalItemDecoration(divider, resource.getColor(R.color.transparent), 0, false));
        recyclerAdapter = new RecyclerAdapter(rBleService.getDataList());
        recyclerAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(recyclerAdapter);
    }

    @Override
    public void bleInitResult(int result) {
        // A toast appears for every result, including INIT_OK.
        MyToast.showLongText(this, BleScanCompat.getError(result));
        // INIT_OK means Bluetooth is ready, so scanning starts. ERROR_POWER means the adapter is off,
        // so the system enable prompt is raised under request code 2002, which onActivityResult handles.
        if (result == BleScanCompat.INIT_OK) {
            rBleService.scanBle();
            recyclerAdapter.setEmptyView(MyUtil.getEmptyView(this, R.string.search_ble_warn, R.mipmap.empty_img));
        } else if (result == BleScanCompat.ERROR_POWER) {
            //如果没有开启蓝牙
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 2002);
            recyclerAdapter.setEmptyView(MyUtil.getEmptyView(this, R.string.search_ble_warn1, R.mipmap.empty_img));
        } else {
            // For any other code, the empty view shows the getError text in white.
            recyclerAdapter.setEmptyView(MyUtil.getEmptyView(this, BleScanCompat.getError(result), R.mipmap.empty_img, R.color.white));
        }
    }

    @Override
    public void bleConnectResult(BluetoothDevice device) {
        // Cancelling the timer stops the 8-second timeout toast from firing after a successful
        // connection.
        waitDialogUtil.cancelTimer();
        connectV2Success();
    }

    //连接弹药箱成功跳转到修改弹药箱界面
    private void connectV2Success() {
        // finish() leads to onDestroy, which stops scanning and unregisters this activity.
        ActivityStartUtil.startActivity(this, ModifyAmmunitionBoxActivity.class);
        finish();
    }

    @Override
    public void bleDisConnect() {
        // The list is emptied and handed back to the adapter, and then the scan restarts on its
        // own.
        rBleService.getDataList().clear();
        recyclerAdapter.setNewData(rBleService.getDataList());
        //断开后自动重新扫描
        rBleService.scanBle();
        waitDialogUtil.cancelTimer();
        MyToast.showText(this, "连接已断开");
    }

    @Override
    public void bleScanResult(BluetoothDevice device) {
        // The device argument is not used; the whole list is redrawn from the service's data.
        recyclerAdapter.notifyDataSetChanged();
    }

    //设置RecyclerView的适配器
    private class RecyclerAdapter extends BaseQuickAdapter<BluetoothDevice, BaseViewHolder> {

        public RecyclerAdapter(List<BluetoothDevice> data) {
            super(R.layout.item_bluetooth, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, BluetoothDevice bluetoothDevice) {
            holder.setText(R.id.blue_name, bluetoothDevice.getName());
            holder.setText(R.id.mac_adress, bluetoothDevice.getAddress());
            holder.setImageResource(R.id.ble_img, R.mipmap.ble_ammunition);

        }
    }

    //RecyclerView点击监听事件
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {

        // The device name comes from the list at the tapped position as it stands when the dialog
        // opens.
        final CustomDialog dialog = new CustomDialog(this, R.style.dialog);
        dialog.setTitle("连接弹药箱").setContent("是否连接" + rBleService.getDataList().get(position).getName())
                .setPositiveButton("确定", new CustomDialog.OnPositiveListener() {
                    @Override
                    public void onPositiveClick(Dialog alertDialog) {
                        // Scanning stops first. If neither bleConnectResult nor bleDisConnect
                        // cancels the 8-second wait, onFinish shows the timeout toast.
                        rBleService.stopScanBle();
                        //判断连接是否超时
                        waitDialogUtil.showDialogWithTime("正在连接弹药箱...", 8, new WaitDialogUtil.TimerFinishCallBack() {
                            @Override
                            public void onFinish() {
                                MyToast.showText(RefereeBleConnectActivity.this, "蓝牙连接超时，请重试");
                            }
                        });

                        // position was captured when the dialog opened. If the list was cleared in
                        // the meantime (for example by a refresh or a disconnect), get throws:
                        // position 2 on an empty list reaches the catch, which cancels the timer.
                        try {
                            rBleService.connectBle(rBleService.getDataList().get(position));
                        } catch (IndexOutOfBoundsException e) {
                            MyToast.showText(RefereeBleConnectActivity.this, "请重试");
                            waitDialogUtil.cancelTimer();
                        }
                        alertDialog.cancel();
                    }
                }).setNegativeButton("取消", new CustomDialog.OnNegativeListener() {
            @Override
            public void onNegativeClick(Dialog alertDialog) {

            }
        }).show();
        // Tapping outside closes the dialog, which does nothing, the same as the empty Cancel
        // handler.
        dialog.setCancelOutside(true);
    }


    //按键监听事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.scan_btn:
            case R.id.actionbar_right:
                // When Bluetooth is off, initBle reports ERROR_POWER through bleInitResult, which raises
                // the enable prompt instead of scanning.
                rBleService.clearDataList();
                // Notifying right after clearing empties the visible list before new results
                // arrive.
                recyclerAdapter.notifyDataSetChanged();
                // When Bluetooth is on, a scan starts at once.
                if (rBleService.isBleEnabled()) {
                    rBleService.scanBle();
                } else {
                    rBleService.initBle();
                }
                break;
            case R.id.reboot_ble:
                // Reboot flow: show a progress dialog, close Bluetooth, wait 2000 ms, then clear
                // the list and call initBle, whose result arrives in bleInitResult.
                final CustomDialog dialog1 = new CustomDialog(this, R.style.dialog);
                dialog1.setTitle("重启蓝牙").setContent("是否重启？")
                        .setPositiveButton("确定", new CustomDialog.OnPositiveListener() {
                    @Override
                    public void onPositiveClick(Dialog alertDialog) {
                        waitDialogUtil.showProgressDialog("重启蓝牙中...");
                        rBleService.closeBle();
                        // A no-argument Handler posts to the current thread's looper, here the UI
                        // thread, so the delayed adapter update runs where view changes are
                        // allowed.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //过2秒后执行，否则关闭蓝牙未完成。。
                                waitDialogUtil.cancelDialog();
                                // 清除数据，声明不再连接任何设备
                                rBleService.clearDataList();
                                recyclerAdapter.notifyDataSetChanged();
                                //初始化蓝牙等待连接
                                rBleService.initBle();
                            }
                        }, 2000);
                        // Only the confirm dialog closes here; the progress dialog stays until the
                        // delayed runnable cancels it.
                        alertDialog.cancel();
                    }
                }).setNegativeButton("取消", new CustomDialog.OnNegativeListener() {
                    @Override
                    public void onNegativeClick(Dialog alertDialog) {

                    }
                }).show();
                dialog1.setCancelOutside(true);
                break;
            default:
                break;
        }
    }

    //设置当onActivityResult回调后执行的函数
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //当这个对话框返回成功后
        if (requestCode == 2002 && resultCode == Activity.RESULT_OK) {
            rBleService.clearDataList();
            recyclerAdapter.notifyDataSetChanged();
            //初始化蓝牙等待连接
            rBleService.initBle();
        }
    }
}
