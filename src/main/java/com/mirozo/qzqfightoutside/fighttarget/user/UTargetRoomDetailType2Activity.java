/*
 * Runs one user's target-shooting session screen over a socket link held by the presenter from
 * UFightTargetPresenter.getInstance. On creation it sizes views from a 1080-wide design, builds
 * the light and target animations, registers itself with the presenter, and, if the socket starts,
 * asks for the group's score to learn whether a session is running. The start button either runs a
 * countdown and then sends Start, or sends Stop and then fetches that round's score for the result
 * dialog. Shot, start, unbind and connection events arrive through the interface methods. The
 * next-target list, the elapsed-time counter and groupScoreBean are shared by the request
 * callbacks and these push handlers.
 */
package com.mirozo.qzqfightoutside.fighttarget.user;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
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
import com.mirozo.qzqfightoutside.fighttarget.socketData.AimData;
import com.mirozo.qzqfightoutside.fighttarget.socketData.GetGroupData;
import com.mirozo.qzqfightoutside.fighttarget.socketData.GetScoreData;
import com.mirozo.qzqfightoutside.fighttarget.socketData.ShotAccept;
import com.mirozo.qzqfightoutside.fighttarget.socketData.StartAccept;
import com.mirozo.qzqfightoutside.fighttarget.socketData.StartData;
import com.mirozo.qzqfightoutside.fighttarget.socketData.StartGetAccept;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 打靶房间详情页面
 */
public class UTargetRoomDetailType2Activity extends BaseActivity implements IUTargetRoomDetailType2Activity, View.OnClickListener, TargetResultDialog.OnBtnListener {
    private ImageView exitBtn;
    private ImageView startBtn;
    private LinearLayout tvLeftLayout;
    private LinearLayout tvRightLayout;
    private RelativeLayout targetLayout;
    /**
     * Shows fight_target_0 when idle and fight_target_1 when lit, and is the view whose frames
     * MyFrameAnimation plays after a shot.
     */
    private FitImageView targetImg;
    /**
     * Light overlay that bgShowAnim fades in and bgCloseAnim fades out; the close listener hides
     * it when the fade ends.
     */
    private FitImageView bgImg;
    private FitImageView bgDimg;
    private LinearLayout bottomLayout;
    private TextView mode;
    private TextView status;
    private TextView userName;
    private ImageView userImg;
    private TextView targetName;

    private TextView shotTime;
    private TextView shotCount;

    private TextView socketTip;
    private TextView countDownText;
    private FrameLayout countDownLayout;
    /**
     * Non-null only while the pre-start countdown runs, which is what stops a second countdown
     * from starting.
     */
    private CustomCountDownTimer startTimer;
    private CustomCountDownTimer againTimer;

    /**
     * Result dialog, built once in initDialog and shown with the round's score after Stop; this
     * activity handles its buttons.
     */
    private TargetResultDialog dialog;

    private UFightTargetPresenter presenter;
    private VoiceImpl voice;
    /**
     * Stays null until the first GetScore reply, and the exit and start clicks do nothing while it
     * is null.
     */
    private GroupScoreBean groupScoreBean;
    private WaitDialogUtil waitDialogUtil;
    /**
     * Acquired in onCreate and released in onDestroy, so the screen stays on dim for as long as
     * this screen exists.
     */
    private PowerManager.WakeLock sCpuWakeLock;

    /**
     * Upcoming target names from the server; index 0 is the one shown in targetName, and every
     * Aim, Start or shot reply replaces the whole list.
     */
    private List<String> next = new ArrayList<>();
    private Timer timer;
    /**
     * Elapsed session time in milliseconds: set from the server's start and current times, then
     * raised by 1000 on each TIME_REFRESH.
     */
    private long time = 0;
    /**
     * Message code that the timer thread posts to handler each second.
     */
    private final int TIME_REFRESH = 14;
    private AlphaAnimation bgShowAnim, bgCloseAnim;
    private MyFrameAnimation frameAnimation;
    private TranslateAnimation targetShowAnim, targetHiddenAnim;

    /**
     * Views, animations, the dialog and voice are built before the presenter gets this listener,
     * because push callbacks touch them; initSocket comes last because its reply callback uses
     * waitDialogUtil and the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_u_target_room_type2);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The tag passed here is only a label for the wake lock.
        sCpuWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "mirozo:qzqLock");
        sCpuWakeLock.acquire();

        initView();
        initAnim();
        initDialog();
        initVoice();
        waitDialogUtil = new WaitDialogUtil(this);
        presenter = UFightTargetPresenter.getInstance(getApplicationContext());
        // Registering this is what routes receive* and connection callbacks here; onDestroy sets
        // it back to null.
        presenter.setIUTargetRoomDetailType2Activity(this);
        initSocket();
    }

    private void initVoice() {
        // The play-state callbacks do nothing; voice is only used to queue prompts through
        // addVoice.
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

        // Sizes keep the design aspect with integer division: a 1080-wide screen gives 425 by 265,
        // and a 720-wide screen gives 283 (306000/1080) by 176.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvLeftLayout.getLayoutParams();
        layoutParams.width = screenWidth * 425 / 1080;
        layoutParams.height = layoutParams.width * 265 / 425;
        tvLeftLayout.setLayoutParams(layoutParams);

        // Same scaling for the right panel: on a 1080-wide screen it becomes 432 by 265.
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) tvRightLayout.getLayoutParams();
        layoutParams1.width = screenWidth * 432 / 1080;
        layoutParams1.height = layoutParams1.width * 265 / 432;
        tvRightLayout.setLayoutParams(layoutParams1);

        shotTime = findViewById(R.id.shot_time);
        shotCount = findViewById(R.id.shot_count);

        targetLayout = findViewById(R.id.target_layout);
        targetImg = findViewById(R.id.target_img);
        bgImg = findViewById(R.id.bg_img);
        bgDimg = findViewById(R.id.bg_d_img);
        bottomLayout = findViewById(R.id.bottom_layout);
        // The bottom bar is 1035 by 393 on a 1080-wide screen; its bottom margin is a fixed 15
        // pixels whatever the density.
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        layoutParams2.width = screenWidth * 1035 / 1080;
        layoutParams2.height = layoutParams2.width * 393 / 1035;
        layoutParams2.bottomMargin = 15;
        bottomLayout.setLayoutParams(layoutParams2);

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

        // Places the target name 560/1920 of the screen height from the top, so 560 pixels on a
        // 1920-high screen.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) targetName.getLayoutParams();
        params.setMargins(0, screenHeight * 560 / 1920, 0, 0);
        targetName.setLayoutParams(params);
    }

    private void initAnim() {
        // Fades the light from 0.1 to full alpha over one second; fillAfter keeps the end alpha
        // once it stops.
        bgShowAnim = new AlphaAnimation(0.1f, 1.0f);
        bgShowAnim.setRepeatMode(Animation.REVERSE);
        bgShowAnim.setDuration(1000);
        bgShowAnim.setFillAfter(true);

        // The reverse fade, from full to 0.1 alpha, also over one second.
        bgCloseAnim = new AlphaAnimation(1.0f, 0.1f);
        bgCloseAnim.setRepeatMode(Animation.REVERSE);
        bgCloseAnim.setDuration(1000);
        bgCloseAnim.setFillAfter(true);
        bgCloseAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the light only if the close fade is still the animation attached to bgImg,
                // so a show fade started since then is not followed by hiding the view.
                if (bgImg.getAnimation() == bgCloseAnim) {
                    bgImg.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        // The two arrays have eleven entries each, and the times add up to 900.
        int[] img = new int[]{R.mipmap.fight_target_1, R.mipmap.fight_target_2, R.mipmap.fight_target_3, R.mipmap.fight_target_4, R.mipmap.fight_target_5,
                R.mipmap.fight_target_6, R.mipmap.fight_target_5, R.mipmap.fight_target_4, R.mipmap.fight_target_3, R.mipmap.fight_target_1, R.mipmap.fight_target_1};
        int[] time = new int[]{100, 100, 50, 50, 50, 200, 50, 50, 50, 100, 100};
        frameAnimation = new MyFrameAnimation(targetImg, img, time);

        frameAnimation.setAnimationListener(new MyFrameAnimation.AnimationListener() {
            @Override
            public void onAnimationStart() { }

            @Override
            public void onAnimationEnd() {
                // Once the hit frames end, the target slides out to the left; the end of that
                // slide starts targetShowAnim, so each hit runs frames, then 300 ms out, then 300
                // ms back in.
                targetLayout.startAnimation(targetHiddenAnim);
            }
        });

        // Moves the target layout from one of its own widths to the right back to its resting
        // place.
        targetShowAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        targetShowAnim.setRepeatMode(Animation.REVERSE);
        targetShowAnim.setDuration(300);
        // Moves the target layout from its resting place to one of its own widths to the left.
        targetHiddenAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        targetHiddenAnim.setDuration(300);
        targetHiddenAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                targetLayout.startAnimation(targetShowAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
    }

    /**
     * Called from receiveShot only while more targets remain.
     */
    private void startTargetAnim(){
        frameAnimation.startPlay();
    }

    /**
     * Used when Start succeeds: shows the lit target frame and fades the light overlay in.
     */
    private void showLight() {
        targetImg.setImageResource(R.mipmap.fight_target_1);
        bgImg.setVisibility(View.VISIBLE);
        bgImg.startAnimation(bgShowAnim);
    }

    /**
     * Used when Stop succeeds: shows the idle target frame and fades the light out; bgCloseAnim's
     * listener then hides bgImg.
     */
    private void closeLight() {
        targetImg.setImageResource(R.mipmap.fight_target_0);
        bgImg.startAnimation(bgCloseAnim);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is stopped before the handler is cleared, so no TIME_REFRESH can be queued
        // after removeCallbacksAndMessages and then reach a destroyed view.
        stopShotTime();
        if (startTimer != null) {
            startTimer.cancel();
            startTimer = null;
        }
        if (againTimer != null) {
            againTimer.cancel();
            againTimer = null;
        }
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
        handler.removeCallbacksAndMessages(null);
        // Unregisters this screen so later pushes from the shared presenter are not delivered to
        // it.
        presenter.setIUTargetRoomDetailType2Activity(null);
        voice.onDestroy();
    }

    /**
     * 初始化socket
     */
    private void initSocket() {
        // If initSocket returns false, nothing is requested here and groupScoreBean stays null
        // until a connect or reconnect callback calls refreshData.
        if (presenter.initSocket(true)) {
            // The wait dialog lasts five seconds; on expiry it only shows a toast, and each reply
            // callback stops it with cancelTimer.
            waitDialogUtil.showDialogWithTime("刷新中...", 5, new WaitDialogUtil.TimerFinishCallBack() {
                @Override
                public void onFinish() {
                    MyToast.showText(UTargetRoomDetailType2Activity.this, "超时");
                }
            });

            refreshData();
        }
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        //获取当前数据
        GetGroupData groupData = new GetGroupData();
        // GetScore is sent without a round here; getResult sends the same command with a round to
        // fetch one finished round.
        groupData.cmd = "GetScore";
        groupData.group = presenter.getGroupId();
        groupData.user = presenter.getUserId();

        presenter.sendSocketMsg(groupData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String backInfo) {
                waitDialogUtil.cancelTimer();
                Type type = new TypeToken<SocketBean<GroupScoreBean>>() {
                }.getType();
                SocketBean<GroupScoreBean> socketBean = new Gson().fromJson(backInfo, type);
                GroupScoreBean groupScoreBean = socketBean.data;
                UTargetRoomDetailType2Activity.this.groupScoreBean = groupScoreBean;
                // Uses the server's curTime rather than the device clock to decide whether the
                // stored group's session is still running.
                if (isStart(UTargetRoomDetailType2Activity.this.groupScoreBean.group, socketBean.curTime)) {
                    // A running session also needs the current target list, which the Aim request
                    // supplies.
                    refreshNowTarget();
                    bgImg.setVisibility(View.VISIBLE);
                    startBtn.setImageResource(R.mipmap.fight_target_end);
                    status.setText("状态：正在打靶");
                    shotCount.setText(groupScoreBean.count + "");
                    // Restarts the elapsed counter from the server's start and current times.
                    setShotTime(groupScoreBean.group.startTime, socketBean.curTime);
                } else {
                    bgImg.setVisibility(View.GONE);
                    targetImg.setImageResource(R.mipmap.fight_target_0);
                    startBtn.setImageResource(R.mipmap.fight_target_start);
                    status.setText("状态：等待打靶");
                    shotCount.setText("0");
                    stopShotTime();
                }

                // Mode, user name and avatar are filled in whether or not a session is running.
                mode.setText("模式：" + groupScoreBean.group.groupType);
                userName.setText("用户：" + groupScoreBean.group.userName);
                MyUtil.setAvatar(UTargetRoomDetailType2Activity.this, groupScoreBean.group.userPhoto, userImg);
            }

            @Override
            public void sendMsgFailure(String backInfo) {
                waitDialogUtil.cancelTimer();
                MyToast.showText(UTargetRoomDetailType2Activity.this, backInfo);
                // A failed GetScore closes the screen, while an invalid reply only shows a toast
                // and keeps it open.
                finish();
            }

            @Override
            public void sendMsgInvalid(String backInfo) {
                waitDialogUtil.cancelTimer();
                MyToast.showText(UTargetRoomDetailType2Activity.this, backInfo);
            }
        });
    }

    /**
     * 刷新当前指示靶
     */
    private void refreshNowTarget() {
        // Aim asks for the ordered list of target names still to hit.
        AimData nowData = new AimData();
        nowData.cmd = "Aim";
        nowData.group = presenter.getGroupId();
        nowData.user = presenter.getUserId();
        presenter.sendSocketMsg(nowData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String backInfo) {
                waitDialogUtil.cancelTimer();
                Type type = new TypeToken<SocketBean<List<String>>>() {
                }.getType();
                SocketBean<List<String>> socketBean = new Gson().fromJson(backInfo, type);
                List<String> nextList = socketBean.data;
                next.clear();
                next.addAll(nextList);
                // An empty list leaves whatever name targetName showed before.
                if (next.size() > 0) {
                    targetName.setText(next.get(0));
                }
                targetImg.setImageResource(R.mipmap.fight_target_1);
            }

            @Override
            public void sendMsgFailure(String backInfo) {
                MyToast.showText(UTargetRoomDetailType2Activity.this, backInfo);
                finish();
            }

            @Override
            public void sendMsgInvalid(String backInfo) {
                MyToast.showText(UTargetRoomDetailType2Activity.this, backInfo);
            }
        });
    }

    /**
     * 设置打靶时间
     */
    private void setShotTime(String startTime, String curTime) {
        Log.d("dadfaff", startTime + "   " + curTime);
        // Both strings use the same pattern, so their difference is the elapsed time: a start of
        // 10:00:00 and a current time of 10:02:30 on the same day give 150000 ms, and the first
        // tick shows 151000.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A parse failure of either string leaves time and the timer as they were.
        try {
            Date startDate = sdf.parse(startTime);
            Date nowDate = sdf.parse(curTime);

            time = nowDate.getTime() - startDate.getTime();

            // Only one Timer runs at a time; if one is already ticking, only the base time is
            // reset, so a refresh corrects the count without adding a second ticker.
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        // TimerTask runs on a background thread, so it only posts a message and
                        // the handler updates the view on the main thread.
                        Message msg = new Message();
                        msg.what = TIME_REFRESH;
                        handler.sendMessage(msg);
                    }
                }, 1000, 1000);
            }
        } catch (ParseException e) {
        }
    }

    /**
     * 停止打靶计时
     */
    private void stopShotTime() {
        // Cancelling stops further ticks, and setting the field to null lets the next setShotTime
        // create a fresh Timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Created while the activity is constructed, so it runs on the main thread; each tick adds one
     * second and formats the total, for example 150000 becoming 151000.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == TIME_REFRESH) {
                time += 1000;
                shotTime.setText(MyUtil.getDistanceTime(time));
            }
        }
    };

    /**
     * 是否正在打靶
     */
    private boolean isStart(UGroupItemBean group, String curTime) {
        //未开始
        if (TextUtils.isEmpty(group.startTime)) {
            // No start time means the session has never begun.
            return false;
        }
        //已设置结束时间，结束时间未到才算正在打靶
        if (!TextUtils.isEmpty(group.stopTime)) {
            // With a stop time set, an empty curTime counts as not running; otherwise the session
            // runs until MyUtil.isTimeOut reports the stop time reached.
            return !TextUtils.isEmpty(curTime) && !MyUtil.isTimeOut(group.stopTime, "yyyy-MM-dd HH:mm:ss", curTime, "yyyy-MM-dd HH:mm:ss");
        }
        //已开始
        return true;
    }

    /**
     * 开始计时
     */
    private void startShotTimer() {
        // A countdown already in progress is left alone; onFinish clears startTimer so another can
        // start later.
        if (startTimer != null) {
            return;
        }
        countDownLayout.setVisibility(View.VISIBLE);
        countDownText.setText("5");
        // Queues the prepare prompt to play alongside the on-screen countdown.
        voice.addVoice("", R.raw.prepare_shot_target);
        // Six seconds in one-second steps, so the label can step down from 5 and still have a tick
        // for the start text.
        startTimer = new CustomCountDownTimer(6000, 1000, new CustomCountDownTimer.TimerTickListener() {
            @Override
            public void onTick(long countTime) {
                // When countTime/1000 is 6 the label shows 5, at 2 it shows 1, and at 1 it shows
                // the start text and sends Start, before onFinish runs.
                long time = countTime / 1000;
                if (time == 1) {
                    countDownText.setText("开始");
                    startShot();
                } else {
                    countDownText.setText((time - 1) + "");
                }
            }

            @Override
            public void onFinish() {
                // Hides the overlay and clears startTimer, which is what allows a later countdown.
                countDownLayout.setVisibility(View.GONE);
                startTimer = null;
            }

            @Override
            public void onCancel() {

            }
        });
        startTimer.start();
    }

    /**
     * 开始打靶
     */
    private void startShot() {
        //开始
        StartData startData = new StartData();
        // Start is sent as the countdown ends; the display only switches to running once the
        // server accepts it.
        startData.cmd = "Start";
        startData.group = presenter.getGroupId();
        startData.user = presenter.getUserId();

        presenter.sendSocketMsg(startData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String backInfo) {
                Type type = new TypeToken<SocketBean<StartAccept>>() {
                }.getType();
                SocketBean<StartAccept> socketBean = new Gson().fromJson(backInfo, type);
                StartAccept acceptData = socketBean.data;
                // Only the group part is replaced; groupScoreBean is non-null here because a
                // countdown can only be started after it has been loaded.
                groupScoreBean.group = acceptData.group;
                startBtn.setImageResource(R.mipmap.fight_target_end);
                status.setText("状态：正在打靶");
                showLight();
                // Resets the counters before the timer starts again from the server's start and
                // current times.
                shotTime.setText("00:00:00");
                shotCount.setText("0");
                setShotTime(acceptData.group.startTime, socketBean.curTime);
                voice.addVoice("", R.raw.start_shot_target);
                // The Start reply carries the first target list, so no separate Aim request is
                // needed.
                next.clear();
                next.addAll(acceptData.next);
                if (next.size() > 0) {
                    targetName.setText(next.get(0));
                }
                targetImg.setImageResource(R.mipmap.fight_target_1);
            }

            @Override
            public void sendMsgFailure(String backInfo) {
                MyToast.showText(UTargetRoomDetailType2Activity.this, backInfo);
            }

            @Override
            public void sendMsgInvalid(String backInfo) {
                MyToast.showText(UTargetRoomDetailType2Activity.this, backInfo);
            }
        });
    }

    /**
     * 停止打靶
     */
    private void stopShot() {
        // The wait dialog covers the Stop round trip; each reply branch cancels it.
        waitDialogUtil.showDialogWithTime("", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UTargetRoomDetailType2Activity.this, "超时");
            }
        });
        StopData stopData = new StopData();
        stopData.cmd = "Stop";
        stopData.group = presenter.getGroupId();
        stopData.user = presenter.getUserId();
        // The round comes from the stored group, which the Start or GetScore reply last set.
        stopData.round = groupScoreBean.group.round;
        presenter.sendSocketMsg(stopData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String backInfo) {
                Type type = new TypeToken<SocketBean<UGroupItemBean>>() {
                }.getType();
                SocketBean<UGroupItemBean> socketBean = new Gson().fromJson(backInfo, type);
                UGroupItemBean acceptData = socketBean.data;
                // The Stop reply replaces the group, so the round passed to getResult is the one
                // the server just closed.
                groupScoreBean.group = acceptData;
                closeLight();
                stopShotTime();
                startBtn.setImageResource(R.mipmap.fight_target_start);
                status.setText("状态：等待打靶");
                waitDialogUtil.cancelTimer();

                // Fetching the result only after Stop succeeds means the dialog shows the finished
                // round's final score.
                getResult(groupScoreBean.group.round);
            }

            @Override
            public void sendMsgFailure(String backInfo) {
                waitDialogUtil.cancelTimer();
                MyToast.showText(UTargetRoomDetailType2Activity.this, backInfo);
            }

            @Override
            public void sendMsgInvalid(String backInfo) {
                waitDialogUtil.cancelTimer();
                MyToast.showText(UTargetRoomDetailType2Activity.this, backInfo);
            }
        });
    }

    /**
     * 获取结果
     */
    private void getResult(int round) {
        // Asks for the score of the given round; the reply replaces groupScoreBean and fills the
        // result dialog.
        GetScoreData getScoreData = new GetScoreData();
        getScoreData.cmd = "GetScore";
        getScoreData.group = presenter.getGroupId();
        getScoreData.user = presenter.getUserId();
        getScoreData.round = round;

        presenter.sendSocketMsg(getScoreData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String backInfo) {
                Type type = new TypeToken<SocketBean<GroupScoreBean>>() {
                }.getType();
                SocketBean<GroupScoreBean> socketBean = new Gson().fromJson(backInfo, type);
                groupScoreBean = socketBean.data;
                dialog.show(groupScoreBean);
            }

            @Override
            public void sendMsgFailure(String backInfo) {
                MyToast.showText(UTargetRoomDetailType2Activity.this, backInfo);
                // As in refreshData, a failed score request closes the screen.
                finish();
            }

            @Override
            public void sendMsgInvalid(String backInfo) {
                MyToast.showText(UTargetRoomDetailType2Activity.this, backInfo);
            }
        });
    }

    /**
     * 退出小组
     */
    private void exitGroup() {
        // This local dialog hides the result-dialog field, so within this method dialog means the
        // confirm dialog.
        CustomDialog dialog = new CustomDialog(UTargetRoomDetailType2Activity.this, R.style.dialog);
        dialog.setTitle("提示")
                .setContent("是退出该靶场？")
                .setPositiveButton("确定", new CustomDialog.OnPositiveListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        // The wait dialog covers the Unbind request.
                        waitDialogUtil.showDialogWithTime("", 5, new WaitDialogUtil.TimerFinishCallBack() {
                            @Override
                            public void onFinish() {
                                MyToast.showText(UTargetRoomDetailType2Activity.this, "超时");
                            }
                        });
                        UnBindData unBindData = new UnBindData();
                        unBindData.cmd = "Unbind";
                        unBindData.group = presenter.getGroupId();
                        unBindData.user = presenter.getUserId();

                        presenter.sendSocketMsg(unBindData, new MessageQueen.OnSendMsgCallback() {
                            @Override
                            public void sendMsgSuccess(String backInfo) {
                                waitDialogUtil.cancelTimer();
                                // Group id 0 clears the current group on the shared presenter
                                // before the group list is refreshed and the screen closes.
                                presenter.setGroupId(0);
                                presenter.refreshGroupList();
                                finish();
                            }

                            @Override
                            public void sendMsgFailure(String backInfo) {
                                waitDialogUtil.cancelTimer();
                                MyToast.showText(UTargetRoomDetailType2Activity.this, backInfo);
                            }

                            @Override
                            public void sendMsgInvalid(String backInfo) {
                                waitDialogUtil.cancelTimer();
                                MyToast.showText(UTargetRoomDetailType2Activity.this, backInfo);
                            }
                        });

                        // The confirm dialog closes at once; the Unbind reply is handled by the
                        // callback above.
                        dialog.cancel();
                    }
                })
                .setNegativeButton("取消", new CustomDialog.OnNegativeListener() {
                    @Override
                    public void onNegativeClick(Dialog dialog) {

                    }
                })
                .show();
        // Lets a touch outside the confirm dialog dismiss it.
        dialog.setCancelOutside(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exit_btn:
                //退出小组
                if (this.groupScoreBean == null) {
                    // Nothing can be done before the first GetScore reply has loaded the group.
                    return;
                }
                exitGroup();
                break;
            case R.id.start_btn:
                //开始/结束打靶
                if (this.groupScoreBean == null) {
                    return;
                }
                // The current time decides whether a group with a stop time is still running, so
                // the click stops a running session and otherwise starts a new countdown.
                if (isStart(this.groupScoreBean.group, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))) {
                    //停止
                    stopShot();
                } else {
                    //开始
                    startShotTimer();
                }
                break;
        }
    }

    /**
     * Each shot push replaces the target list and updates the shot count.
     */
    @Override
    public void receiveShot(ShotAccept backData) {
        next.clear();
        next.addAll(backData.next);
        if (next.size() > 0){
            // The hit animation plays only while targets remain; after the last one the target
            // image stays as it was.
            startTargetAnim();
        }

        // This writes into groupScoreBean, so it relies on a GetScore reply having set it first.
        groupScoreBean.count = backData.count;
        shotCount.setText(backData.count + "");
        if (next.size() > 0) {
            targetName.setText(next.get(0));
        }
    }

    /**
     * A start pushed by the server only refreshes the target list and image; status, light and
     * timer are not touched here.
     */
    @Override
    public void receiveStart(StartGetAccept backData) {
        next.clear();
        next.addAll(backData.next);
        if (next.size() > 0) {
            targetName.setText(next.get(0));
        }
        targetImg.setImageResource(R.mipmap.fight_target_1);
    }

    @Override
    public void receiveUnbind() {
        MyToast.showLongText(this, "你已被踢出靶场");
        // Being removed by the server clears the group id and closes the screen, as a user-chosen
        // exit does.
        presenter.setGroupId(0);
        finish();
    }

    @Override
    public void connectSuccess() {
        // A new connection may have missed pushes, so the whole state is reloaded; the text is set
        // while the tip is hidden.
        refreshData();
        socketTip.setVisibility(View.GONE);
        socketTip.setText("战网重连成功");
    }

    @Override
    public void connectFailure() {
        // Connection failure, disconnect and failed reconnect all show the same reconnecting tip.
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
        // Same reload as connectSuccess, since events may have been missed while the link was
        // down.
        refreshData();
        socketTip.setVisibility(View.GONE);
        socketTip.setText("战网重连成功");
    }

    @Override
    public void reConnectFail() {
        socketTip.setVisibility(View.VISIBLE);
        socketTip.setText("正在重连战网...");
    }


    private void initDialog(){
        dialog = new TargetResultDialog(this);
        dialog.setOnBtnListener(this);
        // Touches outside the result dialog do not close it, so the user must choose again or
        // exit.
        dialog.setCancelOutside(false);
    }

    @Override
    public void onAgainClick(Dialog dialog) {
        // Closes the result dialog and runs a new countdown; groupScoreBean was set by the
        // getResult reply, so a second Start has its state.
        dialog.cancel();

        startShotTimer();
    }

    @Override
    public void onExitClick(Dialog dialog) {
        // Opens the exit confirm dialog while the result dialog stays open; a successful Unbind
        // then closes the whole screen.
        exitGroup();
    }

    @Override
    public void onShareClick(Dialog dialog) {

    }
}
