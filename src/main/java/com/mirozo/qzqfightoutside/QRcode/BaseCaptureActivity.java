/*
 * Base screen for scanning QR codes. In onCreate it asks for the camera permission on API 23 and
 * up, binds the action bar, torch, NFC and list controls, and builds a CaptureHelper that drives
 * the preview surface and viewfinder in single-scan mode with beep and vibration. Text decoded
 * from the live camera, and text decoded on an IO thread from a picked gallery image, both arrive
 * in onResultCallback. Subclasses override that method to handle a result, and call
 * restartPreviewAndDecodeDelay to scan again. Lifecycle and touch calls are forwarded to the
 * helper, and onDestroy drops any pending restart and any running image decode.
 */
package com.mirozo.qzqfightoutside.QRcode;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.zxing.CaptureHelper;
import com.king.zxing.OnCaptureCallback;
import com.king.zxing.ViewfinderView;
import com.king.zxing.camera.CameraConfigurationUtils;
import com.king.zxing.camera.CameraManager;
import com.king.zxing.util.CodeUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.BaseImmersiveActivity;
import com.mirozo.qzqfightoutside.http.HttpResultData.Media;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BaseCaptureActivity extends BaseImmersiveActivity implements OnCaptureCallback, View.OnClickListener {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; both
     * sides only need to agree on the value.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 1000;
    /**
     * Built in onCreate, so subclasses can use it (directly or via getCaptureHelper) only after
     * calling super.onCreate.
     */
    protected CaptureHelper mCaptureHelper;
    private SurfaceView surfaceView;
    protected ViewfinderView viewfinderView;
    /**
     * Created on the main thread when the activity is constructed; it holds the delayed restart
     * posted by restartPreviewAndDecodeDelay, and onDestroy clears it.
     */
    private Handler handler = new Handler();

    /**
     * Passed to setImmersiveLayout right after it is looked up.
     */
    private RelativeLayout actionbarLayout;//沉浸式获取高度
    private ImageView actionbarBack;
    private TextView actionbarTitle;
    private TextView actionbarRight;
    protected LinearLayout flashLayout;
    protected LinearLayout openNfcLayout;
    protected TextView chooseListLayout;
    protected ImageView flash;
    protected ImageView openNfc;
    protected TextView openNfcMsg;
    /**
     * Torch state as last written by setTorch; it starts false (torch off). onClick passes it to
     * setTorch, which inverts it.
     */
    private boolean flashState;

    /**
     * Progress dialog shown while a picked image is decoded off the main thread; it is dismissed
     * in both onNext and onError.
     */
    private WaitDialogUtil waitDialogUtil;

    /**
     * Collects the subscriptions of image decodes so onDestroy can dispose them, and a late decode
     * result is then not delivered to a destroyed activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_capture);

        // 判断 Android 版本是否不低于23
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // If the permission is missing it is requested, but setup continues below without
            // waiting; the answer arrives later in onRequestPermissionsResult.
            int checkCallPhonePermission = checkSelfPermission(Manifest.permission.CAMERA);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
            }
        }

        waitDialogUtil = new WaitDialogUtil(this);

        actionbarLayout = findViewById(R.id.actionbar_layout);
        setImmersiveLayout(actionbarLayout);
        actionbarBack = (ImageView) findViewById(R.id.actionbar_back);
        actionbarTitle = (TextView) findViewById(R.id.actionbar_title);
        actionbarRight = (TextView) findViewById(R.id.actionbar_right);
        flashLayout = (LinearLayout) findViewById(R.id.flash_layout);
        openNfcLayout = (LinearLayout) findViewById(R.id.open_nfc_layout);
        chooseListLayout = (TextView) findViewById(R.id.choose_list_layout);
        flash = (ImageView) findViewById(R.id.flash);
        openNfc = (ImageView) findViewById(R.id.open_nfc);
        openNfcMsg = (TextView) findViewById(R.id.open_nfc_msg);
        surfaceView = findViewById(R.id.surfaceView);
        viewfinderView = findViewById(R.id.viewfinderView);

        // continuousScan(false) asks the helper for one result per scan, which is why subclasses
        // call restartPreviewAndDecodeDelay to scan again; the helper is configured before its
        // onCreate is called.
        mCaptureHelper = new CaptureHelper(this, surfaceView, viewfinderView);
        mCaptureHelper
                .setOnCaptureCallback(this)
                .playBeep(true)
                .vibrate(true)
                .supportVerticalCode(false)
                .continuousScan(false);
        mCaptureHelper.onCreate();

        // hasTorch checks the device feature, not the open camera; without a flash the torch
        // button is hidden and setTorch is never reached from the UI.
        if (!hasTorch()) {
            flashLayout.setVisibility(View.GONE);
        }

        // Five controls share this listener, but onClick only has cases for the back, right and
        // flash ids. Until setBleView or setNfcView replaces their listener, clicks on the NFC and
        // list controls do nothing.
        actionbarBack.setOnClickListener(this);
        actionbarRight.setOnClickListener(this);
        flashLayout.setOnClickListener(this);
        openNfcLayout.setOnClickListener(this);
        chooseListLayout.setOnClickListener(this);
    }

    /**
     * Shows the list control and replaces this activity's click listener with the caller's.
     */
    protected void setBleView(View.OnClickListener onClickListener) {
        chooseListLayout.setVisibility(View.VISIBLE);
        chooseListLayout.setOnClickListener(onClickListener);
    }

    /**
     * Shows the NFC control, replaces its click listener and sets its caption text.
     */
    protected void setNfcView(View.OnClickListener onClickListener, String message) {
        openNfcLayout.setVisibility(View.VISIBLE);
        openNfcLayout.setOnClickListener(onClickListener);
        openNfcMsg.setText(message);
    }

    /**
     * Swaps the NFC icon and enables or disables the layout; a disabled layout does not deliver
     * clicks to the listener set by setNfcView.
     */
    protected void setNfcUsable(boolean isUsable) {
        if (isUsable) {
            openNfc.setImageResource(R.mipmap.nfc_u);
            openNfcLayout.setEnabled(true);
        } else {
            openNfc.setImageResource(R.mipmap.nfc_d);
            openNfcLayout.setEnabled(false);
        }
    }

    /**
     * Overloads Activity.setTitle(CharSequence) with a String parameter, so a call with a String
     * argument picks this one and writes to the custom action bar title.
     */
    protected void setTitle(String title) {
        actionbarTitle.setText(title);
    }

    /**
     * 开关手电筒
     *
     * @param newSetting 当前手电筒状态，手电筒将被切换为相反状态
     */
    public void setTorch(boolean newSetting) {
        // The argument is the current state and the opposite is written. For example, with
        // flashState false, setTorch(false) turns the torch on, sets flashState to true and shows
        // flash_u. It reads the helper's open camera, so it needs the preview to be running.
        CameraManager cameraManager = mCaptureHelper.getCameraManager();
        Camera camera = cameraManager.getOpenCamera().getCamera();
        Camera.Parameters parameters = camera.getParameters();
        CameraConfigurationUtils.setTorch(parameters, !newSetting);
        // Camera.Parameters is a copy; the torch change only takes effect once it is written back
        // with setParameters.
        camera.setParameters(parameters);
        flashState = !newSetting;
        if (flashState) {
            flash.setImageResource(R.mipmap.flash_u);
        } else {
            flash.setImageResource(R.mipmap.flash_d);
        }
    }

    /**
     * 判断是否支持手电筒
     */
    public boolean hasTorch() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    protected ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    protected CaptureHelper getCaptureHelper() {
        return mCaptureHelper;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded after super so the helper follows the activity's resume and pause.
        mCaptureHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCaptureHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending restart runnable is removed and running decodes are disposed before the helper
        // is destroyed, so none of them reach the helper or the UI afterward.
        handler.removeCallbacksAndMessages(null);
        disposables.dispose();
        mCaptureHelper.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch events go to the helper first, and the framework result from super is what gets
        // returned.
        mCaptureHelper.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onResultCallback(String result) {
        return false;
    }

    /**
     * Restarts preview and decoding after 2000 ms rather than at once, so a code still in front of
     * the camera is not decoded again immediately after a message is shown.
     */
    public void restartPreviewAndDecodeDelay() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCaptureHelper.restartPreviewAndDecode();
            }
        }, 2000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant is checked, because onCreate requests a single permission. An empty
        // array (request interrupted) does nothing. On denial, the dialog's only button closes the
        // screen.
        if (grantResults.length > 0 && requestCode == REQUEST_PERMISSION_CAMERA) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("请在系统设置中为App开启摄像头权限后重试")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Receives images from the picker opened by the action bar's right button, converts them to
     * Media and decodes the path of the first one.
     */
    private OnResultCallbackListener<LocalMedia> pictureSelectCallBack = new OnResultCallbackListener<LocalMedia>() {
        @Override
        public void onResult(List<LocalMedia> resultList) {
            // An empty selection does nothing, and when several images come back only the first
            // one is decoded.
            if (resultList.size() > 0) {
                waitDialogUtil.showProgressDialog("");
                Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        // Runs on an IO thread. If parseCode yields null, RxJava 2 turns the null
                        // onNext into a NullPointerException delivered to onError, so the user
                        // sees a toast instead of a result.
                        String result = CodeUtils.parseCode(((Media) MyUtil.localMediaToMedia(resultList).get(0)).path);
                        emitter.onNext(result);
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Registered so onDestroy can dispose this decode.
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(String bitmap) {
                                waitDialogUtil.cancelDialog();
                                onResultCallback(bitmap);
                            }

                            @Override
                            public void onError(Throwable e) {
                                waitDialogUtil.cancelDialog();
                                // Shows the exception's message as a toast; no scan restart is
                                // scheduled here.
                                MyToast.showText(BaseCaptureActivity.this, e.getMessage());
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        }

        @Override
        public void onCancel() {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles picker results that come back through the activity-result route with
        // CHOOSE_REQUEST. Unlike pictureSelectCallBack, it reads LocalMedia.getPath directly and
        // skips the conversion to Media.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> resultList = PictureSelector.obtainMultipleResult(data);

            if (resultList.size() > 0) {
                waitDialogUtil.showProgressDialog("");
                Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        // Only the first picked image is decoded, on an IO thread, with the result
                        // delivered on the main thread as in the callback above.
                        String result = CodeUtils.parseCode(resultList.get(0).getPath());
                        emitter.onNext(result);
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(String bitmap) {
                                waitDialogUtil.cancelDialog();
                                onResultCallback(bitmap);
                            }

                            @Override
                            public void onError(Throwable e) {
                                waitDialogUtil.cancelDialog();
                                MyToast.showText(BaseCaptureActivity.this, e.getMessage());
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flash_layout://开关手电筒
                // Passes the current state; setTorch writes and stores its inverse.
                setTorch(flashState);
                break;
            case R.id.actionbar_back://返回
                finish();
                break;
            case R.id.actionbar_right:
                // Opens an image picker whose result goes to pictureSelectCallBack, which runs the
                // decode.
                MyUtil.getPictureConfig(this, PictureMimeType.ofImage(), 1, 9, 1,
                        false, false, new ArrayList<LocalMedia>(), pictureSelectCallBack);
                break;
        }
    }
}
