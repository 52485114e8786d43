/*
 * Full-screen landscape result screen for a finished fight. onCreate shows a wait dialog and, one
 * second later, refreshData fetches the fight info and then the member results over HTTP. Those
 * results refill the list shared with the adapter, and the screen shows the member count and fight
 * duration. The presenter comes from RFightingV2Type4Presenter.getInstance and is released in
 * finish, along with any pending handler callback. Tapping a row offers one action, which sends a
 * DisconnectBle socket message for that member through the presenter. Each row shows a rank badge
 * or number, survival time, score and an hp bar coloured by hp band and out flag.
 */
package com.mirozo.qzqfightoutside.fight.refereeNew.type4;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.ActivityCollector;
import com.mirozo.qzqfightoutside.base.BaseActivity;
import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;
import com.mirozo.qzqfightoutside.fight.socketData.DisconnectBleData;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.deciration.VerticalItemDecoration;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 战况复盘界面
 */
public class RFightResultType4HActivity extends BaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Supplies the user id, token and fight id for requests and sends socket messages;
     * destroyInstance is called on it in finish.
     */
    private RFightingV2Type4Presenter presenter;
    /**
     * Set by the first response in refreshData before any rows are added, so the adapter can read
     * its start and stop times while binding.
     */
    private FightBean fightBean;

    private FighterMemberAdapter recyclerAdapter;
    /**
     * The same list instance is given to the adapter's constructor and later to setNewData, so
     * refreshData refills it in place.
     */
    private List<FightMemberBean> dataList = new ArrayList();
    /**
     * Created lazily on the first row tap and reused; title and items are reset on every tap.
     */
    private AlertDialog.Builder listDialog;
    /**
     * Only one entry; index 0 in onItemClick maps to disConnectBle.
     */
    private String[] listDialogItems = {"解除设备"};

    private LinearLayout topBarLayout;
    private TextView fightTime;
    private FrameLayout topBarLeft;
    private FrameLayout topBarMiddle;
    private ImageView topBarMiddleImg;
    private TextView rankTitle;
    private TextView allRank;
    private FrameLayout topBarRight;
    private View recyclerImgTitle;
    private RecyclerView recyclerView;
    private LinearLayout btnLayout;
    private ImageView btnRefresh;
    private ImageView btnBack;
    private ImageView btnAgain;

    private WaitDialogUtil waitDialogUtil;

    /**
     * Used only for the delayed first load; finish clears its queue.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature and fullscreen flags are set before setContentView, which is required
        // for window features to take effect.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referee_fight_result_type4_h);
        waitDialogUtil = new WaitDialogUtil(this);

        initView();
        initRecyclerView();
        presenter = RFightingV2Type4Presenter.getInstance(getApplicationContext());

        // refreshData does not show a dialog itself, so callers show it first. Each callback that
        // reaches the UI cancels it.
        waitDialogUtil.showProgressDialog("正在结算分数...");
        // The first load waits 1000 ms after creation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        }, 1000);
    }

    @Override
    public void finish() {
        super.finish();
        // Removing pending callbacks stops a queued first load from running after the screen has
        // closed.
        handler.removeCallbacksAndMessages(null);
        presenter.destroyInstance();
    }

    private void initView() {
        // 标题栏
        topBarLayout = findViewById(R.id.top_bar_layout);
        MyUtil.setMarginLayoutParamsNoSize(topBarLayout, screenHeight, 55, 85, 0, 0);
        // 战斗时间
        fightTime = findViewById(R.id.fight_time);
        MyUtil.setMarginLayoutParamsNoSize(fightTime, screenHeight, 0, 141, 0, 20);
        // 左边
        topBarLeft = findViewById(R.id.top_bar_left);
        MyUtil.setMarginLayoutParamsHeight(topBarLeft, screenHeight, LinearLayout.LayoutParams.MATCH_PARENT, 77, 86, 0, 0, 0);
        // 中间
        topBarMiddle = findViewById(R.id.top_bar_middle);
        MyUtil.setMarginLayoutParams(topBarMiddle, screenHeight, 598, 224, 0, 0, 0, 0);
        topBarMiddleImg = findViewById(R.id.top_bar_middle_img);
        MyUtil.setMarginLayoutParams(topBarMiddleImg, screenHeight, 221, 45, 0, 0, 0, 0);
        // 排名
        rankTitle = findViewById(R.id.rank_title);
        MyUtil.setMarginLayoutParamsNoSize(rankTitle, screenHeight, 0, 100, 35, 0);
        allRank = findViewById(R.id.all_rank);
        MyUtil.setMarginLayoutParamsNoSize(allRank, screenHeight, 0, 30, 0, 0);
        // 右边
        topBarRight = findViewById(R.id.top_bar_right);
        MyUtil.setMarginLayoutParamsHeight(topBarRight, screenHeight, LinearLayout.LayoutParams.WRAP_CONTENT, 77, 86, 0, 0, 0);

        // 图片栏
        recyclerImgTitle = findViewById(R.id.recycler_img_title);
        MyUtil.setMarginLayoutParamsWidth(recyclerImgTitle, screenHeight, 308, 0, 0, 0, 0, 0);

        btnLayout = findViewById(R.id.btn_layout);
        MyUtil.setMarginLayoutParamsNoSize(btnLayout, screenHeight, 30, 58, 72, 99);
        btnBack = findViewById(R.id.btn_back);
        MyUtil.setMarginLayoutParams(btnBack, screenHeight, 295, 65, 0, 0, 0, 0);
        btnBack.setOnClickListener(this);
        btnRefresh = findViewById(R.id.btn_refresh);
        MyUtil.setMarginLayoutParams(btnRefresh, screenHeight, 295, 65, 0, 0, 18, 0);
        btnRefresh.setOnClickListener(this);
        btnAgain = findViewById(R.id.btn_again);
        MyUtil.setMarginLayoutParams(btnAgain, screenHeight, 295, 65, 0, 0, 0, 0);
        btnAgain.setOnClickListener(this);
        // 显示重新开始按钮
        btnAgain.setVisibility(View.VISIBLE);
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        // 使用线性布局显示
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 添加分割线
        recyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 1), resource.getColor(R.color.colorFightNewText1), 0, false));
        // 设置Adapter
        recyclerAdapter = new FighterMemberAdapter(dataList);
        // Row taps are routed to onItemClick below.
        recyclerAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(recyclerAdapter);
    }

    /**
     * 首先请求获取比赛信息，再请求战斗结果
     */
    public void refreshData() {
        // The two requests are chained, and the member request starts only after the fight request
        // succeeds. fightBean is therefore always set before dataList gains rows and convert reads
        // it.
        RetrofitHttpTask.getFight(presenter.getUserId(), presenter.getToken(), presenter.getFight(), new RetrofitHttpTask.OnResponseListener<FightBean>() {
            @Override
            public void onSuccess(FightBean response) {
                // A response that arrives after the screen is gone is dropped. The outer onError
                // and onFailure below have no such check.
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                fightBean = response;

                // 请求战斗人员信息
                RetrofitHttpTask.getFightResultType1V2(presenter.getUserId(),
                        presenter.getToken(),
                        presenter.getFight(), new RetrofitHttpTask.OnResponseListener<List<FightMemberBean>>() {
                            @Override
                            public void onSuccess(List<FightMemberBean> response) {
                                if (!ActivityCollector.isActivityExist(nowClass)) {
                                    return;
                                }
                                // The list is cleared and refilled rather than replaced, because
                                // the adapter holds this same instance.
                                if (dataList.size() > 0) {
                                    dataList.clear();
                                }
                                dataList.addAll(response);
                                recyclerAdapter.setNewData(dataList);

                                // The total shown is the number of members returned.
                                allRank.setText("" + dataList.size());
                                // Duration is computed only when both times are non-empty;
                                // otherwise a zero duration is shown.
                                if (!TextUtils.isEmpty(fightBean.startTime) && !TextUtils.isEmpty(fightBean.stopTime)) {
                                    fightTime.setText("开战时长：" + MyUtil.getDistanceTime(MyUtil.getTimeDistance(fightBean.startTime, fightBean.stopTime)));
                                } else {
                                    fightTime.setText("开战时长：00:00:00");
                                }

                                waitDialogUtil.cancelDialog();
                            }

                            @Override
                            public void onError(Throwable e, String error) {
                                if (!ActivityCollector.isActivityExist(nowClass)) {
                                    return;
                                }
                                waitDialogUtil.cancelDialog();
                                MyToast.showText(RFightResultType4HActivity.this, error);
                            }

                            @Override
                            public void onFailure(int errorCode, String msg) {
                                if (!ActivityCollector.isActivityExist(nowClass)) {
                                    return;
                                }
                                waitDialogUtil.cancelDialog();
                                MyToast.showText(RFightResultType4HActivity.this, msg);
                            }
                        });
            }

            @Override
            public void onError(Throwable e, String error) {
                // Any failure of the fight request ends the load, so the member request is never
                // made.
                waitDialogUtil.cancelDialog();
                MyToast.showText(RFightResultType4HActivity.this, error);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                waitDialogUtil.cancelDialog();
                MyToast.showText(RFightResultType4HActivity.this, msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_again:
                // Opens the create-fight screen and then closes this one. finish also destroys the
                // presenter.
                ActivityStartUtil.startCreateFightActivity(this);
                finish();
                break;
            case R.id.btn_refresh:
                // Manual refresh reuses the same two-step load as the first load.
                waitDialogUtil.showProgressDialog("正在刷新");
                refreshData();
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
        if (listDialog == null) {
            listDialog = new AlertDialog.Builder(this);
        }
        // The title and listener are rebuilt on each tap, so the listener's captured position
        // always matches the row just tapped.
        listDialog.setTitle("用户：" + dataList.get(position).userName);
        listDialog.setItems(listDialogItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case 0:
                        // The member is read from dataList when the item is chosen, not when the
                        // dialog was built.
                        disConnectBle(dataList.get(position));
                        break;
                }
            }
        });
        listDialog.show();
    }

    /**
     * Builds a DisconnectBle command that targets the tapped member's user in the current fight
     * and sends it over the presenter's socket. The result is reported as a toast.
     */
    private void disConnectBle(FightMemberBean bean) {
        DisconnectBleData disconnectBleData = new DisconnectBleData();
        // The sender id comes from SharePreferenceUtil, not from presenter.getUserId as in
        // refreshData.
        disconnectBleData.user = SharePreferenceUtil.getInstance(this).getUserId();
        disconnectBleData.cmd = "DisconnectBle";
        disconnectBleData.fight = presenter.getFight();
        disconnectBleData.targetUser = bean.user;
        presenter.sendSocketMsg(disconnectBleData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                MyToast.showText(RFightResultType4HActivity.this, "发送成功");
            }

            @Override
            public void sendMsgFailure(String msg) {
                MyToast.showText(RFightResultType4HActivity.this, msg);
            }

            @Override
            public void sendMsgInvalid(String msg) {
                // An invalid send is shown as a fixed fight-ended message instead of the msg
                // argument.
                MyToast.showText(RFightResultType4HActivity.this, "对局已结束");
            }
        });
    }

    /**
     * An inner, non-static class so that binding can reach screenHeight, resource and fightBean of
     * the activity.
     */
    private class FighterMemberAdapter extends BaseQuickAdapter<FightMemberBean, BaseViewHolder> {

        public FighterMemberAdapter(List<FightMemberBean> memberBeans) {
            super(R.layout.item_fight_result_type4, memberBeans);
        }

        @Override
        protected void convert(final BaseViewHolder baseViewHolder, final FightMemberBean item) {
            // 用户图片栏
            LinearLayout userImgLayoutOut = baseViewHolder.getView(R.id.user_img_layout_out);
            // Sizes are reapplied on every bind, because recycled holders keep layout params from
            // earlier rows.
            MyUtil.setMarginLayoutParamsWidth(userImgLayoutOut, screenHeight, 308, LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0);
            ImageView userImgRank = baseViewHolder.getView(R.id.user_img_rank);
            MyUtil.setMarginLayoutParams(userImgRank, screenHeight, 107, 132, 0, 0, 0, 0);
            final TextView userTextRank = baseViewHolder.getView(R.id.user_text_rank);
            MyUtil.setMarginLayoutParams(userTextRank, screenHeight, 107, 132, 0, 0, 0, 0);
            FrameLayout userImgLayout = baseViewHolder.getView(R.id.user_img_layout);
            MyUtil.setMarginLayoutParams(userImgLayout, screenHeight, 190, 112, 0, 0, 0, 0);
            ImageView userImgBg = baseViewHolder.getView(R.id.user_img_bg);
            MyUtil.setMarginLayoutParams(userImgBg, screenHeight, 190, 112, 0, 0, 0, 0);
            ImageView userImg = baseViewHolder.getView(R.id.user_img);
            MyUtil.setMarginLayoutParams(userImg, screenHeight, 96, 96, 0, 0, 0, 0);
            ImageView userImgOut = baseViewHolder.getView(R.id.user_img_out);
            MyUtil.setMarginLayoutParams(userImgOut, screenHeight, 96, 96, 0, 0, 0, 0);
            ImageView userImgDie = baseViewHolder.getView(R.id.user_img_die);
            MyUtil.setMarginLayoutParams(userImgDie, screenHeight, 96, 96, 0, 0, 0, 0);
            // 性别
            ImageView userSex = baseViewHolder.getView(R.id.user_sex);
            MyUtil.setMarginLayoutParams(userSex, screenHeight, 22, 22, 0, 10, 0, 50);
            // 血条
            final ProgressBar userBlood = baseViewHolder.getView(R.id.user_blood);

            MyUtil.setAvatar(getApplicationContext(), item.userPhoto, userImg);

            // Layout positions 0 to 2 get medal images. Every branch sets the visibility of both
            // the image and the text, because holders are recycled across ranks.
            if (baseViewHolder.getLayoutPosition() == 0) {
                userImgRank.setVisibility(View.VISIBLE);
                userImgBg.setVisibility(View.VISIBLE);
                userTextRank.setVisibility(View.INVISIBLE);
                userImgRank.setImageResource(R.mipmap.fight_result_review_rank_1);
                userImgBg.setImageResource(R.mipmap.fight_result_review_rank_img_1);
            } else if (baseViewHolder.getLayoutPosition() == 1) {
                userImgRank.setVisibility(View.VISIBLE);
                userImgBg.setVisibility(View.VISIBLE);
                userTextRank.setVisibility(View.INVISIBLE);
                userImgRank.setImageResource(R.mipmap.fight_result_review_rank_2);
                userImgBg.setImageResource(R.mipmap.fight_result_review_rank_img_2);
            } else if (baseViewHolder.getLayoutPosition() == 2) {
                userImgRank.setVisibility(View.VISIBLE);
                userImgBg.setVisibility(View.VISIBLE);
                userTextRank.setVisibility(View.INVISIBLE);
                userImgRank.setImageResource(R.mipmap.fight_result_review_rank_3);
                userImgBg.setImageResource(R.mipmap.fight_result_review_rank_img_3);
            } else {
                userImgRank.setVisibility(View.INVISIBLE);
                userImgBg.setVisibility(View.INVISIBLE);
                userTextRank.setVisibility(View.VISIBLE);

                // Rank is position + 1. Text size shrinks with digit count: positions 3 to 8
                // (ranks 4 to 9) use 30, positions 9 to 98 (ranks 10 to 99) use 22, and beyond
                // that 16. For example, position 9 shows "10" at size 22.
                userTextRank.setText("" + (baseViewHolder.getLayoutPosition() + 1));
                if (baseViewHolder.getLayoutPosition() < 9) {
                    userTextRank.setTextSize(30);
                } else if (baseViewHolder.getLayoutPosition() < 99) {
                    userTextRank.setTextSize(22);
                } else {
                    userTextRank.setTextSize(16);
                }
            }

            baseViewHolder.setText(R.id.user_name, item.userName);
            // Survival time runs from the fight start to item.hpTime when hp is 0, otherwise to
            // the fight's stopTime. For example, a start of 10:00:00 and an hpTime of 10:05:30
            // give 330000 ms to getDistanceTime.
            if (!TextUtils.isEmpty(fightBean.startTime)) {
                SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date dateStart = mSimpleDateFormat.parse(fightBean.startTime);
                    if (item.hp == 0) {
                        Date dateEnd = mSimpleDateFormat.parse(item.hpTime);
                        baseViewHolder.setText(R.id.exist_time, "" + MyUtil.getDistanceTime(dateEnd.getTime() - dateStart.getTime()));
                    } else {
                        Date dateEnd = mSimpleDateFormat.parse(fightBean.stopTime);
                        baseViewHolder.setText(R.id.exist_time, "" + MyUtil.getDistanceTime(dateEnd.getTime() - dateStart.getTime()));
                    }
                } catch (ParseException | NullPointerException e) {
                    // A malformed time, or a null hpTime or stopTime (parse throws
                    // NullPointerException), falls back to zero.
                    baseViewHolder.setText(R.id.exist_time, "00:00:00");
                }
            } else {
                baseViewHolder.setText(R.id.exist_time, "00:00:00");
            }
            baseViewHolder.setText(R.id.device_name, item.bleName);
            // Only sex 0 gets the girl icon; any other value gets the boy icon.
            if (item.sex == 0) {
                userSex.setImageResource(R.mipmap.horizontal_fight_team_girl);
            } else {
                userSex.setImageResource(R.mipmap.horizontal_fight_team_boy);
            }
            // For example, a score of 15 shows "+15Exp".
            baseViewHolder.setText(R.id.user_exp, "+" + item.score + "Exp");
            // hp is used directly as both the progress value and the percentage text.
            userBlood.setProgress(item.hp);
            baseViewHolder.setText(R.id.user_blood_text, item.hp + "%");
            // Bands: above 90 uses style5, 71 to 90 style4, 41 to 70 style3, 11 to 40 style2 and 1
            // to 10 style1. Any positive hp with out == 1 uses style6 instead. For example, hp 55
            // uses style3, or style6 when out is 1.
            if (item.hp > 90) {
                if (item.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style5));
                }
            } else if (item.hp > 70 && item.hp <= 90) {
                if (item.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style4));
                }
            } else if (item.hp > 40 && item.hp <= 70) {
                if (item.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style3));
                }
            } else if (item.hp > 10 && item.hp <= 40) {
                if (item.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style2));
                }
            } else if (item.hp > 0 && item.hp <= 10) {
                if (item.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style1));
                }
            } else if (item.hp == 0) {
                // At hp 0, style0 is used whatever the value of out.
                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));
            }
        }
    }
}
