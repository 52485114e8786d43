/*
 * Shows a landscape results screen for a finished fight. After a one-second progress dialog it
 * fetches the fight record and then the ranked member results, and fills both a list of all
 * members and a panel for the logged-in user. The two network calls are chained, so the fight
 * record is stored in fightBean before the member list is bound, and the adapter reads that field
 * to work out each row's survival time. A member's rank is the position of their entry in the
 * returned list. Finishing the screen cancels the pending delayed refresh and releases the shared
 * presenter singleton.
 */
package com.mirozo.qzqfightoutside.fight.userV2New.type4;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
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

public class UFightResultType4HActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout topBarLayout;
    private FrameLayout topBarLeft;
    private FrameLayout topBarMiddle;
    private ImageView topBarMiddleImg;
    private FrameLayout topBarRight;
    private TextView fightTime;

    private TextView rankTitle;
    private TextView myRank;
    private TextView allRank;

    private LinearLayout meLayout;

    private View recyclerImgTitle;
    private RecyclerView recyclerView;
    private FighterMemberAdapter recyclerAdapter;
    /**
     * Backing list that the adapter was constructed with; refreshData clears and refills this same
     * instance rather than replacing it.
     */
    private List<FightMemberBean> dataList = new ArrayList<>();

    private ImageView userPhotoBg;
    private ImageView userPhoto;
    private ImageView userPhotoOut, userPhotoDie;
    private ImageView userSex;
    private TextView userName;
    private TextView existTime;
    private TextView userDevice;
    private TextView userExp;
    private TextView userBloodText;
    private ProgressBar userBlood;

    private LinearLayout btnLayout;
    private ImageView btnBack, btnRefresh;

    private SharePreferenceUtil sharePreferenceUtil;
    private WaitDialogUtil waitDialogUtil;

    /**
     * Supplies the user id, token and fight identifier for both requests; obtained as a singleton
     * in onCreate and destroyed in finish.
     */
    private UFightingV2Type4Presenter presenter;

    /**
     * Fight record from the first request; it must be set before the member list is bound, because
     * the adapter reads its startTime and stopTime for every row.
     */
    private FightBean fightBean;
    /**
     * The logged-in user's own entry in the result list; it stays null until a refresh finds a
     * matching user id.
     */
    private FightMemberBean fightMember;
    /**
     * One-based position of the logged-in user's entry in the result list; for example, index 2
     * gives rank 3.
     */
    private int rank;

    /**
     * Holds the delayed first refresh so that finish can cancel it.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature and the fullscreen flag are set before super.onCreate and
        // setContentView, because window features must be requested before content is attached.
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_fight_result_type4_h);

        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        waitDialogUtil = new WaitDialogUtil(this);

        initView();
        initRecyclerView();

        // The presenter is created after the views exist, and its getters are needed by
        // refreshData, which runs from the delayed runnable below.
        presenter = UFightingV2Type4Presenter.getInstance(getApplicationContext());
        waitDialogUtil.showProgressDialog("正在结算分数...");
        // The first load waits one second behind the progress dialog; the refresh button calls
        // refreshData directly without this delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        }, 1000);

    }

    /**
     * Overridden so that every exit path, including the back button, tears down the delayed
     * callback and the presenter.
     */
    @Override
    public void finish() {
        super.finish();
        // Removing all callbacks with a null token cancels the pending first refresh if the user
        // leaves within the first second.
        handler.removeCallbacksAndMessages(null);
        // Clearing the presenter's view reference before destroying the instance stops the
        // singleton from holding on to this activity.
        presenter.setIUFightResultNewActivity(null);
        presenter.destroyInstance();

    }

    private void initView() {
        topBarLayout = findViewById(R.id.top_bar_layout);
        // Sizes and margins are passed as raw numbers together with screenHeight, so MyUtil sizes
        // each view against the screen height rather than using fixed pixels.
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

        //RecyclerView控件
        meLayout = findViewById(R.id.me_layout);
        // Top padding is scaled by hand from a 1080-tall design: with screenHeight 720, 720 * 50 /
        // 1080 gives 33 px, because integer division drops the fraction.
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
        // The back and refresh buttons share this activity's onClick, which dispatches on the view
        // id.
        btnBack.setOnClickListener(this);
        btnRefresh = findViewById(R.id.btn_refresh);
        MyUtil.setMarginLayoutParams(btnRefresh, screenHeight, 295, 65, 0, 0, 18, 0);
        btnRefresh.setOnClickListener(this);

    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Draws a 1 dp divider between rows, using dip2px to convert from dp and a color taken
        // from resources.
        recyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 1), resource.getColor(R.color.colorFightNewText1), 0, false));
        // The adapter starts out bound to the empty dataList, so the list shows nothing until the
        // second request succeeds.
        recyclerAdapter = new FighterMemberAdapter(dataList);
        recyclerView.setAdapter(recyclerAdapter);
    }

    /**
     * Runs two requests in sequence: the fight record first, then the member results inside its
     * success callback, so both are available when the views are filled. Every error or failure
     * path closes the progress dialog and shows the server's message in a toast.
     */
    public void refreshData() {
        //获取战斗信息
        RetrofitHttpTask.getFight(presenter.getUserId(), presenter.getToken(), presenter.getFight(), new RetrofitHttpTask.OnResponseListener<FightBean>() {
            @Override
            public void onSuccess(FightBean fb) {
                // Returns early when ActivityCollector no longer reports this screen, so views are
                // not touched after it has gone away.
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                // Stored before the second request starts, because both the user panel and the
                // adapter's convert read the times from this field.
                fightBean = fb;
                //获取成员战斗结果排名
                RetrofitHttpTask.getFightResultType1V2(presenter.getUserId(), presenter.getToken(), presenter.getFight(), new RetrofitHttpTask.OnResponseListener<List<FightMemberBean>>() {
                    @Override
                    public void onSuccess(List<FightMemberBean> bean2) {
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        // Scans the ranked list for the logged-in user's id and stops at the first
                        // match; list order is taken as ranking order, so the index plus one is
                        // the rank.
                        for (int i = 0; i < bean2.size(); i++) {
                            if (bean2.get(i).user == sharePreferenceUtil.getUserId()) {
                                fightMember = bean2.get(i);
                                rank = i + 1;
                                break;
                            }
                        }
                        // The list is emptied before it is refilled, so a manual refresh does not
                        // append duplicate members.
                        if (dataList.size() > 0) {
                            dataList.clear();
                        }
                        dataList.addAll(bean2);
                        // Passes the same list object the adapter already holds, which makes the
                        // adapter rebind every row; convert then reads the fightBean assigned
                        // above.
                        recyclerAdapter.setNewData(dataList);

                        myRank.setText(rank + "");
                        // The total shown after the slash is the number of members returned, so a
                        // user who is third of eight sees "3" and "/8".
                        allRank.setText("/" + dataList.size());
                        // Only the top three ranks get a background image behind the avatar; any
                        // other rank hides it while keeping its layout space (INVISIBLE, not
                        // GONE).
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

                        //计算开战时间
                        if (!TextUtils.isEmpty(fightBean.startTime) && !TextUtils.isEmpty(fightBean.stopTime)) {
                            long distance = MyUtil.getTimeDistance(fightBean.startTime, fightBean.stopTime);
                            String time = MyUtil.getDistanceTime(distance);
                            fightTime.setText("开战时长：" + time);
                        } else {
                            fightTime.setText("开战时长：00:00:00");
                        }
                        // Without a matching entry for the current user, the list and the fight
                        // time are still shown, but the personal panel is left as it was and the
                        // dialog is closed here.
                        if (fightMember == null) {
                            waitDialogUtil.cancelDialog();
                            return;
                        }
                        userName.setText(fightMember.userName);
                        // Survival time needs a start time, and either an end of life (hp 0) or an
                        // end of fight (a stop time); any other case shows zero.
                        if (!TextUtils.isEmpty(fightBean.startTime) && (fightMember.hp == 0 || !TextUtils.isEmpty(fightBean.stopTime))) {
                            // Times are parsed in the yyyy-MM-dd HH:mm:ss pattern; a string that
                            // does not match throws ParseException, which falls back to zero
                            // below.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                Date date1 = sdf.parse(fightBean.startTime);
                                // An eliminated member's survival runs from the fight start to
                                // their hpTime. For example, a start of 10:00:00 and an hpTime of
                                // 10:12:30 pass 750000 ms to getDistanceTime.
                                if (fightMember.hp == 0) {
                                    Date date2 = sdf.parse(fightMember.hpTime);
                                    long distance = date2.getTime() - date1.getTime();
                                    String time = MyUtil.getDistanceTime(distance);
                                    existTime.setText("生存时长：" + time);
                                } else {
                                    // A member still alive is counted as surviving until the
                                    // fight's stop time.
                                    Date date2 = sdf.parse(fightBean.stopTime);
                                    long distance = date2.getTime() - date1.getTime();
                                    String time = MyUtil.getDistanceTime(distance);
                                    existTime.setText("生存时长：" + time);
                                }
                            } catch (ParseException e) {
                                existTime.setText("生存时长：00:00:00");
                            }
                        } else {
                            existTime.setText("生存时长：00:00:00");
                        }
                        userDevice.setText("设备：" + fightMember.bleName);
                        // A sex value of 0 picks the girl icon; every other value, including
                        // unexpected ones, picks the boy icon.
                        if (fightMember.sex == 0) {
                            userSex.setImageResource(R.mipmap.horizontal_fight_team_girl);
                        } else {
                            userSex.setImageResource(R.mipmap.horizontal_fight_team_boy);
                        }
                        userExp.setText("经验：+" + fightMember.score + "Exp");
                        // The hp value is fed to the bar directly and printed as a percentage, so
                        // it is treated as 0–100.
                        userBlood.setProgress(fightMember.hp);
                        userBloodText.setText("血量：" + fightMember.hp + "%");
                        // The bar style is picked by hp band: above 90 uses style5, 71–90 style4,
                        // 41–70 style3, 11–40 style2, 1–10 style1, and 0 style0. An out value of 1
                        // overrides every band above zero with style6. For example, hp 55 with out
                        // 0 gives style3. A negative hp matches no branch and leaves the previous
                        // drawable in place.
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

                        // The dialog is closed only after every view is filled, so the user never
                        // sees a partially updated panel.
                        waitDialogUtil.cancelDialog();
                    }

                    @Override
                    public void onError(Throwable throwable, String errMsg) {
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        waitDialogUtil.cancelDialog();
                        MyToast.showText(UFightResultType4HActivity.this, errMsg);
                    }

                    @Override
                    public void onFailure(int errorCode, String errMsg) {
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        waitDialogUtil.cancelDialog();
                        MyToast.showText(UFightResultType4HActivity.this, errMsg);
                    }
                });
            }

            @Override
            public void onError(Throwable throwable, String errMsg) {
                // This outer handler does not check whether the activity still exists before
                // closing the dialog and showing the toast.
                waitDialogUtil.cancelDialog();
                MyToast.showText(UFightResultType4HActivity.this, errMsg);
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {
                waitDialogUtil.cancelDialog();
                MyToast.showText(UFightResultType4HActivity.this, errMsg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_refresh:
                waitDialogUtil.showProgressDialog("正在刷新");
                refreshData();
                break;
        }
    }

    //成员战斗结果列表适配器
    private class FighterMemberAdapter extends BaseQuickAdapter<FightMemberBean, BaseViewHolder> {

        /**
         * Binds each member row from the item_fight_result_type4 layout, taking the rank from the
         * row position.
         */
        public FighterMemberAdapter(List<FightMemberBean> data) {
            super(R.layout.item_fight_result_type4, data);
        }

        @Override
        protected void convert(BaseViewHolder viewHolder, FightMemberBean fightBean) {
            LinearLayout userImgLayoutOut = viewHolder.getView(R.id.user_img_layout_out);
            // Layout parameters are set again on every bind, so rows get the same screen-scaled
            // sizes as the user panel.
            MyUtil.setMarginLayoutParamsWidth(userImgLayoutOut, screenHeight, 308, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0);

            ImageView userImgRank = viewHolder.getView(R.id.user_img_rank);
            MyUtil.setMarginLayoutParams(userImgRank, screenHeight, 107, 132, 0, 0, 0, 0);
            TextView userTextRank = viewHolder.getView(R.id.user_text_rank);
            MyUtil.setMarginLayoutParams(userTextRank, screenHeight, 107, 132, 0, 0, 0, 0);

            FrameLayout userImgLayout = viewHolder.getView(R.id.user_img_layout);
            MyUtil.setMarginLayoutParams(userImgLayout, screenHeight, 190, 112, 0, 0, 0, 0);
            ImageView userImgBg = viewHolder.getView(R.id.user_img_bg);
            MyUtil.setMarginLayoutParams(userImgBg, screenHeight, 190, 112, 0, 0, 0, 0);
            ImageView userImg = viewHolder.getView(R.id.user_img);
            MyUtil.setMarginLayoutParams(userImg, screenHeight, 96, 96, 0, 0, 0, 0);
            ImageView userImgOut = viewHolder.getView(R.id.user_img_out);
            MyUtil.setMarginLayoutParams(userImgOut, screenHeight, 96, 96, 0, 0, 0, 0);
            ImageView userImgDie = viewHolder.getView(R.id.user_img_die);
            MyUtil.setMarginLayoutParams(userImgDie, screenHeight, 96, 96, 0, 0, 0, 0);

            ImageView userSex = viewHolder.getView(R.id.user_sex);
            MyUtil.setMarginLayoutParams(userSex, screenHeight, 22, 22, 0, 10, 0, 50);

            ProgressBar userBlood = viewHolder.getView(R.id.user_blood);

            MyUtil.setAvatar(getApplicationContext(), fightBean.userPhoto, userImg);

            // Rows 0–2 show a medal image and an avatar background, and later rows show their rank
            // number as text. Each branch sets all three visibilities explicitly because recycled
            // rows keep whatever state their last binding left.
            if (viewHolder.getLayoutPosition() == 0) {
                userImgRank.setVisibility(View.VISIBLE);
                userImgBg.setVisibility(View.VISIBLE);
                userTextRank.setVisibility(View.INVISIBLE);
                userImgRank.setImageResource(R.mipmap.fight_result_review_rank_1);
                userImgBg.setImageResource(R.mipmap.fight_result_review_rank_img_1);
            } else if (viewHolder.getLayoutPosition() == 1) {
                userImgRank.setVisibility(View.VISIBLE);
                userImgBg.setVisibility(View.VISIBLE);
                userTextRank.setVisibility(View.INVISIBLE);
                userImgRank.setImageResource(R.mipmap.fight_result_review_rank_2);
                userImgBg.setImageResource(R.mipmap.fight_result_review_rank_img_2);
            } else if (viewHolder.getLayoutPosition() == 2) {
                userImgRank.setVisibility(View.VISIBLE);
                userImgBg.setVisibility(View.VISIBLE);
                userTextRank.setVisibility(View.INVISIBLE);
                userImgRank.setImageResource(R.mipmap.fight_result_review_rank_3);
                userImgBg.setImageResource(R.mipmap.fight_result_review_rank_img_3);
            } else {
                userImgRank.setVisibility(View.INVISIBLE);
                userImgBg.setVisibility(View.INVISIBLE);
                userTextRank.setVisibility(View.VISIBLE);
                userTextRank.setText((viewHolder.getLayoutPosition() + 1) + "");
                // Text size shrinks with the number of digits: positions below 9 (ranks 4–9 here)
                // use 30, positions 9–98 (ranks 10–99) use 22, and larger ranks use 16.
                if (viewHolder.getLayoutPosition() < 9) {
                    userTextRank.setTextSize(30);
                } else if (viewHolder.getLayoutPosition() < 99) {
                    userTextRank.setTextSize(22);
                } else {
                    userTextRank.setTextSize(16);
                }
            }

            viewHolder.setText(R.id.user_name, fightBean.userName);
            // Survival time follows the same rules as the user panel: start to hpTime for an
            // eliminated member, start to the fight's stop time otherwise, and zero if a time is
            // missing or fails to parse.
            if (!TextUtils.isEmpty(UFightResultType4HActivity.this.fightBean.startTime) && (fightBean.hp == 0 || !TextUtils.isEmpty(UFightResultType4HActivity.this.fightBean.stopTime))) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date1 = sdf.parse(UFightResultType4HActivity.this.fightBean.startTime);
                    if (fightBean.hp == 0) {
                        Date date2 = sdf.parse(fightBean.hpTime);
                        long distance = date2.getTime() - date1.getTime();
                        String time = MyUtil.getDistanceTime(distance);
                        viewHolder.setText(R.id.exist_time, time);
                    } else {
                        Date date2 = sdf.parse(UFightResultType4HActivity.this.fightBean.stopTime);
                        long distance = date2.getTime() - date1.getTime();
                        String time = MyUtil.getDistanceTime(distance);
                        viewHolder.setText(R.id.exist_time, time);
                    }
                } catch (ParseException e) {
                    viewHolder.setText(R.id.exist_time, "00:00:00");
                }
            } else {
                viewHolder.setText(R.id.exist_time, "00:00:00");
            }
            viewHolder.setText(R.id.device_name, fightBean.bleName);
            // A sex value of 0 picks the girl icon and any other value picks the boy icon,
            // matching the user panel.
            if (fightBean.sex == 0) {
                userSex.setImageResource(R.mipmap.horizontal_fight_team_girl);
            } else {
                userSex.setImageResource(R.mipmap.horizontal_fight_team_boy);
            }
            viewHolder.setText(R.id.user_exp, "+" + fightBean.score + "Exp");
            userBlood.setProgress(fightBean.hp);
            viewHolder.setText(R.id.user_blood_text, fightBean.hp + "%");
            // Uses the same hp bands and out override as the user panel, so a member's bar looks
            // the same in the list as in their own panel.
            if (fightBean.hp > 90) {
                if (fightBean.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style5));
                }
            } else if (fightBean.hp > 70 && fightBean.hp <= 90) {
                if (fightBean.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style4));
                }
            } else if (fightBean.hp > 40 && fightBean.hp <= 70) {
                if (fightBean.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style3));
                }
            } else if (fightBean.hp > 10 && fightBean.hp <= 40) {
                if (fightBean.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style2));
                }
            } else if (fightBean.hp > 0 && fightBean.hp <= 10) {
                if (fightBean.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style1));
                }
            } else if (fightBean.hp == 0) {
                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));
            }

        }
    }
}
