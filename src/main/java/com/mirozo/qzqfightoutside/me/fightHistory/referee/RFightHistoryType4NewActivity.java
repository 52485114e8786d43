/*
 * Shows a landscape, full-screen result board for one finished fight. The fight id comes from the
 * launching intent, and refreshData fetches the fight record and then the member list, which fills
 * a RecyclerView. The inner adapter draws each member's rank, survival time, device, experience
 * and health bar. The two requests run in sequence because the adapter reads the fight's start and
 * stop times from the fightBean field that the first request sets. A progress dialog opens before
 * each refresh and closes in every callback that ends the chain, and the buttons leave, reload the
 * same data, or open another result screen for the same fight id.
 */
package com.mirozo.qzqfightoutside.me.fightHistory.referee;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.ActivityCollector;
import com.mirozo.qzqfightoutside.base.BaseActivity;
import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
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
 * Handles its own button clicks through onClick, which initView registers on the three buttons.
 */
public class RFightHistoryType4NewActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout topBarLeft;
    private FrameLayout topBarMiddle;
    private ImageView topBarMiddleImg;
    private FrameLayout topBarRight;

    private ImageView btnBack;
    private ImageView btnRefresh;

    private TextView rankTitle;
    private TextView allRank;
    private TextView fightTime;
    private LinearLayout recyclerLayout;
    private View recyclerImgTitle;
    private RecyclerView recyclerView;
    /**
     * Built once over dataList in initRecyclerView; refreshData later hands it that same list
     * again after replacing its contents.
     */
    private FighterMemberAdapter recyclerAdapter;

    private LinearLayout topBarLayout;
    private LinearLayout btnLayout;
    private ImageView btnReview;


    /**
     * Shared backing list of the adapter. refreshData clears and refills it, so repeated refreshes
     * replace rows rather than append duplicates.
     */
    private List<FightMemberBean> dataList = new ArrayList<>();
    private WaitDialogUtil waitDialogUtil;
    private SharePreferenceUtil sharePreferenceUtil;

    /**
     * Fight id read from the "fight_id" intent extra. It falls back to 0 when the extra is absent
     * and is sent unchanged with both requests and to the review screen.
     */
    private int fight;

    /**
     * Set by the first request in refreshData and read by the duration text and by every adapter
     * row, so rows are only bound after it is assigned.
     */
    private FightBean fightBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate and setContentView, because
        // window features must be chosen before content is installed.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);                 //去除标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);                 //去除信息栏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referee_fight_result_type4_h);
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        waitDialogUtil = new WaitDialogUtil(this);
        initView();
        initRecyclerView();
        // Read after the views exist but before refreshData, which needs it for both requests.
        fight = getIntent().getIntExtra("fight_id", 0);
        // Opened here and closed by whichever callback ends the request chain, on success or on
        // error.
        waitDialogUtil.showProgressDialog("正在结算分数...");
        refreshData();
    }

    @Override
    protected void onDestroy() {
        // Only the base class cleanup runs; views and lists are not released here.
        super.onDestroy();
    }


    /**
     * Looks up the header, list title and button views and passes each one to the MyUtil layout
     * helpers with screenHeight and fixed numbers. The three buttons get this activity as their
     * click listener.
     */
    private void initView() {
        topBarLayout = (LinearLayout) findViewById(R.id.top_bar_layout);
        MyUtil.setMarginLayoutParamsNoSize(topBarLayout, screenHeight, 55, 85, 0, 0);
        fightTime = (TextView) findViewById(R.id.fight_time);
        MyUtil.setMarginLayoutParamsNoSize(fightTime, screenHeight, 0, 141, 0, 20);
        topBarLeft = (FrameLayout) findViewById(R.id.top_bar_left);
        MyUtil.setMarginLayoutParamsHeight(topBarLeft, screenHeight, ViewGroup.LayoutParams.MATCH_PARENT, 77, 86, 0, 0, 0);
        topBarMiddle = (FrameLayout) findViewById(R.id.top_bar_middle);
        MyUtil.setMarginLayoutParams(topBarMiddle, screenHeight, 598, 224, 0, 0, 0, 0);
        topBarMiddleImg = (ImageView) findViewById(R.id.top_bar_middle_img);
        MyUtil.setMarginLayoutParams(topBarMiddleImg, screenHeight, 221, 45, 0, 0, 0, 0);
        rankTitle = (TextView) findViewById(R.id.rank_title);
        MyUtil.setMarginLayoutParamsNoSize(rankTitle, screenHeight, 0, 100, 35, 0);
        allRank = (TextView) findViewById(R.id.all_rank);
        MyUtil.setMarginLayoutParamsNoSize(allRank, screenHeight, 0, 30, 0, 0);
        topBarRight = (FrameLayout) findViewById(R.id.top_bar_right);
        MyUtil.setMarginLayoutParamsHeight(topBarRight, screenHeight, ViewGroup.LayoutParams.WRAP_CONTENT, 77, 86, 0, 0, 0);
        recyclerLayout = (LinearLayout) findViewById(R.id.recycler_layout);
        recyclerImgTitle = findViewById(R.id.recycler_img_title);
        MyUtil.setMarginLayoutParamsWidth(recyclerImgTitle, screenHeight, 308, 0, 0, 0, 0, 0);


        btnLayout = (LinearLayout) findViewById(R.id.btn_layout);
        MyUtil.setMarginLayoutParamsNoSize(btnLayout, screenHeight, 30, 58, 72, 99);
        btnBack = (ImageView) findViewById(R.id.btn_back);
        MyUtil.setMarginLayoutParams(btnBack, screenHeight, 295, 65, 0, 0, 0, 0);
        btnBack.setOnClickListener(this);
        btnRefresh = (ImageView) findViewById(R.id.btn_refresh);
        MyUtil.setMarginLayoutParams(btnRefresh, screenHeight, 295, 65, 0, 0, 18, 0);
        btnRefresh.setOnClickListener(this);
        btnReview = (ImageView) findViewById(R.id.btn_review);
        MyUtil.setMarginLayoutParams(btnReview, screenHeight, 295, 65, 0, 0, 0, 0);
        btnReview.setOnClickListener(this);
    }

    /**
     * Sets up a vertical list with a 1dp divider in colorFightNewText1 between rows, backed by
     * dataList.
     */
    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 1), resource.getColor(R.color.colorFightNewText1), 0, false));

        recyclerAdapter = new FighterMemberAdapter(dataList);
        recyclerView.setAdapter(recyclerAdapter);
    }

    /**
     * Chains two calls: getFight runs first, and getFightResultType1V2 runs only when it succeeds.
     * If the first call fails, the chain stops and the list keeps its previous rows.
     */
    public void refreshData() {
        RetrofitHttpTask.getFight(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), fight, new RetrofitHttpTask.OnResponseListener<FightBean>() {
            @Override
            public void onSuccess(FightBean fightBean) {
                // Skips all work when ActivityCollector no longer lists this screen, so a late
                // response does not touch the views of a closed activity.
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                // Stored before the second request starts, because convert and the duration text
                // below depend on it.
                RFightHistoryType4NewActivity.this.fightBean = fightBean;
                RetrofitHttpTask.getFightResultType1V2(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(),
                        fight, new RetrofitHttpTask.OnResponseListener<List<FightMemberBean>>() {
                            @Override
                            public void onSuccess(List<FightMemberBean> data) {
                                if (!ActivityCollector.isActivityExist(nowClass)) {
                                    return;
                                }
                                // Clearing and then adding the full response replaces the rows. An
                                // empty response leaves an empty list and a count of 0.
                                if (dataList.size() > 0) {
                                    dataList.clear();
                                }
                                dataList.addAll(data);
                                // Passes the same list instance the adapter already holds, so the
                                // call serves to redraw every row.
                                recyclerAdapter.setNewData(dataList);
                                // The total shown is simply the number of members returned.
                                allRank.setText(dataList.size() + "");
                                // A duration appears only when both the start and stop strings are
                                // non-empty; otherwise the text falls back to zeros.
                                if (!TextUtils.isEmpty(RFightHistoryType4NewActivity.this.fightBean.startTime) && !TextUtils.isEmpty(RFightHistoryType4NewActivity.this.fightBean.stopTime)) {
                                    fightTime.setText("开战时长：" + MyUtil.getDistanceTime(MyUtil.getTimeDistance(RFightHistoryType4NewActivity.this.fightBean.startTime,
                                            RFightHistoryType4NewActivity.this.fightBean.stopTime)));
                                } else {
                                    fightTime.setText("开战时长：00:00:00");
                                }
                                // The dialog closes only after the list, the count and the
                                // duration are filled.
                                waitDialogUtil.cancelDialog();
                            }

                            @Override
                            public void onError(Throwable t, String message) {
                                if (!ActivityCollector.isActivityExist(nowClass)) {
                                    return;
                                }
                                waitDialogUtil.cancelDialog();
                                MyToast.showText(RFightHistoryType4NewActivity.this, message);
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                if (!ActivityCollector.isActivityExist(nowClass)) {
                                    return;
                                }
                                waitDialogUtil.cancelDialog();
                                MyToast.showText(RFightHistoryType4NewActivity.this, msg);
                            }
                        });
            }

            @Override
            public void onError(Throwable t, String message) {
                // A failure of the first request ends the chain here: the dialog closes, the
                // message is shown, and the list is left as it was.
                waitDialogUtil.cancelDialog();
                MyToast.showText(RFightHistoryType4NewActivity.this, message);
            }

            @Override
            public void onFailure(int code, String msg) {
                waitDialogUtil.cancelDialog();
                MyToast.showText(RFightHistoryType4NewActivity.this, msg);
            }
        });
    }

    /**
     * Binds one FightMemberBean per row from item_fight_result_type4. Each bind resizes the row's
     * views, then picks the rank, time, sex icon and health bar style from the item and from the
     * activity's fightBean.
     */
    private class FighterMemberAdapter extends BaseQuickAdapter<FightMemberBean, BaseViewHolder> {
        public FighterMemberAdapter(List<FightMemberBean> data) {
            super(R.layout.item_fight_result_type4, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FightMemberBean item) {

            LinearLayout userImgLayoutOut = (LinearLayout) helper.getView(R.id.user_img_layout_out);
            MyUtil.setMarginLayoutParamsWidth(userImgLayoutOut, screenHeight, 308, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0);
            ImageView userImgRank = (ImageView) helper.getView(R.id.user_img_rank);
            MyUtil.setMarginLayoutParams(userImgRank, screenHeight, 107, 132, 0, 0, 0, 0);
            TextView userTextRank = (TextView) helper.getView(R.id.user_text_rank);
            MyUtil.setMarginLayoutParams(userTextRank, screenHeight, 107, 132, 0, 0, 0, 0);
            FrameLayout userImgLayout = (FrameLayout) helper.getView(R.id.user_img_layout);
            MyUtil.setMarginLayoutParams(userImgLayout, screenHeight, 190, 112, 0, 0, 0, 0);
            ImageView userImgBg = (ImageView) helper.getView(R.id.user_img_bg);
            MyUtil.setMarginLayoutParams(userImgBg, screenHeight, 190, 112, 0, 0, 0, 0);
            ImageView userImg = (ImageView) helper.getView(R.id.user_img);//头像
            MyUtil.setMarginLayoutParams(userImg, screenHeight, 96, 96, 0, 0, 0, 0);
            ImageView userImgOut = (ImageView) helper.getView(R.id.user_img_out);
            MyUtil.setMarginLayoutParams(userImgOut, screenHeight, 96, 96, 0, 0, 0, 0);
            ImageView userImgDie = (ImageView) helper.getView(R.id.user_img_die);
            MyUtil.setMarginLayoutParams(userImgDie, screenHeight, 96, 96, 0, 0, 0, 0);

            ImageView userSex = (ImageView) helper.getView(R.id.user_sex);
            MyUtil.setMarginLayoutParams(userSex, screenHeight, 22, 22, 0, 10, 0, 50);

            ProgressBar userBlood = (ProgressBar) helper.getView(R.id.user_blood);//玩家血量

            MyUtil.setAvatar(getApplicationContext(), item.userPhoto, userImg);
            // Rank comes from the row position, so the order of the server's list is the ranking
            // order. The first three positions show medal and frame images in place of a number.
            if (helper.getLayoutPosition() == 0) {
                userImgRank.setVisibility(View.VISIBLE);
                userImgBg.setVisibility(View.VISIBLE);
                userTextRank.setVisibility(View.INVISIBLE);
                userImgRank.setImageResource(R.mipmap.fight_result_review_rank_1);
                userImgBg.setImageResource(R.mipmap.fight_result_review_rank_img_1);
            } else if (helper.getLayoutPosition() == 1) {
                userImgRank.setVisibility(View.VISIBLE);
                userImgBg.setVisibility(View.VISIBLE);
                userTextRank.setVisibility(View.INVISIBLE);
                userImgRank.setImageResource(R.mipmap.fight_result_review_rank_2);
                userImgBg.setImageResource(R.mipmap.fight_result_review_rank_img_2);
            } else if (helper.getLayoutPosition() == 2) {
                userImgRank.setVisibility(View.VISIBLE);
                userImgBg.setVisibility(View.VISIBLE);
                userTextRank.setVisibility(View.INVISIBLE);
                userImgRank.setImageResource(R.mipmap.fight_result_review_rank_3);
                userImgBg.setImageResource(R.mipmap.fight_result_review_rank_img_3);
            } else {
                userImgRank.setVisibility(View.INVISIBLE);
                userImgBg.setVisibility(View.INVISIBLE);
                userTextRank.setVisibility(View.VISIBLE);
                // Positions from 3 upward show the position plus one as text; for position 3 that
                // is "4".
                userTextRank.setText(helper.getLayoutPosition() + 1 + "");
                // Text shrinks with the digit count of the shown rank. Positions 0 to 8 give ranks
                // 1 to 9 at size 30, positions 9 to 98 give ranks 10 to 99 at size 22, and
                // position 99 onward gives three or more digits at size 16. Example: position 9
                // shows "10" at size 22.
                if (helper.getLayoutPosition() < 9) {
                    userTextRank.setTextSize(30);
                } else if (helper.getLayoutPosition() < 99) {
                    userTextRank.setTextSize(22);
                } else {
                    userTextRank.setTextSize(16);
                }
            }

            helper.setText(R.id.user_name, item.userName);

            // Survival time is an end time minus the start time, both parsed with the pattern
            // yyyy-MM-dd HH:mm:ss, and the millisecond difference goes to getDistanceTime.
            // Example: a start at 10:00:00 and an end at 10:05:30 on the same day give 330000 ms.
            if (!TextUtils.isEmpty(fightBean.startTime)) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date d1 = dateFormat.parse(fightBean.startTime);
                    // eliminated players survived until their hp hit zero, the rest until the fight stopped
                    if (item.hp == 0) {
                        Date d2 = dateFormat.parse(item.hpTime);
                        helper.setText(R.id.exist_time, "" + MyUtil.getDistanceTime(d2.getTime() - d1.getTime()));
                    } else {
                        Date d2 = dateFormat.parse(fightBean.stopTime);
                        helper.setText(R.id.exist_time, "" + MyUtil.getDistanceTime(d2.getTime() - d1.getTime()));
                    }
                } catch (ParseException | NullPointerException e) {
                    helper.setText(R.id.exist_time, "00:00:00");
                }
            } else {
                helper.setText(R.id.exist_time, "00:00:00");
            }

            helper.setText(R.id.device_name, item.bleName);
            // Only a sex value of 0 shows the girl icon; every other value, including unexpected
            // ones, shows the boy icon.
            if (item.sex == 0) {
                userSex.setImageResource(R.mipmap.horizontal_fight_team_girl);
            } else {
                userSex.setImageResource(R.mipmap.horizontal_fight_team_boy);
            }

            // Experience is shown as the raw score with a plus sign, so a score of 15 reads
            // "+15Exp".
            helper.setText(R.id.user_exp, "+" + item.score + "Exp");
            // hp is used directly as the bar progress and as the percentage text, so it is treated
            // as a value from 0 to 100.
            userBlood.setProgress(item.hp);
            helper.setText(R.id.user_blood_text, item.hp + "%");
            // Bar style follows health bands: above 90 uses style5, 71 to 90 uses style4, 41 to 70
            // uses style3, 11 to 40 uses style2, and 1 to 10 uses style1. Any player with out
            // equal to 1 and hp above 0 gets style6 instead. Example: hp 55 with out 0 uses
            // style3.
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
                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; only the three buttons registered in initView reach
        // this switch.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_refresh:
                // Refresh reopens the dialog with its own text and then reruns the same
                // two-request chain. The current rows stay until the new list arrives.
                waitDialogUtil.showProgressDialog("正在刷新");
                refreshData();
                break;
            case R.id.btn_review:
                // Passes the same fight id to ActivityStartUtil; this screen is not finished,
                // unlike with the back button.
                ActivityStartUtil.starFightResultType4Activity(this, fight);
                break;
        }
    }

}
