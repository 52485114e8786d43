/*
 * Runs one user's view of a target-shooting group, driven by socket messages through the presenter
 * from UFightTargetPresenter.getInstance. On create it keeps the screen awake, builds views,
 * animations and dialogs, registers itself with the presenter and requests the group's score,
 * which fills groupScoreBean. The start button uses that bean to choose between a 5-second
 * countdown ending in a Start command and a Stop command, which then fetches the round's result
 * into a dialog. Server pushes for shots, removal and connection state arrive through the
 * IUTargetRoomDetailActivity callbacks, and a Timer posting to the handler each second advances
 * the elapsed-time field shown on screen.
 */
package com.mirozo.qzqfightoutside.fighttarget.user;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.BaseActivity;
import com.mirozo.qzqfightoutside.fight.voice.VoiceImpl;
import com.mirozo.qzqfightoutside.fighttarget.bean.GroupScoreBean;
import com.mirozo.qzqfightoutside.fighttarget.bean.UGroupItemBean;
import com.mirozo.qzqfightoutside.fighttarget.socketData.GetScoreData;
import com.mirozo.qzqfightoutside.fighttarget.socketData.ShotAccept;
import com.mirozo.qzqfightoutside.fighttarget.socketData.StartAccept;
import com.mirozo.qzqfightoutside.fighttarget.socketData.StartData;
import com.mirozo.qzqfightoutside.fighttarget.socketData.StopData;
import com.mirozo.qzqfightoutside.fighttarget.socketData.UnBindData;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.socket.data.SocketBean;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.widget.CustomCountDownTimer;
import com.mirozo.qzqfightoutside.widget.CustomDialog.CustomDialog;
import com.mirozo.qzqfightoutside.widget.CustomDialog.TargetResultDialog;
import com.mirozo.qzqfightoutside.widget.CustomImageView.FitImageView;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;
import com.mirozo.qzqfightoutside.widget.widgetUtils.MyFrameAnimation;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the presenter's view callback, the click listener for the start and exit buttons, and
 * the listener for the result dialog's buttons, so every event path ends in methods of this class.
 */
public class UTargetRoomDetailActivity extends BaseActivity implements IUTargetRoomDetailActivity, View.OnClickListener, TargetResultDialog.OnBtnListener {
    private LinearLayout bottomLayout;
    private ImageView userImg;
    private TextView mode;
    private TextView status;
    private TextView targetName;
    private TextView shotTime;
    private TextView shotCount;
    private TextView userName;
    private ImageView startBtn;
    private ImageView exitBtn;
    private TextView socketTip;
    private FrameLayout countDownLayout;
    private TextView countDownText;

    private LinearLayout tvLeftLayout;
    private LinearLayout tvRightLayout;

    private FitImageView bgImg;
    private FitImageView bgDimg;
    private FitImageView targetImg;
    private AlphaAnimation bgShowAnim;
    private AlphaAnimation bgCloseAnim;
    private MyFrameAnimation frameAnimation;

    private CustomCountDownTimer startTimer;
    private WaitDialogUtil waitDialogUtil;
    /**
     * Null until the first GetScore reply arrives, and onClick ignores both buttons while it is
     * null. Its group field is replaced by the Start and Stop replies, so isStart always reads the
     * latest server copy.
     */
    private GroupScoreBean groupScoreBean;
    private UFightTargetPresenter presenter;
    private VoiceImpl voice;
    private PowerManager.WakeLock sCpuWakeLock;//屏幕常亮
    /**
     * Built once in initDialog and reused to show each finished round's result.
     */
    private TargetResultDialog dialog;
    /**
     * Elapsed milliseconds of the running round: set from server times in setShotTime, then raised
     * by 1000 on each TIME_REFRESH message.
     */
    private long time = 0;
    /**
     * Non-null only while the elapsed clock runs; setShotTime creates one only when it is null,
     * and stopShotTime cancels it and sets it back to null.
     */
    private Timer timer;
    final private int TIME_REFRESH = 0x0e;
    /**
     * Created during activity construction, so it is bound to the main thread's looper. The Timer
     * thread cannot touch views, so it only posts TIME_REFRESH and the text update runs here. For
     * example, time 65000 becomes 66000 and is formatted by MyUtil.getDistanceTime.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_REFRESH:
                    time += 1000;
                    shotTime.setText(MyUtil.getDistanceTime(time));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_u_target_room);

        //保持唤醒屏幕
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The dim wake lock keeps the screen on while shooting goes on; it is acquired for the
        // activity's whole life and released in onDestroy.
        sCpuWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "mirozo:qzqLock");
        sCpuWakeLock.acquire();

        // initView must run before initAnim, because the frame animation is bound to targetImg.
        // waitDialogUtil and the presenter link must exist before initSocket, which shows the wait
        // dialog and sends through the presenter.
        initView();
        initAnim();
        initDialog();
        initVoice();
        waitDialogUtil = new WaitDialogUtil(this);
        presenter = UFightTargetPresenter.getInstance(getApplicationContext());
        presenter.setIUTargetRoomDetailActivity(this);
        initSocket();
    }

    private void initVoice() {
        voice = new VoiceImpl(this, new VoiceImpl.OnVoicePlayState() {
            @Override
            public void onPlay(String userName, String voiceTip) {

            }

            @Override
            public void onComplete() {

            }
        });
        voice.resetPlayer();
    }

    private void initView() {
        socketTip = findViewById(R.id.socket_tip);

        tvLeftLayout = findViewById(R.id.tv_left_layout);
        tvRightLayout = findViewById(R.id.tv_right_layout);
        RelativeLayout.LayoutParams tvLeftParam = (RelativeLayout.LayoutParams) tvLeftLayout.getLayoutParams();
        // Sizes are scaled from a 1080-wide design. On a 720-pixel screen the width is
        // 720*425/1080 = 283, and the height is 283*265/425 = 176 after integer division.
        tvLeftParam.width = screenWidth * 425 / 1080;
        tvLeftParam.height = tvLeftParam.width * 265 / 425;
        tvLeftLayout.setLayoutParams(tvLeftParam);
        RelativeLayout.LayoutParams tvRightParam = (RelativeLayout.LayoutParams) tvRightLayout.getLayoutParams();
        tvRightParam.width = screenWidth * 432 / 1080;
        tvRightParam.height = tvRightParam.width * 265 / 432;
        tvRightLayout.setLayoutParams(tvRightParam);

        shotTime = findViewById(R.id.shot_time);
        shotCount = findViewById(R.id.shot_count);
        targetImg = findViewById(R.id.target_img);
        bgImg = findViewById(R.id.bg_img);
        bgDimg = findViewById(R.id.bg_d_img);
        bottomLayout = findViewById(R.id.bottom_layout);
        RelativeLayout.LayoutParams bottomParam = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        // The bottom panel takes 1035/1080 of the screen width at a 1035:393 ratio, so a 1080-wide
        // screen gives 1035 x 393 pixels; the 15 margin is in raw pixels.
        bottomParam.width = screenWidth * 1035 / 1080;
        bottomParam.height = bottomParam.width * 393 / 1035;
        bottomParam.bottomMargin = 15;
        bottomLayout.setLayoutParams(bottomParam);
        mode = findViewById(R.id.mode);
        status = findViewById(R.id.status);
        userName = findViewById(R.id.user_name);
        userImg = findViewById(R.id.user_img);
        targetName = findViewById(R.id.target_name);
        startBtn = findViewById(R.id.start_btn);
        exitBtn = findViewById(R.id.exit_btn);
        countDownLayout = findViewById(R.id.count_down_layout);
        countDownText = findViewById(R.id.count_down_text);
        startBtn.setOnClickListener(this);
        exitBtn.setOnClickListener(this);

        RelativeLayout.LayoutParams targetParam = (RelativeLayout.LayoutParams) targetName.getLayoutParams();
        // The target name sits at 560/1920 of the screen height, for example 560 pixels down on a
        // 1920-high screen.
        targetParam.setMargins(0, screenHeight * 560 / 1920, 0, 0);
        targetName.setLayoutParams(targetParam);
    }

    private void initAnim() {
        //由黑变亮
        bgShowAnim = new AlphaAnimation(0.1f, 1.0f);
        bgShowAnim.setRepeatMode(Animation.REVERSE);
        bgShowAnim.setDuration(1 * 1000);//1秒
        // Fill-after keeps the final alpha of 1.0 once the fade-in ends, instead of snapping back
        // to the view's own alpha.
        bgShowAnim.setFillAfter(true);
        //由亮变黑
        bgCloseAnim = new AlphaAnimation(1.0f, 0.1f);
        bgCloseAnim.setRepeatMode(Animation.REVERSE);
        bgCloseAnim.setDuration(1 * 1000);
        bgCloseAnim.setFillAfter(true);
        bgCloseAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the light only if the close fade is still the view's current animation, so
                // a showLight started in the meantime is not hidden by a stale end event.
                if (bgImg.getAnimation() == bgCloseAnim) {
                    bgImg.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        // The two arrays run side by side, 11 entries each, so the i-th duration goes with the
        // i-th image. The durations add up to 900, and the images go up from frame 1 to frame 6
        // and back down.
        int[] duration = new int[]{100, 100, 50, 50, 50, 200, 50, 50, 50, 100, 100};
        int[] images = new int[]{R.mipmap.fight_target_1, R.mipmap.fight_target_2, R.mipmap.fight_target_3, R.mipmap.fight_target_4,
                R.mipmap.fight_target_5, R.mipmap.fight_target_6, R.mipmap.fight_target_5, R.mipmap.fight_target_4,
                R.mipmap.fight_target_3, R.mipmap.fight_target_1, R.mipmap.fight_target_1};
        frameAnimation = new MyFrameAnimation(targetImg, images, duration);
        frameAnimation.setAnimationListener(new MyFrameAnimation.AnimationListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {

            }

        });
    }

    /**
     * Called once per shot push from receiveShot, replaying the hit sequence on targetImg.
     */
    private void startTargetAnim() {
        frameAnimation.startPlay();
    }

    private void showLight() {
        bgImg.setVisibility(View.VISIBLE);
        bgImg.startAnimation(bgShowAnim);
    }

    private void closeLight() {
        // Resets the target to its idle frame and fades the background out; the listener in
        // initAnim makes bgImg invisible when the fade ends.
        targetImg.setImageResource(R.mipmap.fight_target_0);
        bgImg.startAnimation(bgCloseAnim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown: stops the clock Timer and the countdown, releases the wake lock, drops pending
        // TIME_REFRESH messages so no view update runs after destroy, and detaches from the
        // presenter so later socket callbacks no longer reach this activity.
        stopShotTime();
        if (startTimer != null) {
            startTimer.cancel();
            startTimer = null;
        }
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
        handler.removeCallbacksAndMessages(null);
        presenter.setIUTargetRoomDetailActivity(null);
        frameAnimation.release();
        voice.onDestroy();
    }

    private void initSocket() {
        // The wait dialog and the first GetScore are sent here only when initSocket(true) returns
        // true. connectSuccess and reConnectSuccess also call refreshData.
        if (presenter.initSocket(true)) {
            // The 5 with a timeout toast bounds the wait; every reply path of refreshData calls
            // cancelTimer.
            waitDialogUtil.showDialogWithTime("刷新中...", 5, new WaitDialogUtil.TimerFinishCallBack() {
                @Override
                public void onFinish() {
                    MyToast.showText(UTargetRoomDetailActivity.this, "超时");
                }
            });
            refreshData();
        }
    }

    //刷新
    private void refreshData() {
        // GetScore without a round asks for the group's current state; getResult sends the same
        // command with a round to fetch a finished round.
        GetScoreData getScoreData = new GetScoreData();
        getScoreData.cmd = "GetScore";
        getScoreData.group = presenter.getGroupId();
        getScoreData.user = presenter.getUserId();
        presenter.sendSocketMsg(getScoreData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(final String json) {
                waitDialogUtil.cancelTimer();
                Type type = new TypeToken<SocketBean<GroupScoreBean>>() {
                }.getType();
                SocketBean<GroupScoreBean> getScoreSocketBean = new Gson().fromJson(json, type);
                GroupScoreBean getScoreBean = getScoreSocketBean.data;
                groupScoreBean = getScoreBean;

                // The server's start and stop times choose the layout: a running round shows the
                // lit background, the live count and a ticking clock, anything else the idle
                // layout with the count at 0 and the clock stopped.
                if (isStart(groupScoreBean.group)) {//已开始
                    bgImg.setVisibility(View.VISIBLE);
                    targetImg.setImageResource(R.mipmap.fight_target_1);
                    startBtn.setImageResource(R.mipmap.fight_target_end);
                    status.setText("状态：正在打靶");
                    shotCount.setText(getScoreBean.count + "");
                    // Resuming from the server's start time and current time keeps the clock right
                    // even when the round began before this screen opened or during a disconnect.
                    setShotTime(getScoreBean.group.startTime, getScoreSocketBean.curTime);
                } else {//未开始
                    bgImg.setVisibility(View.GONE);
                    targetImg.setImageResource(R.mipmap.fight_target_0);
                    startBtn.setImageResource(R.mipmap.fight_target_start);
                    status.setText("状态：等待打靶");
                    shotCount.setText("0");
                    stopShotTime();
                }
                mode.setText("模式：" + getScoreBean.group.groupType);
                userName.setText("用户：" + getScoreBean.group.userName);
                List<String> targets = getScoreBean.group.targets;
                // Only the first target name is shown, so the reply must carry at least one
                // target.
                targetName.setText(targets.get(0));
                MyUtil.setAvatar(UTargetRoomDetailActivity.this, getScoreBean.group.userPhoto, userImg);
            }


            @Override
            public void sendMsgFailure(String errorMsg) {
                waitDialogUtil.cancelTimer();
                MyToast.showText(UTargetRoomDetailActivity.this, errorMsg);
                // A failure closes the screen, whereas an invalid reply only shows the reason and
                // stays.
                finish();
            }

            @Override
            public void sendMsgInvalid(String why) {
                waitDialogUtil.cancelTimer();
                MyToast.showText(UTargetRoomDetailActivity.this, why);
            }
        });
    }

    /**
     * Both strings are parsed with the same pattern and their difference seeds the clock. With the
     * same date part, 10:00:00 and 10:01:05 give time = 65000, and the first tick a second later
     * shows 66000. On ParseException both time and the timer are left as they were.
     */
    private void setShotTime(String startTime, String curTime) {
        Log.d("dadfaff", startTime + "   " + curTime);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date startDate = simpleDateFormat.parse(startTime);
            long startLong = startDate.getTime();
            Date curData = simpleDateFormat.parse(curTime);
            long curLong = curData.getTime();
            //时间之差
            time = curLong - startLong;

            // Keeps a single Timer: a refresh during a running round only resets time and leaves
            // the existing ticks running.
            if (timer == null) {
                timer = new Timer();
                // The first tick comes after 1000 ms, then one every 1000 ms, on the Timer's own
                // thread, hence the hand-off to handler.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = TIME_REFRESH;
                        handler.sendMessage(message);
                    }
                }, 1000, 1000);
            }

        } catch (ParseException e) {
        }
    }

    private void stopShotTime() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    //组队是否已开始了
    private boolean isStart(UGroupItemBean groupItemBean) {
        // Started means a start time is set and no stop time is set; a finished round with both
        // set counts as not started, so the next tap begins a new countdown. TextUtils.isEmpty
        // treats null as empty.
        if (TextUtils.isEmpty(groupItemBean.startTime)) {//未开始
            return false;
        }
        if (!TextUtils.isEmpty(groupItemBean.stopTime)) {//已结束
            return false;
        }
        return true;
    }

    //准备射击
    private void startShotTimer() {
        // Blocks a second countdown. startTimer is cleared only in the replies to startShot or in
        // onDestroy, so taps are ignored until the Start reply arrives.
        if (startTimer != null) {
            return;
        }
        countDownLayout.setVisibility(View.VISIBLE);
        countDownText.setText("5");
        voice.addVoice("", R.raw.prepare_shot_target);
        // Runs for 6000 ms with 1000 ms ticks, and millisUntilFinished/1000 sets the text: 5 shows
        // 4, down to 2 showing 1, and 1 shows 开始 and sends Start. The extra second leaves room for
        // that last step after the manual 5.
        startTimer = new CustomCountDownTimer(5 * 1000 + 1000, 1000, new CustomCountDownTimer.TimerTickListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                long count = millisUntilFinished / 1000;
                if (count == 1) {
                    countDownText.setText("开始");
                    startShot();
                } else {
                    countDownText.setText("" + (count - 1));
                }
            }

            @Override
            public void onFinish() {
                // Only hides the overlay; startTimer is cleared by the Start reply, not here.
                countDownLayout.setVisibility(View.GONE);
            }

            @Override
            public void onCancel() {

            }
        });
        startTimer.start();
    }

    private void startShot() {
        StartData startData = new StartData();
        startData.cmd = "Start";
        startData.group = presenter.getGroupId();
        startData.user = presenter.getUserId();
        presenter.sendSocketMsg(startData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String json) {
                Type type = new TypeToken<SocketBean<StartAccept>>() {
                }.getType();
                // Cleared on every reply path, so startShotTimer can run again after success,
                // failure or an invalid reply.
                startTimer = null;
                SocketBean<StartAccept> startAcceptSocketBean = new Gson().fromJson(json, type);
                StartAccept startAccept = startAcceptSocketBean.data;
                // The server's group carries the start time, so isStart turns true and the next
                // tap on the same button stops the round.
                groupScoreBean.group = startAccept.group;

                startBtn.setImageResource(R.mipmap.fight_target_end);
                status.setText("状态：正在打靶");
                targetImg.setImageResource(R.mipmap.fight_target_1);
                showLight();
                shotTime.setText("00:00:00");
                shotCount.setText("0");
                setShotTime(startAccept.group.startTime,startAcceptSocketBean.curTime);
                voice.addVoice("", R.raw.start_shot_target);
            }


            @Override
            public void sendMsgFailure(String errorMsg) {
                startTimer = null;
                MyToast.showText(UTargetRoomDetailActivity.this, errorMsg);
            }

            @Override
            public void sendMsgInvalid(String why) {
                startTimer = null;
                MyToast.showText(UTargetRoomDetailActivity.this, why);
            }
        });
    }

    //结束打靶
    private void stopShot() {
        // Covers the Stop request with a timed wait dialog; each reply path cancels it.
        waitDialogUtil.showDialogWithTime("", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UTargetRoomDetailActivity.this, "超时");
            }
        });

        StopData stopData = new StopData();
        stopData.cmd = "Stop";
        stopData.group = presenter.getGroupId();
        stopData.user = presenter.getUserId();
        // The round of the current group is sent so the server knows which round to end.
        stopData.round = groupScoreBean.group.round;
        presenter.sendSocketMsg(stopData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String json) {
                // Runs before groupScoreBean.group is replaced below, so it reads the round that
                // was just stopped.
                getResult(groupScoreBean.group.round);//获取该局打靶结果

                Type type = new TypeToken<SocketBean<UGroupItemBean>>() {
                }.getType();
                SocketBean<UGroupItemBean> socketBean = new Gson().fromJson(json, type);
                UGroupItemBean groupItemBean = socketBean.data;
                // The server's copy replaces the local group, and isStart reads it on the next
                // tap.
                groupScoreBean.group = groupItemBean;

                closeLight();
                stopShotTime();
                startBtn.setImageResource(R.mipmap.fight_target_start);
                status.setText("状态：等待打靶");
                waitDialogUtil.cancelTimer();
            }


            @Override
            public void sendMsgFailure(String errorMsg) {
                waitDialogUtil.cancelTimer();
                MyToast.showText(UTargetRoomDetailActivity.this, errorMsg);
            }

            @Override
            public void sendMsgInvalid(String why) {
                waitDialogUtil.cancelTimer();
                MyToast.showText(UTargetRoomDetailActivity.this, why);
            }
        });
    }


    //拿到该局结果
    private void getResult(int shotRound) {
        // Fetches one finished round's score: success shows it in the result dialog, failure
        // closes the activity, and an invalid reply only shows the reason.
        GetScoreData getScoreData = new GetScoreData();
        getScoreData.cmd = "GetScore";
        getScoreData.group = presenter.getGroupId();
        getScoreData.user = presenter.getUserId();
        getScoreData.round = shotRound;

        presenter.sendSocketMsg(getScoreData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String json) {

                Type type = new TypeToken<SocketBean<GroupScoreBean>>() {
                }.getType();
                SocketBean<GroupScoreBean> getScoreSocketBean = new Gson().fromJson(json, type);
                GroupScoreBean getScoreBean = getScoreSocketBean.data;

                // The result dialog's again and exit buttons lead back into onAgainClick and
                // onExitClick.
                dialog.show(getScoreBean);

            }


            @Override
            public void sendMsgFailure(String errorMsg) {
                MyToast.showText(UTargetRoomDetailActivity.this, errorMsg);
                finish();
            }

            @Override
            public void sendMsgInvalid(String why) {
                MyToast.showText(UTargetRoomDetailActivity.this, why);
            }
        });
    }

    //退出组队
    private void exitGroup() {
        // Asks for confirmation. On confirm it sends Unbind, and on success it sets the
        // presenter's group id to 0, asks the presenter to refresh the group list and closes.
        CustomDialog customDialog = new CustomDialog(UTargetRoomDetailActivity.this, R.style.dialog);
        customDialog.setTitle("提示")
                .setContent("是退出该靶场？")
                .setPositiveButton("确定", new CustomDialog.OnPositiveListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        //显示等待框
                        waitDialogUtil.showDialogWithTime("", 5, new WaitDialogUtil.TimerFinishCallBack() {
                            @Override
                            public void onFinish() {
                                MyToast.showText(UTargetRoomDetailActivity.this, "超时");
                            }
                        });

                        UnBindData unBindData = new UnBindData();
                        unBindData.cmd = "Unbind";
                        unBindData.group = presenter.getGroupId();
                        unBindData.user = presenter.getUserId();
                        presenter.sendSocketMsg(unBindData, new MessageQueen.OnSendMsgCallback() {
                            @Override
                            public void sendMsgSuccess(String json) {
                                waitDialogUtil.cancelTimer();
                                presenter.setGroupId(0);
                                presenter.refreshGroupList();//退出组队后，刷新组队列表
                                finish();
                            }

                            @Override
                            public void sendMsgFailure(String errorMsg) {
                                waitDialogUtil.cancelTimer();
                                MyToast.showText(UTargetRoomDetailActivity.this, errorMsg);
                            }

                            @Override
                            public void sendMsgInvalid(String why) {
                                waitDialogUtil.cancelTimer();
                                MyToast.showText(UTargetRoomDetailActivity.this, why);
                            }
                        });
                        // This dialog is the confirmation dialog passed in, which shadows the
                        // result-dialog field. It closes right after sending, without waiting for
                        // the reply.
                        dialog.cancel();
                    }
                }).setNegativeButton("取消", new CustomDialog.OnNegativeListener() {
            @Override
            public void onNegativeClick(Dialog dialog) {

            }
        }).show();
        customDialog.setCancelOutside(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_btn://开始 / 结束
                // Both buttons do nothing until the first GetScore reply has filled
                // groupScoreBean.
                if (groupScoreBean == null)
                    break;
                // One button toggles between start and stop, and the choice follows the last known
                // group state, not the button's icon.
                if (isStart(groupScoreBean.group)) {//已开始，则结束
                    stopShot();
                } else {//未开始
                    startShotTimer();
                }
                break;
            case R.id.exit_btn://退出组队
                if (groupScoreBean == null)
                    break;
                exitGroup();
                break;
        }
    }

    @Override
    public void receiveShot(ShotAccept shotAccept) {
        // The pushed count replaces the local one instead of adding to it, so a missed push is
        // made up by the next one; each push plays the hit animation once.
        groupScoreBean.count = shotAccept.count;
        shotCount.setText(groupScoreBean.count + "");
        startTargetAnim();
    }

    @Override
    public void receiveUnbind() {
        // The server removed this user. The group id goes back to 0 as in exitGroup, but the group
        // list is not refreshed here.
        MyToast.showLongText(this, "你已被踢出靶场");
        presenter.setGroupId(0);
        finish();
    }

    @Override
    public void connectSuccess() {
        // Re-requests the full state, so the screen catches up with anything that changed while
        // the socket was down.
        refreshData();
        socketTip.setVisibility(View.GONE);
        socketTip.setText("战网重连成功");
    }

    @Override
    public void connectFailure() {
        socketTip.setVisibility(View.VISIBLE);
        socketTip.setText("正在重连战网...");
    }

    @Override
    public void socketDisconnect() {
        socketTip.setVisibility(View.VISIBLE);
        socketTip.setText("正在重连战网...");
    }

    @Override
    public void reConnectSuccess() {
        // Same recovery as connectSuccess: a fresh GetScore, then the reconnect banner is hidden.
        refreshData();
        socketTip.setVisibility(View.GONE);
        socketTip.setText("战网重连成功");
    }

    @Override
    public void reConnectFail() {
        socketTip.setVisibility(View.VISIBLE);
        socketTip.setText("正在重连战网...");
    }

    private void initDialog() {
        dialog = new TargetResultDialog(this);
        dialog.setOnBtnListener(this);
        // The result dialog cannot be dismissed by tapping outside, so the user has to pick one of
        // its buttons.
        dialog.setCancelOutside(false);
    }


    @Override
    public void onAgainClick(Dialog dialog) {
        // Closes the result dialog and starts a new countdown, still subject to the startTimer
        // guard.
        dialog.cancel();
        startShotTimer();
    }

    @Override
    public void onExitClick(Dialog dialog) {
        // Opens the exit confirmation on top; the result dialog is not closed here.
        exitGroup();
    }

    @Override
    public void onShareClick(Dialog dialog) {

    }
}
