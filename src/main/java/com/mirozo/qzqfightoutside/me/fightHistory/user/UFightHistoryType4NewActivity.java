/*
 * Shows one fight's results in landscape: the ranked member list and a header card for the
 * logged-in user. onCreate builds the views, reads the fight id from the Intent, shows a wait
 * dialog and calls refreshData, which the refresh button also calls. refreshData fetches the fight
 * first, then the member list, and fills the header and the list on the UI. The fight record
 * stored by the first request is also read by the list adapter to work out each row's survival
 * time. Every path through the second request's callbacks ends by cancelling the wait dialog, as
 * do the first request's failure callbacks.
 */
package com.mirozo.qzqfightoutside.me.fightHistory.user;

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
 * 横屏战果回顾人员列表Activity
 */

public class UFightHistoryType4NewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Supplies the user id and token sent with both requests in refreshData, and the id used to
     * find the user's own row.
     */
    private SharePreferenceUtil sharePreferenceUtil;
    /**
     * One dialog instance is shared: onCreate and the refresh button show it, and refreshData's
     * callbacks cancel it.
     */
    private WaitDialogUtil waitDialogUtil;

    //随本机窗口变化的
    private LinearLayout topBarLayout;
    private TextView fightTime;
    private FrameLayout topBarLeft, topBarMiddle;
    private ImageView topBarMiddleImg;
    private TextView rankTitle, myRank, allRank;
    private FrameLayout topBarRight;
    private LinearLayout meLayout;
    private View recyclerImgTitle;
    private RecyclerView recyclerView;
    private ImageView userPhotoBg, userPhoto, userPhotoOut, userPhotoDie, userSex;
    private TextView userName, existTime, userBloodText, userDevice, userExp;
    private ProgressBar userBlood;
    private LinearLayout btnLayout;
    private ImageView btnBack, btnRefresh;

    /**
     * The same list object is handed to the adapter and then refilled in place on each refresh, so
     * the adapter and activity always point at one backing list.
     */
    private List<FightMemberBean> dataList = new ArrayList<>();
    private FighterMemberAdapter recyclerAdapter;

    /**
     * fight is the id from the Intent, 0 when absent; rank is the user's 1-based position in the
     * last member list, or 0 before any match.
     */
    private int fight, rank;

    /**
     * Set by the first request before the member list is loaded; the adapter's convert reads its
     * start and stop times, so it must be non-null before rows are bound.
     */
    private FightBean fightBean;
    /**
     * The user's own entry from the member list; it stays null until a member with the user's id
     * is found.
     */
    private FightMemberBean fightMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title-less and fullscreen window settings are applied before super.onCreate and
        // setContentView, as window features must be requested before content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 强制横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Orientation is requested before the layout is inflated, so the landscape layout is the
        // one loaded.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_fight_result_type4_h);
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        waitDialogUtil = new WaitDialogUtil(this);
        initView();
        initRecyclerView();
        //获取Intent
        fight = getIntent().getIntExtra("fight_id", 0);
        // Shown here and cancelled inside refreshData's callbacks, so the dialog covers the whole
        // two-request load.
        waitDialogUtil.showProgressDialog("正在结算分数...");
        refreshData();  //获取数据
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //初始化控件
    private void initView() {
        // Each view is looked up and then resized by a MyUtil helper given screenHeight and fixed
        // numbers, so sizes follow the device's screen height rather than being fixed in the
        // layout.
        topBarLayout = findViewById(R.id.top_bar_layout);
        MyUtil.setMarginLayoutParamsNoSize(topBarLayout, screenHeight, 55, 85, 0, 0);
        fightTime = findViewById(R.id.fight_time);
        MyUtil.setMarginLayoutParamsNoSize(fightTime, screenHeight, 0, 141, 0, 20);
        topBarLeft = findViewById(R.id.top_bar_left);
        MyUtil.setMarginLayoutParamsHeight(topBarLeft, screenHeight, -1, 77, 86, 0, 0, 0);
        topBarMiddle = findViewById(R.id.top_bar_middle);
        MyUtil.setMarginLayoutParams(topBarMiddle, screenHeight, 598, 224, 0, 0, 0, 0);
        topBarMiddleImg = findViewById(R.id.top_bar_middle_img);
        MyUtil.setMarginLayoutParams(topBarMiddleImg, screenHeight, 221, 45, 0, 0, 0, 0);
        rankTitle = findViewById(R.id.rank_title);
        MyUtil.setMarginLayoutParamsNoSize(rankTitle, screenHeight, 0, 100, 35, 0);
        myRank = findViewById(R.id.my_rank);
        MyUtil.setMarginLayoutParamsNoSize(myRank, screenHeight, 0, 30, 0, 0);
        allRank = findViewById(R.id.all_rank);
        MyUtil.setMarginLayoutParamsNoSize(allRank, screenHeight, 0, 30, 0, 80);
        topBarRight = findViewById(R.id.top_bar_right);
        MyUtil.setMarginLayoutParamsHeight(topBarRight, screenHeight, -2, 77, 86, 0, 0, 0);

        meLayout = findViewById(R.id.me_layout);
        // Top padding is scaled against a 1080 reference height; multiplying before dividing keeps
        // integer precision, e.g. a 720 px screen gives 720 * 50 / 1080 = 33 px.
        meLayout.setPadding(0, screenHeight * 50 / 1080, 0, 0);
        recyclerImgTitle = findViewById(R.id.recycler_img_title);
        MyUtil.setMarginLayoutParamsWidth(recyclerImgTitle, screenHeight, 308, 0, 0, 0, 0, 0);
        userPhotoBg = findViewById(R.id.user_photo_bg);
        MyUtil.setMarginLayoutParams(userPhotoBg, screenHeight, 190, 112, 0, 0, 0, 0);
        userPhoto = findViewById(R.id.user_photo);
        MyUtil.setMarginLayoutParams(userPhoto, screenHeight, 96, 96, 0, 0, 0, 0);
        userPhotoOut = findViewById(R.id.user_photo_out);
        MyUtil.setMarginLayoutParams(userPhotoOut, screenHeight, 96, 96, 0, 0, 0, 0);
        userPhotoDie = findViewById(R.id.user_photo_die);
        MyUtil.setMarginLayoutParams(userPhotoDie, screenHeight, 96, 96, 0, 0, 0, 0);
        userSex = findViewById(R.id.user_sex);
        MyUtil.setMarginLayoutParams(userSex, screenHeight, 22, 22, 0, 10, 0, 50);
        userName = findViewById(R.id.user_name);
        MyUtil.setMarginLayoutParamsNoSize(userName, screenHeight, 10, 0, 0, 0);
        existTime = findViewById(R.id.exist_time);
        MyUtil.setMarginLayoutParamsNoSize(existTime, screenHeight, 45, 0, 0, 0);
        userBloodText = findViewById(R.id.user_blood_text);
        userBlood = findViewById(R.id.user_blood);
        userDevice = findViewById(R.id.user_device);
        userExp = findViewById(R.id.user_exp);

        btnLayout = findViewById(R.id.btn_layout);
        MyUtil.setMarginLayoutParamsNoSize(btnLayout, screenHeight, 30, 58, 72, 99);
        btnBack = findViewById(R.id.btn_back);
        MyUtil.setMarginLayoutParams(btnBack, screenHeight, 295, 65, 0, 0, 0, 0);
        // Both buttons route to this activity's onClick, which switches on the view id.
        btnBack.setOnClickListener(this);
        btnRefresh = findViewById(R.id.btn_refresh);
        MyUtil.setMarginLayoutParams(btnRefresh, screenHeight, 295, 65, 0, 0, 18, 0);
        btnRefresh.setOnClickListener(this);
    }

    //初始化RecyclerView
    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Rows are separated by a 1 dp line in the colorFightNewText1 colour.
        recyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 1), resource.getColor(R.color.colorFightNewText1), 0, false));       //设置分隔符
        // The adapter is built on dataList while it is still empty, so no row is bound before
        // fightBean exists.
        recyclerAdapter = new FighterMemberAdapter(dataList);
        recyclerView.setAdapter(recyclerAdapter);
    }

    /**
     * Runs two requests in sequence: the member list is fetched only after the fight record
     * arrives, because the header's fight time and every row's survival time need the fight's
     * start and stop times.
     */
    public void refreshData() {
        RetrofitHttpTask.getFight(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), fight, new RetrofitHttpTask.OnResponseListener<FightBean>() {
            @Override
            public void onSuccess(FightBean fightData) {
                // Returns early unless ActivityCollector still reports this activity, so a reply
                // arriving after the screen is closed touches no views.
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                fightBean = fightData;

                // Nested inside the first success callback so fightBean is already assigned when
                // the list is processed.
                RetrofitHttpTask.getFightResultType1V2(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), fight, new RetrofitHttpTask.OnResponseListener<List<FightMemberBean>>() {
                    @Override
                    public void onSuccess(List<FightMemberBean> memberList) {
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }

                        // The list's order is taken as the ranking: the first entry whose user
                        // matches the logged-in id becomes fightMember, and rank is its index plus
                        // one. If no entry matches, both keep their previous values, which on the
                        // first load are null and 0.
                        for (int i = 0; i < memberList.size(); i++) {
                            if (memberList.get(i).user == sharePreferenceUtil.getUserId()) {
                                fightMember = memberList.get(i);
                                rank = i + 1;
                                break;
                            }
                        }

                        //先给之前必须清空之前的。。。。
                        if (dataList.size() > 0) dataList.clear();
                        // Clearing before addAll keeps a refresh from stacking results: a 5-member
                        // list refreshed twice still holds 5 entries, not 10.
                        dataList.addAll(memberList);
                        //更新刷新的数据
                        recyclerAdapter.setNewData(dataList);

                        // The header shows the position and the total separately, e.g. rank 2 in
                        // an 8-member list shows "2" and "/8".
                        myRank.setText(rank + "");
                        allRank.setText("/" + dataList.size());

                        // Only ranks 1 to 3 get a medal background behind the photo; any other
                        // rank, including 0 when the user is not in the list, hides it.
                        if (rank == 1) {
                            userPhotoBg.setVisibility(View.VISIBLE);
                            userPhotoBg.setImageResource(R.mipmap.fight_result_review_rank_img_1);
                        } else if (rank == 2) {
                            userPhotoBg.setVisibility(View.VISIBLE);
                            userPhotoBg.setImageResource(R.mipmap.fight_result_review_rank_img_2);
                        } else if (rank == 3) {
                            userPhotoBg.setVisibility(View.VISIBLE);
                            userPhotoBg.setImageResource(R.mipmap.fight_result_review_rank_img_3);
                        } else {
                            userPhotoBg.setVisibility(View.INVISIBLE);
                        }

                        // Fight duration needs both times; if either string is null or empty the
                        // header shows zero time instead of calling the MyUtil time helpers.
                        if (!TextUtils.isEmpty(fightBean.startTime) && !TextUtils.isEmpty(fightBean.stopTime)) {
                            fightTime.setText("开战时长：" + MyUtil.getDistanceTime(MyUtil.getTimeDistance(fightBean.startTime, fightBean.stopTime)));
                        } else {
                            fightTime.setText("开战时长：00:00:00");
                        }

                        // Without the user's own entry the list and the rank header are already
                        // updated, so the dialog is cancelled and the personal card is left as it
                        // was.
                        if (fightMember == null) {
                            waitDialogUtil.cancelDialog();
                            return;
                        }
                        userName.setText(fightMember.userName);

                        //如果有开战时间的话，就可以得出存活时长
                        if (!TextUtils.isEmpty(fightBean.startTime)) {
                            // Times are parsed with the same pattern as the adapter rows. A dead
                            // member (hp 0) survived until hpTime, anyone else until stopTime;
                            // e.g. start 10:00:00 and hpTime 10:12:30 give 750000 ms.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                Date startDate = sdf.parse(fightBean.startTime);
                                if (fightMember.hp == 0) {
                                    //死了就存活到死亡的实际时长
                                    Date endDate = sdf.parse(fightMember.hpTime);
                                    long time = endDate.getTime() - startDate.getTime();    //相差时间毫秒
                                    existTime.setText("生存时长：" + MyUtil.getDistanceTime(time));
                                } else {
                                    //没死就存活到结算时长
                                    Date endDate = sdf.parse(fightBean.stopTime);
                                    long time = endDate.getTime() - startDate.getTime();    //相差时间毫秒
                                    existTime.setText("生存时长：" + MyUtil.getDistanceTime(time));
                                }
                            } catch (ParseException | NullPointerException e) {
                                existTime.setText("生存时长：00:00:00");
                            }
                        } else {
                            //没有开战时间，就是默认生存时间为00:00:00
                            existTime.setText("生存时长：00:00:00");
                        }

                        userDevice.setText("设备：" + fightMember.bleName);
                        //1:男, 0:女
                        if (fightMember.sex == 0) {
                            userSex.setImageResource(R.mipmap.horizontal_fight_team_girl);
                        } else {
                            userSex.setImageResource(R.mipmap.horizontal_fight_team_boy);
                        }

                        userExp.setText("经验：+" + fightMember.score + "Exp");

                        // The hp value is used directly as the bar's progress and shown as a
                        // percentage, so it is expected in the bar's range.
                        userBlood.setProgress(fightMember.hp);    //主要的更新
                        userBloodText.setText("血量：" + fightMember.hp + "%");

                        // hp picks the bar drawable by band: above 90 uses style5, 71 to 90
                        // style4, 41 to 70 style3, 11 to 40 style2 and 1 to 10 style1, but out
                        // equal to 1 replaces any of these with style6. hp 0 always uses style0,
                        // and a negative hp matches no branch, leaving the drawable unchanged. For
                        // example hp 55 with out 0 gives style3, and with out 1 gives style6.
                        if (fightMember.hp > 90) {
                            if (fightMember.out == 1) {
                                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                            } else {
                                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style5));
                            }
                        } else if (fightMember.hp > 70 && fightMember.hp <= 90) {
                            if (fightMember.out == 1) {
                                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                            } else {
                                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style4));
                            }
                        } else if (fightMember.hp > 40 && fightMember.hp <= 70) {
                            if (fightMember.out == 1) {
                                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                            } else {
                                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style3));
                            }
                        } else if (fightMember.hp > 10 && fightMember.hp <= 40) {
                            if (fightMember.out == 1) {
                                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                            } else {
                                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style2));
                            }
                        } else if (fightMember.hp > 0 && fightMember.hp <= 10) {
                            if (fightMember.out == 1) {
                                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                            } else {
                                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style1));
                            }
                        } else if (fightMember.hp == 0) {
                            userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));
                        }

                        // Reached only when the user was found; this is the success path's dialog
                        // cancel.
                        waitDialogUtil.cancelDialog();
                    }

                    @Override
                    public void onError(Throwable error, String errorStr) {
                        // Both failure callbacks of the second request check that the activity
                        // still exists before cancelling the dialog and showing the message as a
                        // toast.
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        waitDialogUtil.cancelDialog();
                        MyToast.showText(UFightHistoryType4NewActivity.this, errorStr);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        waitDialogUtil.cancelDialog();
                        MyToast.showText(UFightHistoryType4NewActivity.this, msg);
                    }
                });
            }

            @Override
            public void onError(Throwable error, String errorStr) {
                // Failure of the first request stops the chain: the member list is never
                // requested, and the dialog is cancelled with the message shown as a toast.
                waitDialogUtil.cancelDialog();
                MyToast.showText(UFightHistoryType4NewActivity.this, errorStr);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                waitDialogUtil.cancelDialog();
                MyToast.showText(UFightHistoryType4NewActivity.this, msg);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Back closes the activity; refresh shows the wait dialog and reloads through the same
        // two-request path as onCreate.
        switch (view.getId()) {
            case R.id.btn_back: //返回
                finish();
                break;

            case R.id.btn_refresh:  //刷新
                waitDialogUtil.showProgressDialog("正在刷新");
                refreshData();  //获取数据
                break;
        }
    }

    //战斗成员列表适配器
    private class FighterMemberAdapter extends BaseQuickAdapter<FightMemberBean, BaseViewHolder> {

        public FighterMemberAdapter(List<FightMemberBean> data) {
            super(R.layout.item_fight_result_type4, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final FightMemberBean item) {
            // Row views are resized on every bind, using the same screenHeight-based helpers as
            // initView, because recycled rows come back in whatever state the last bind left them.
            LinearLayout userImgLayoutOut = helper.getView(R.id.user_img_layout_out);
            MyUtil.setMarginLayoutParamsWidth(userImgLayoutOut, screenHeight, 308, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0);
            ImageView userImgRank = helper.getView(R.id.user_img_rank);
            MyUtil.setMarginLayoutParams(userImgRank, screenHeight, 107, 132, 0, 0, 0, 0);
            TextView userTextRank = helper.getView(R.id.user_text_rank);
            MyUtil.setMarginLayoutParams(userTextRank, screenHeight, 107, 132, 0, 0, 0, 0);
            FrameLayout userImgLayout = helper.getView(R.id.user_img_layout);
            MyUtil.setMarginLayoutParams(userImgLayout, screenHeight, 190, 112, 0, 0, 0, 0);
            ImageView userImgBg = helper.getView(R.id.user_img_bg);
            MyUtil.setMarginLayoutParams(userImgBg, screenHeight, 190, 112, 0, 0, 0, 0);
            ImageView userImg = helper.getView(R.id.user_img);
            MyUtil.setMarginLayoutParams(userImg, screenHeight, 96, 96, 0, 0, 0, 0);
            ImageView userImgOut = helper.getView(R.id.user_img_out);
            MyUtil.setMarginLayoutParams(userImgOut, screenHeight, 96, 96, 0, 0, 0, 0);
            ImageView userImgDie = helper.getView(R.id.user_img_die);
            MyUtil.setMarginLayoutParams(userImgDie, screenHeight, 96, 96, 0, 0, 0, 0);
            ImageView userSex = helper.getView(R.id.user_sex);
            MyUtil.setMarginLayoutParams(userSex, screenHeight, 22, 22, 0, 10, 0, 50);
            ProgressBar userBlood = helper.getView(R.id.user_blood);

            // The avatar is loaded with the application context rather than the activity.
            MyUtil.setAvatar(getApplicationContext(), item.userPhoto, userImg);  //用户头像

            // Positions 0 to 2 show medal images and hide the number; every other position hides
            // both images and shows its 1-based rank as text. All three views' visibility is set
            // in each branch, so a recycled row never keeps a medal from an earlier bind.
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
                userTextRank.setText((helper.getLayoutPosition() + 1) + "");
                // Text shrinks with the rank's digit count: positions below 9 are ranks 1 to 9 at
                // size 30, positions below 99 are ranks 10 to 99 at size 22, and larger ranks use
                // 16; e.g. position 9 shows "10" at size 22.
                if (helper.getLayoutPosition() < 9) {
                    userTextRank.setTextSize(30);
                } else if (helper.getLayoutPosition() < 99) {
                    userTextRank.setTextSize(22);
                } else {
                    userTextRank.setTextSize(16);
                }
            }

            helper.setText(R.id.user_name, item.userName); //昵称

            //如果有开战时间的话，就可以得出存活时长
            if (!TextUtils.isEmpty(fightBean.startTime)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date startDate = sdf.parse(fightBean.startTime);
                    // Same rule as the header: a member with hp 0 is timed to hpTime, anyone else
                    // to the fight's stopTime.
                    if (item.hp == 0) {
                        //死了就存活到死亡的实际时长
                        Date endDate = sdf.parse(item.hpTime);
                        long time = endDate.getTime() - startDate.getTime();    //相差时间毫秒
                        helper.setText(R.id.exist_time, "" + MyUtil.getDistanceTime(time));
                    } else {
                        //没死就存活到结算时长
                        Date endDate = sdf.parse(fightBean.stopTime);
                        long time = endDate.getTime() - startDate.getTime();    //相差时间毫秒
                        helper.setText(R.id.exist_time, "" + MyUtil.getDistanceTime(time));
                    }
                } catch (ParseException | NullPointerException e) {
                    helper.setText(R.id.exist_time, "00:00:00");
                }
            } else {
                //没有开战时间，就是默认生存时间为00:00:00
                helper.setText(R.id.exist_time, "00:00:00");
            }

            helper.setText(R.id.device_name, item.bleName);  //设备名称
            //1:男, 0:女
            if (item.sex == 0) {
                userSex.setImageResource(R.mipmap.horizontal_fight_team_girl);
            } else {
                userSex.setImageResource(R.mipmap.horizontal_fight_team_boy);
            }
            helper.setText(R.id.user_exp, "+" + item.score + "Exp");    //分数

            // Progress and label come straight from hp, and the drawable below follows the same hp
            // bands and out override as the header bar.
            userBlood.setProgress(item.hp);    //主要的更新
            helper.setText(R.id.user_blood_text, item.hp + "%");   //血量

            // Every branch sets a drawable except a negative hp, which leaves the drawable from
            // the row's previous bind.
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
}
