package com.mirozo.qzqfightoutside.fight.userV2New.type1;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.fight.bean.FightChatBean;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirDropDetail;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptMortar;
import com.mirozo.qzqfightoutside.nfc.BaseNfcActivity;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.widget.CustomDialog.FightInternetDialog;
import com.mirozo.qzqfightoutside.widget.CustomImageView.FightImageView;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;
import java.util.List;

/**
 * Landscape fight screen: the presenter owns the fight data and the socket, and this class only
 * mirrors that state into views.
 */
public class UFightingV2HActivity extends BaseNfcActivity implements View.OnClickListener, IUFightingV2Activity, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {
    /**
     * 设置敌群群聊显示行数
     */
    private int MOST_ENEMY_CHAT_ROW;

    private AnimationDrawable animationDrawable;//任务图标动画
    private WaitDialogUtil waitDialogUtil;
    private UFightingV2Presenter presenter;
    private Handler handler;
    private FightInternetDialog fightInternetDialog;//掉线弹窗
    private CountDownTimer internetDialogTimer;

    /**
     * The map camera is centred only on the first location fix; later fixes leave the player's own
     * pan and zoom alone.
     */
    private boolean isFirstLoc;//是否是第一次获取地图定位
    private AMap aMap;//高德地图
    private FightChatAdapter fightChatAdapter;
    private FightEnemyChatAdapter fightEnemyChatAdapter;
    private AirDropAdapter airDropAdapter;

    private ImageView bombImg;
    private GifDrawable bomGgifDrawable;//炸弹动画

    private ImageView setMortar;
    //任务消息条数
    private TextView missionCount;

    private TextView blueRebornNum;
    private TextView redRebornNum;

    private TextView listBlueNumType11;
    private TextView listRedNumType11;

    private TextView deviceState;
    private RelativeLayout device;
    private ProgressBar deviceProgress;
    private TextView helmetState;
    private RelativeLayout helmet;
    private ProgressBar helmetProgress;
    private FightImageView fightBleed;
    private ImageView internet;
    private TextView deviceName;//设备名称

    private RecyclerView chatRecyclerView;//群聊信息
    private LinearLayoutManager enemyChatLayoutManager;
    private RecyclerView enemyChatRecyclerView;//敌方信息

    private ImageView mission;//任务
    private LinearLayout fightEnemyChatRecyclerLayout;//敌群聊（用于隐藏敌群和显示）
    private TextView enemyChatShow;//敌群聊（展开显示）

    //航空炸弹布局
    private FrameLayout airRaidLayout;
    private TextView airRaidTime;//轰炸时间

    //空投布局
    private LinearLayout airDropLayout;


    /**
     * The counters are crossed over: deaths summed across the blue list are written to the red
     * counters, and red deaths to the blue ones. Any other team string changes nothing.
     */
    private void countDie(String team) {
        if (TextUtils.equals(team, "蓝队")) {
            int redCount = 0;
            for (int i = 0; i < presenter.getBlueDataList().size(); i++) {
                redCount += presenter.getBlueDataList().get(i).dieCount;
            }
            redRebornNum.setText("" + redCount);
            listRedNumType11.setText("" + redCount);
        } else if (TextUtils.equals(team, "红队")) {
            int blueCount = 0;
            for (int i = 0; i < presenter.getRedDataList().size(); i++) {
                blueCount += presenter.getRedDataList().get(i).dieCount;
            }
            blueRebornNum.setText("" + blueCount);
            listBlueNumType11.setText("" + blueCount);
        }
    }

    /**
     * 头盔与护甲
     */
    @Override
    public void refreshHelmetArmor(boolean isHelmetVoice, boolean isArmorVoice) {
        if (presenter.getBluetoothDevice() != null) {
            deviceName.setText("设备名：" + presenter.getBluetoothDevice().getName());
            if (presenter.getFightBean() == null) {
                deviceProgress.setVisibility(View.GONE);
                helmetProgress.setVisibility(View.GONE);
                deviceState.setText("未知");
                device.setBackgroundResource(R.mipmap.horizontal_fight_armor_0);
                helmetState.setText("未知");
                helmet.setBackgroundResource(R.mipmap.horizontal_fight_helmet_0);
            } else {
                // Levels 1 to 3 show a durability bar and may play a voice; level 0 means
                // connected but unequipped, and any other value leaves the views as they were.
                switch (presenter.getFightBean().player.helmetLevel) {
                    case 0:
                        helmetProgress.setVisibility(View.GONE);
                        helmetState.setText("已连接");
                        helmet.setBackgroundResource(R.mipmap.horizontal_fight_helmet_0);
                        break;
                    case 1:
                        helmetState.setText("一级盔");
                        helmet.setBackgroundResource(R.mipmap.horizontal_fight_helmet_1);
                        setHelmetUse();
                        if (isHelmetVoice) {
                            // Voice plays only when the caller passes the flag, so refreshes that
                            // do not come from a pickup stay silent.
                            presenter.playLocalVoice("获取一级盔", R.raw.v2_helmet_1, true);//获取一级盔
                        }
                        break;
                    case 2:
                        helmetState.setText("二级盔");
                        helmet.setBackgroundResource(R.mipmap.horizontal_fight_helmet_2);
                        setHelmetUse();
                        if (isHelmetVoice) {
                            presenter.playLocalVoice("获取二级盔", R.raw.v2_helmet_2, true);//获取二级盔
                        }
                        break;
                    case 3:
                        helmetState.setText("三级盔");
                        helmet.setBackgroundResource(R.mipmap.horizontal_fight_helmet_3);
                        setHelmetUse();
                        if (isHelmetVoice) {
                            presenter.playLocalVoice("获取三级盔", R.raw.v2_helmet_3, true);//获取三级盔
                        }
                        break;
                    default:
                        break;
                }

                switch (presenter.getFightBean().player.armorLevel) {
                    case 0:
                        deviceProgress.setVisibility(View.GONE);
                        deviceState.setText("已连接");
                        device.setBackgroundResource(R.mipmap.horizontal_fight_armor_0);
                        break;
                    case 1:
                        deviceState.setText("一级甲");
                        device.setBackgroundResource(R.mipmap.horizontal_fight_armor_1);
                        setArmorUse();
                        if (isArmorVoice) {
                            presenter.playLocalVoice("获取一级甲", R.raw.v2_armor_1, true);//获取一级甲
                        }
                        break;
                    case 2:
                        deviceState.setText("二级甲");
                        device.setBackgroundResource(R.mipmap.horizontal_fight_armor_2);
                        setArmorUse();
                        if (isArmorVoice) {
                            presenter.playLocalVoice("获取二级甲", R.raw.v2_armor_2, true);//获取二级甲
                        }
                        break;
                    case 3:
                        deviceState.setText("三级甲");
                        device.setBackgroundResource(R.mipmap.horizontal_fight_armor_3);
                        setArmorUse();
                        if (isArmorVoice) {
                            presenter.playLocalVoice("获取三级甲", R.raw.v2_armor_3, true);//获取三级甲
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            deviceProgress.setVisibility(View.GONE);
            helmetProgress.setVisibility(View.GONE);
            deviceState.setText("未连接");
            device.setBackgroundResource(R.mipmap.horizontal_fight_armor_0_d);
            helmetState.setText("未连接");
            helmet.setBackgroundResource(R.mipmap.horizontal_fight_helmet_0_d);
        }
    }

    /**
     * The bar shows durability used, not durability left: with full 100 and current 70 it reads 30
     * of 100.
     */
    private void setHelmetUse() {
        helmetProgress.setVisibility(View.VISIBLE);
        helmetProgress.setMax(presenter.getFightBean().player.helmetFullDurability);
        helmetProgress.setProgress(presenter.getFightBean().player.helmetFullDurability - presenter.getFightBean().player.helmetDurability);
    }

    private void setArmorUse() {
        deviceProgress.setVisibility(View.VISIBLE);
        deviceProgress.setMax(presenter.getFightBean().player.armorFullDurability);
        deviceProgress.setProgress(presenter.getFightBean().player.armorFullDurability - presenter.getFightBean().player.armorDurability);
    }

    /**
     * 流血
     * 0：未在流血 1：流血中
     */
    @Override
    public void refreshBleed(int isBleed) {
        // A dead player never shows the bleed effect, whatever isBleed says.
        if (presenter.getFightBean().player.hp == 0) {
            fightBleed.setVisibility(View.GONE);
            fightBleed.stopAnim();
        } else {
            // Low health (10 or less) shows the effect even when the bleed flag is 0.
            if (isBleed == 1 || presenter.getFightBean().player.hp <= 10) {
                fightBleed.setVisibility(View.VISIBLE);
                fightBleed.startAnim();
            } else if (isBleed == 0 || presenter.getFightBean().player.hp > 10) {
                fightBleed.setVisibility(View.GONE);
                fightBleed.stopAnim();
            }
        }
    }

    @Override
    public void refreshMeLocate(double lat, double lng) {
        //显示地图
        if (presenter.getMapType() == 1) {
            if (isFirstLoc) {
                isFirstLoc = false;
                // Uses the presenter's stored position, not the lat/lng arguments. Zoom 22 is
                // applied once, on the first fix only.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(presenter.getMyLat(), presenter.getMyLng()), 22));
            }
        }
    }

    @Override
    public void refreshMap() {
        setFence();
        setCircle();
        if (presenter.getMapType() == 1) {//高德地图
            // Any team string other than "红队" is treated as blue: blue becomes our side and red
            // the enemy.
            if (TextUtils.equals(presenter.getFightBean().player.team, "红队")) {
                setGaoDeMarker(presenter.getRedDataList());//我方
                setGaoDeEnemyMarker(presenter.getBlueDataList());//敌方
            } else {
                setGaoDeMarker(presenter.getBlueDataList());
                setGaoDeEnemyMarker(presenter.getRedDataList());
            }
        } else {
            if (TextUtils.equals(presenter.getFightBean().player.team, "红队")) {
                setMarker(presenter.getRedDataList());//我方
                setEnemyMarker(presenter.getBlueDataList());//敌方
            } else {
                setMarker(presenter.getBlueDataList());
                setEnemyMarker(presenter.getRedDataList());
            }
        }
        setAirRaid();
        setAirDrop();
        setMortar();
    }


    /*
     * 航空空投
     */
    @Override
    public void refreshAirDrop(boolean isShowAirDrop, List<LocationAcceptAirDropDetail> airDropList) {
        if (isShowAirDrop) {
            // Airdrops stay hidden for a dead player (hp 0) or one who is out (out == 1), even
            // when the server asks to show them.
            if (presenter.getFightBean().player.hp == 0 || presenter.getFightBean().player.out == 1) {
                airDropLayout.setVisibility(View.GONE);
            } else {
                airDropLayout.setVisibility(View.VISIBLE);
                // Compares references: new data goes to the adapter only when a different list
                // instance arrives. Changes made inside the same list are not pushed from here.
                if (airDropList != airDropAdapter.getData()) {
                    airDropAdapter.setNewData(airDropList);
                }
            }
        } else {
            airDropLayout.setVisibility(View.GONE);
        }
    }


    /*
     * 航空炸弹
     */
    @Override
    public void refreshAirRaid(boolean isShowAirRaid, long time) {
        if (isShowAirRaid) {
            airRaidLayout.setVisibility(View.VISIBLE);
            // A negative time means the countdown has passed, so the label switches to the bombing
            // text.
            if (time >= 0) {
                airRaidTime.setText(MyUtil.getDistanceMin(time));
            } else {
                airRaidTime.setText("轰炸中");
            }
        } else {
            airRaidLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshEnemyMortar(List<LocationAcceptMortar> enemyMortarList) {
        setEnemyMortar(enemyMortarList);
    }

    @Override
    public void refreshMortarBomb() {
        // Skipped while the activity is not in the foreground, so no bomb animation is started off
        // screen.
        if (isActivityShow) {
            showBombGif();
        }
    }

    private void showBombGif() {
        bombImg.setVisibility(View.VISIBLE);
        // The GIF is loaded through Glide once and kept. Later calls only restart it. If the load
        // fails, the field stays null and the next call loads again.
        if (bomGgifDrawable == null) {
            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);//缓存策略 RESOURCE表示缓存转换后的资源
            RequestListener<GifDrawable> requestListener = new RequestListener<GifDrawable>() {

                @Override
                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                    bomGgifDrawable = resource;
                    // Plays once; the end callback then hides the image, so every hit shows a
                    // single blast.
                    bomGgifDrawable.setLoopCount(1);
                    bomGgifDrawable.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                        @Override
                        public void onAnimationStart(Drawable drawable) {
                            super.onAnimationStart(drawable);
                        }

                        @Override
                        public void onAnimationEnd(Drawable drawable) {
                            super.onAnimationEnd(drawable);
                            bombImg.setVisibility(View.GONE);
                        }
                    });
                    // Returning false lets Glide still put the GIF into bombImg and start it.
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                    return false;
                }
            };
            Glide.with(this).asGif().load(R.drawable.mortar_bomb).listener(requestListener).apply(requestOptions).into(bombImg);
        } else {
            bomGgifDrawable.start();
        }
    }

    @Override
    public void refreshFightChat(List<FightChatBean> fightChatBeans) {
        // Assumes exactly one message was appended to the list the adapter shares; only the last
        // position is notified and scrolled to. An empty list does nothing.
        if (fightChatBeans.size() > 0) {
            fightChatAdapter.notifyItemInserted(fightChatBeans.size() - 1);
            chatRecyclerView.scrollToPosition(fightChatBeans.size() - 1);
        }
    }

    @Override
    public void refreshFightEnemyChat(List<FightChatBean> fightEnemyChatBeans) {
        // The tag holds the expanded state and must be a Boolean; a null tag would fail on
        // unboxing.
        if (!(boolean) enemyChatShow.getTag()) {
            // Collapsed: the list is sized to one row, measured from the first visible item plus
            // padding. With row 40 and padding 8 + 8 it becomes 56.
            if (fightEnemyChatBeans.size() > 1) {
                int firstPosition = enemyChatLayoutManager.findFirstVisibleItemPosition();
                View view = enemyChatLayoutManager.findViewByPosition(firstPosition);
                // The row view is null until laid out, and then no resize happens.
                if (view != null) {
                    // At exactly two messages it is resized even if the height already matches, so
                    // the one-row size is applied when the list first starts to scroll.
                    if (enemyChatRecyclerView.getHeight() != view.getHeight() + enemyChatRecyclerView.getPaddingTop() + enemyChatRecyclerView.getPaddingBottom() || fightEnemyChatBeans.size() == 2) {
                        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) enemyChatRecyclerView.getLayoutParams();
                        linearParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                        linearParams.height = view.getHeight() + enemyChatRecyclerView.getPaddingTop() + enemyChatRecyclerView.getPaddingBottom();
                        enemyChatRecyclerView.setLayoutParams(linearParams);
                    }
                }
            }
        } else {
            if (fightEnemyChatBeans.size() >= MOST_ENEMY_CHAT_ROW) {
                int firstPosition = enemyChatLayoutManager.findFirstVisibleItemPosition();
                View view = enemyChatLayoutManager.findViewByPosition(firstPosition);
                if (view != null) {
                    // Expanded: with row 40, MOST_ENEMY_CHAT_ROW 3 and padding 8 + 8 the height is
                    // 136. Below that many messages the list keeps its current size.
                    if (enemyChatRecyclerView.getHeight() != view.getHeight() * MOST_ENEMY_CHAT_ROW + enemyChatRecyclerView.getPaddingTop() + enemyChatRecyclerView.getPaddingBottom()) {
                        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) enemyChatRecyclerView.getLayoutParams();
                        linearParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                        linearParams.height = view.getHeight() * MOST_ENEMY_CHAT_ROW + enemyChatRecyclerView.getPaddingTop() + enemyChatRecyclerView.getPaddingBottom();
                        enemyChatRecyclerView.setLayoutParams(linearParams);
                    }
                }
            }
        }

        if (fightEnemyChatBeans.size() > 0) {
            fightEnemyChatRecyclerLayout.setVisibility(View.VISIBLE);
            fightEnemyChatAdapter.notifyItemInserted(fightEnemyChatBeans.size() - 1);
            enemyChatRecyclerView.scrollToPosition(fightEnemyChatBeans.size() - 1);
        }
    }

    @Override
    public void refreshMissionMsgCount(int missionMsgCount) {
        // Any non-zero count, negative included, shows the badge and animation. Zero stops the
        // animation and puts back the static icon.
        if (missionMsgCount != 0) {
            // The animation drawable is created once and reused, so later calls start and stop the
            // same instance.
            if (animationDrawable == null) {
                animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.fight_mission_anim);
            }
            missionCount.setVisibility(View.VISIBLE);
            missionCount.setText(String.valueOf(missionMsgCount));
            mission.setImageDrawable(animationDrawable);
            if (animationDrawable != null) {
                animationDrawable.start();
            }
        } else {
            missionCount.setVisibility(View.GONE);
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
            mission.setImageDrawable(resource.getDrawable(R.mipmap.horizontal_fight_mission));
        }
    }


    @Override
    public void refreshDie() {
        // Fight type 11 goes through the reborn flow; every other type gets the death tip dialog.
        if (presenter.getFightBean().fightTypeId == 11) {
            rebornWay();
        } else {
            showDieTipDialog();
        }
    }

    @Override
    public void onVoicePlay(String isFirstVoicePlay, String isInternetVoicePlay) {
        //播放语音播报
        Message message = Message.obtain();
        // Message 12 carries the voice plan in arg1: 1 plays only the first voice, 2 only the
        // network voice, 3 neither, 4 both. obj holds the text only for 1 and 2.
        message.what = 12;
        if (TextUtils.isEmpty(isInternetVoicePlay) && TextUtils.isEmpty(isFirstVoicePlay)) {
            //都不播 取消跟本地语音
            message.arg1 = 3;
        } else if (!TextUtils.isEmpty(isInternetVoicePlay) && !TextUtils.isEmpty(isFirstVoicePlay)) {
            //都需要播
            message.arg1 = 4;
        } else if (TextUtils.isEmpty(isInternetVoicePlay)) {
            //只播放首次语音播放
            message.obj = isFirstVoicePlay;
            message.arg1 = 1;
        } else {
            //只播放网络语音播放
            message.obj = isInternetVoicePlay;
            message.arg1 = 2;
        }
        handler.sendMessage(message);
    }

    @Override
    public void onVoiceComplete() {
        Message message = Message.obtain();
        // Message 13 reports that a voice has finished playing.
        message.what = 13;
        handler.sendMessage(message);
    }

    @Override
    public void sendMsgFailure(String message) {
        MyToast.showText(this, message);
    }

    @Override
    public void showToast(String s) {
        MyToast.showText(this, s);
    }

    @Override
    public void connectSuccess() {
        // The wait dialog covers the first data read. If its timer runs out, the socket is started
        // again with the forced flag.
        waitDialogUtil.showDialogWithTime("读取数据中...", 4, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2HActivity.this, "超时，请重试");
                presenter.initSocketEnforce(true);
            }
        });
        internet.setImageResource(R.mipmap.horizontal_fight_internet_d);//网络图标
        // A connect cancels any pending or open offline dialog, so a short drop never reaches the
        // user.
        cancelInternetDialog();
    }

    @Override
    public void connectFailure() {
        internet.setImageResource(R.mipmap.horizontal_fight_internet_u);//网络图标
        startInternetDialog();
    }

    @Override
    public void socketDisconnect() {
        internet.setImageResource(R.mipmap.horizontal_fight_internet_u);//网络图标
        startInternetDialog();
    }

    @Override
    public void reConnectSuccess() {
        waitDialogUtil.showDialogWithTime("读取数据中...", 4, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2HActivity.this, "超时，请重试");
                presenter.initSocketEnforce(true);
            }
        });
        internet.setImageResource(R.mipmap.horizontal_fight_internet_d);//网络图标
        cancelInternetDialog();
    }

    @Override
    public void reConnectFail() {
        internet.setImageResource(R.mipmap.horizontal_fight_internet_u);//网络图标
        startInternetDialog();
    }

    private void startInternetDialog() {
        if (internetDialogTimer == null) {
            // Created once and reused. The offline dialog appears only after 5 s without a
            // reconnect; the 1 s tick is unused.
            internetDialogTimer = new CountDownTimer(5000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    fightInternetDialog.show();
                }
            };
        }
        // The show flag is set as soon as the timer starts, before the dialog is visible. Repeated
        // failures in those 5 s therefore neither restart the timer nor stack dialogs.
        if (!fightInternetDialog.isShow()) {
            internetDialogTimer.start();
            fightInternetDialog.setShow(true);
        }
    }

    private void cancelInternetDialog() {
        if (internetDialogTimer != null) {
            internetDialogTimer.cancel();
        }
        // The flag is also true while only the timer was pending, so it is reset here as well.
        // Otherwise the next failure would not start a new countdown.
        if (fightInternetDialog.isShow()) {
            fightInternetDialog.cancel();
            fightInternetDialog.setShow(false);
        }
    }
}
