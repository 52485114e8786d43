/*
 * Shows the end-of-match result screen for two teams in landscape. After a one-second delay it
 * fetches the match record and then the per-team member results, fills the red and blue lists,
 * marks a win, loss or draw, totals kills from the other team's deaths and shows the match length.
 * Tapping a member opens a menu that sends either a device-release or an MVP command over the
 * presenter's socket. The MVP choice drops out of that menu once any member holds MVP, whether
 * that comes from the fetch, a successful send or receiveMvp. The two list fields are shared by
 * the adapters, the tap handler and the MVP updates, and the presenter instance is destroyed in
 * finish.
 */
package com.mirozo.qzqfightoutside.fight.refereeNew.type11;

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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.ActivityCollector;
import com.mirozo.qzqfightoutside.base.BaseActivity;
import com.mirozo.qzqfightoutside.fight.adapter.RoleItemAdapter;
import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;
import com.mirozo.qzqfightoutside.fight.refereeNew.type1.RFightingV2Presenter;
import com.mirozo.qzqfightoutside.fight.socketData.DisconnectBleData;
import com.mirozo.qzqfightoutside.fight.socketData.MvpData;
import com.mirozo.qzqfightoutside.fight.socketData.RoleData;
import com.mirozo.qzqfightoutside.fight.userV2New.type1.IUFightResultActivity;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.deciration.HorizontalItemDecoration;
import com.mirozo.qzqfightoutside.widget.deciration.VerticalItemDecoration;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements the click listener for the three bottom buttons, the result-screen callback interface
 * through which receiveMvp arrives, and the row-tap listener shared by both team adapters.
 */
public class RFightResultType11HActivity extends BaseActivity implements View.OnClickListener, IUFightResultActivity, BaseQuickAdapter.OnItemClickListener {

    //top_bar
    private LinearLayout topBarLayout;
    /**
     * Shows the match duration, built from the fight record's start and stop times once both
     * requests succeed.
     */
    private TextView fightTime;

    private FrameLayout topBarLeft;
    /**
     * Red team's kill total, which countDie fills from the blue team's summed deaths.
     */
    private TextView redKillNum;
    private FrameLayout topBarMiddle;
    private ImageView topBarMiddleImg;
    private TextView targetKillCount;
    private FrameLayout topBarRight;
    /**
     * Blue team's kill total, filled from the red team's summed deaths.
     */
    private TextView blueKillNum;

    //top_bottom
    private ImageView topBarRedResult;
    private ImageView topBarBlueResult;

    //recycler_layout
    private LinearLayout recyclerLayout;
    private TextView blueNum;
    private TextView redNum;

    //btn_layout
    private LinearLayout btnLayout;
    private ImageView btnBack;
    private ImageView btnRefresh;
    private ImageView btnAgain;

    /**
     * Match record from the first request; it is read when the second request succeeds, for the
     * result images and the duration.
     */
    private FightBean fightBean;

    private RecyclerView redRecyclerView;
    private TeamRedAdapter redAdapter;
    private RecyclerView blueRecyclerView;
    private TeamBlueAdapter blueAdapter;
    /**
     * These two lists back the team adapters and are replaced by the lists from the result map on
     * each refresh, so the adapters are given the new list with setNewData rather than keeping the
     * reference passed at construction.
     */
    private List<FightMemberBean> redDataList = new ArrayList<>();
    private List<FightMemberBean> blueDataList = new ArrayList<>();

    /**
     * Shared presenter obtained with the application context; it supplies the user id, token and
     * fight id for both requests and sends the socket commands. Its instance is destroyed in
     * finish.
     */
    private RFightingV2Presenter presenter;

    private WaitDialogUtil waitDialogUtil;

    /**
     * Menu shown when a member row is tapped: index 0 releases the member's device and index 1
     * sets them as this match's MVP. The array is replaced by a one-item array once any MVP is
     * known, which removes the MVP choice, because the dialog reads this field each time it is
     * shown.
     */
    private String[] listDialogItems = new String[]{"解除设备", "设为本局MVP"};
    /**
     * Built on the first row tap and reused afterwards; title and items are set again before each
     * show.
     */
    private AlertDialog.Builder listDialog;

    /**
     * Posts the delayed first refresh; finish clears its queue.
     */
    private final Handler handler = new Handler();

    /**
     * The window feature, full-screen flag and landscape orientation are requested before
     * super.onCreate and setContentView, since a window feature has to be requested before content
     * is added. The wait dialog appears right away and the first fetch runs one second later
     * through the handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referee_fight_result_type11_h);

        waitDialogUtil = new WaitDialogUtil(this);

        //初始化view
        initView();

        initRedRecyclerView();

        initBlueRecyclerView();

        // The presenter must exist before refreshData runs, because both requests read the user
        // id, token and fight id from it.
        presenter = RFightingV2Presenter.getInstance(getApplicationContext());

        waitDialogUtil.showProgressDialog("正在结算分数...");

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        }, 1000);
    }

    /**
     * Pending handler work is cleared so a refresh posted in onCreate cannot run after the user
     * leaves within the first second; then the shared presenter instance is destroyed.
     */
    @Override
    public void finish() {
        super.finish();
        handler.removeCallbacksAndMessages(null);
        presenter.destroyInstance();
    }

    /**
     * Finds each view and passes it to MyUtil with screenHeight and its size and margin numbers,
     * so the layout depends on the current screen height. The buttons report to this activity's
     * onClick.
     */
    private void initView() {
        //top_bar
        topBarLayout = findViewById(R.id.top_bar_layout);
        MyUtil.setMarginLayoutParamsNoSize(topBarLayout, screenHeight, 55, 0, 0, 0);

        fightTime = findViewById(R.id.fight_time);
        MyUtil.setMarginLayoutParamsNoSize(fightTime, screenHeight, 0, 141, 0, 20);

        topBarLeft = findViewById(R.id.top_bar_left);
        MyUtil.setMarginLayoutParamsHeight(topBarLeft, screenHeight, -1, 77, 86, 0, 0, 0);

        redKillNum = findViewById(R.id.red_kill_num);
        MyUtil.setMarginLayoutParamsNoSize(redKillNum, screenHeight, 0, 0, 0, 30);

        topBarMiddle = findViewById(R.id.top_bar_middle);
        MyUtil.setMarginLayoutParams(topBarMiddle, screenHeight, 575, 225, 0, 0, 0, 0);

        topBarMiddleImg = findViewById(R.id.top_bar_middle_img);
        MyUtil.setMarginLayoutParams(topBarMiddleImg, screenHeight, 221, 45, 0, 0, 0, 0);

        targetKillCount = findViewById(R.id.target_kill_count);
        MyUtil.setMarginLayoutParamsNoSize(targetKillCount, screenHeight, 0, 44, 0, 0);

        topBarRight = findViewById(R.id.top_bar_right);
        MyUtil.setMarginLayoutParamsHeight(topBarRight, screenHeight, -1, 77, 86, 0, 0, 0);

        blueKillNum = findViewById(R.id.blue_kill_num);
        MyUtil.setMarginLayoutParamsNoSize(blueKillNum, screenHeight, 0, 0, 30, 0);

        //top_bottom
        topBarRedResult = findViewById(R.id.top_bar_red_result);
        MyUtil.setMarginLayoutParams(topBarRedResult, screenHeight, 270, 122, 60, 0, 80, 0);
        topBarBlueResult = findViewById(R.id.top_bar_blue_result);
        MyUtil.setMarginLayoutParams(topBarBlueResult, screenHeight, 270, 122, 60, 0, 0, 80);

        //recycler_layout
        recyclerLayout = findViewById(R.id.recycler_layout);
        // Padding is scaled from screenHeight with integer division. On a 720-pixel-high screen
        // that gives 720 * 30 / 1080 = 20 pixels on the left and top, and 720 * 23 / 1080 = 15 on
        // the right and bottom.
        recyclerLayout.setPadding(
                screenHeight * 30 / 1080,
                screenHeight * 30 / 1080,
                screenHeight * 23 / 1080,
                screenHeight * 23 / 1080);

        redNum = findViewById(R.id.red_num);
        blueNum = findViewById(R.id.blue_num);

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
        // The replay button is forced visible here, whatever the layout sets.
        btnAgain.setVisibility(View.VISIBLE);
    }

    /**
     * Both team lists use a vertical linear layout with a transparent 5 dp gap between rows. The
     * adapter wraps redDataList and reports taps to this activity, whose onItemClick tells the
     * teams apart by adapter identity.
     */
    private void initRedRecyclerView() {
        redRecyclerView = findViewById(R.id.recyclerView_A);
        redRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        redRecyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 5), resource.getColor(R.color.transparent), 0, false));
        redAdapter = new TeamRedAdapter(redDataList);
        redAdapter.setOnItemClickListener(this);
        redRecyclerView.setAdapter(redAdapter);
    }

    /**
     * Mirrors initRedRecyclerView for the blue team, wrapping blueDataList; getListByAdapter
     * relies on blueAdapter being this exact instance.
     */
    private void initBlueRecyclerView() {
        blueRecyclerView = findViewById(R.id.recyclerView_B);
        blueRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        blueRecyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 5), resource.getColor(R.color.transparent), 0, false));
        blueAdapter = new TeamBlueAdapter(blueDataList);
        blueAdapter.setOnItemClickListener(this);
        blueRecyclerView.setAdapter(blueAdapter);
    }

    /**
     * Chains two requests: the fight record first, then the member results. The second is made
     * only after the record arrives, so fightBean is set by the time the second callback compares
     * winTeam and reads the times. Either failure cancels the wait dialog and shows the server
     * message as a toast. Also called from the refresh button.
     */
    public void refreshData() {
        //先获取战斗信息
        RetrofitHttpTask.getFight(presenter.getUserId(), presenter.getToken(), presenter.getFight(), new RetrofitHttpTask.OnResponseListener<FightBean>() {
            @Override
            public void onSuccess(FightBean bean) {

                // The response can arrive after the screen has gone, so the result is dropped
                // unless this activity class is still registered in ActivityCollector.
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                RFightResultType11HActivity.this.fightBean = bean;

                // The title image is chosen from the fight type id, and the target kill count is
                // shown as text.
                topBarMiddleImg.setImageResource(MyUtil.getFightListTitleImg(RFightResultType11HActivity.this.fightBean.fightTypeId));
                targetKillCount.setText(RFightResultType11HActivity.this.fightBean.killCount + "");

                //获取战斗结果
                RetrofitHttpTask.getFightResultV2(presenter.getUserId(), presenter.getToken(), presenter.getFight(), new RetrofitHttpTask.OnResponseListener<Map<String, List<FightMemberBean>>>() {
                    @Override
                    public void onSuccess(Map<String, List<FightMemberBean>> stringListMap) {

                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        //清空队伍列表
                        if (redDataList.size() > 0) {
                            redDataList.clear();
                        }
                        if (blueDataList.size() > 0) {
                            blueDataList.clear();
                        }
                        // A team's list is taken from the map only when it has members. Otherwise
                        // the just-cleared list stays in place, so that team shows no rows and a
                        // count of 0.
                        if (stringListMap != null) {
                            if (stringListMap.get("红队").size() > 0) {
                                redDataList = stringListMap.get("红队");
                            }
                            if (stringListMap.get("蓝队").size() > 0) {
                                blueDataList = stringListMap.get("蓝队");
                            }
                        }

                        List<FightMemberBean> userList = new ArrayList<>();
                        userList.addAll(redDataList);
                        userList.addAll(blueDataList);

                        //判断胜负
                        if (fightBean != null) {
                            if (TextUtils.isEmpty(fightBean.winTeam)) {
                                topBarRedResult.setImageResource(R.mipmap.fight_result_review_draw);
                                topBarBlueResult.setImageResource(R.mipmap.fight_result_review_draw);
                            } else if (TextUtils.equals(fightBean.winTeam, "蓝队")) {
                                topBarRedResult.setImageResource(R.mipmap.fight_result_review_failure);
                                topBarBlueResult.setImageResource(R.mipmap.fight_result_review_success);
                            } else if (TextUtils.equals(fightBean.winTeam, "红队")) {
                                topBarRedResult.setImageResource(R.mipmap.fight_result_review_success);
                                topBarBlueResult.setImageResource(R.mipmap.fight_result_review_failure);
                            }
                        }

                        // Counts are read after the lists are replaced; for example, 4 red and 5
                        // blue members show 4 and 5.
                        redNum.setText("队伍人数：" + redDataList.size());
                        blueNum.setText("队伍人数：" + blueDataList.size());

                        // Each call totals the opposing team's deaths, so both kill labels are
                        // filled only after both lists are set.
                        countDie("红队");
                        countDie("蓝队");

                        // setNewData gives each adapter the possibly new list object, since the
                        // field may now point to the map's list instead of the one passed at
                        // construction.
                        redAdapter.setNewData(redDataList);
                        blueAdapter.setNewData(blueDataList);

                        // Any member of either team with a nonzero mvp shrinks the tap menu to the
                        // single release item. These loops only remove the MVP choice and never
                        // restore it.
                        for (int i = 0; i < redDataList.size(); i++) {
                            if (redDataList.get(i).mvp != 0) {
                                listDialogItems = new String[]{"解除设备"};
                            }
                        }

                        for (int i = 0; i < blueDataList.size(); i++) {
                            if (blueDataList.get(i).mvp != 0) {
                                listDialogItems = new String[]{"解除设备"};
                            }
                        }

                        // Duration is shown only when both times are non-empty; otherwise it reads
                        // as zero hours, minutes and seconds. The wait dialog is closed last,
                        // after every view has been filled.
                        if (!TextUtils.isEmpty(fightBean.startTime) && !TextUtils.isEmpty(fightBean.stopTime)) {
                            fightTime.setText("开战时长：" + MyUtil.getDistanceTime(MyUtil.getTimeDistance(fightBean.startTime, fightBean.stopTime)));
                        } else {
                            fightTime.setText("开战时长：00:00:00");
                        }

                        waitDialogUtil.cancelDialog();
                    }

                    @Override
                    public void onError(Throwable ex, String message) {

                        // The same existence check as on success, so no toast is shown for a
                        // screen that has already closed.
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        waitDialogUtil.cancelDialog();
                        MyToast.showText(RFightResultType11HActivity.this, message);
                    }

                    @Override
                    public void onFailure(int status, String message) {

                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        waitDialogUtil.cancelDialog();
                        MyToast.showText(RFightResultType11HActivity.this, message);
                    }
                });
            }

            // A failure of the first request ends the chain: the second request is never made and
            // the current lists stay on screen.
            @Override
            public void onError(Throwable ex, String message) {
                waitDialogUtil.cancelDialog();
                MyToast.showText(RFightResultType11HActivity.this, message);
            }

            @Override
            public void onFailure(int status, String message) {
                waitDialogUtil.cancelDialog();
                MyToast.showText(RFightResultType11HActivity.this, message);
            }
        });
    }

    /**
     * Kills are counted as the other side's deaths. For "蓝队" it sums dieCount over the red list
     * into the blue label; for "红队" it sums the blue list into the red label. For example, blue
     * deaths of 2 and 3 give the red label "击杀：5". Any other team string changes nothing.
     */
    private void countDie(String team) {
        if (TextUtils.equals(team, "蓝队")) {
            int redDie = 0;
            for (int i = 0; i < redDataList.size(); i++) {
                redDie += redDataList.get(i).dieCount;
            }
            blueKillNum.setText("击杀：" + redDie);
        } else if (TextUtils.equals(team, "红队")) {
            int blueDie = 0;
            for (int i = 0; i < blueDataList.size(); i++) {
                blueDie += blueDataList.get(i).dieCount;
            }
            redKillNum.setText("击杀：" + blueDie);
        }
    }

    /**
     * Back only closes the screen. Refresh shows the wait dialog and runs both requests again with
     * no delay. Replay opens the create-fight screen and then closes this one.
     */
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
            case R.id.btn_again:
                ActivityStartUtil.startCreateFightActivity(this);
                finish();
                break;
        }
    }

    /**
     * Called when an MVP is announced for this match. The menu loses its MVP choice first, even
     * when no member matches. Then the first member of the named team whose user id matches is
     * marked, and only that team's adapter is refreshed. A team string other than red or blue
     * marks no one.
     */
    @Override
    public void receiveMvp(int userId, String team) {
        listDialogItems = new String[]{"解除设备"};
        if (TextUtils.equals(team, "红队")) {
            for (int i = 0; i < redDataList.size(); i++) {
                FightMemberBean bean = redDataList.get(i);
                if (bean.user == userId) {
                    bean.mvp = 1;
                    redDataList.set(i, bean);
                    redAdapter.notifyDataSetChanged();
                    return;
                }
            }
        } else if (TextUtils.equals(team, "蓝队")) {
            for (int i = 0; i < blueDataList.size(); i++) {
                FightMemberBean bean = blueDataList.get(i);
                if (bean.user == userId) {
                    bean.mvp = 1;
                    blueDataList.set(i, bean);
                    blueAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Sends a DisconnectBle command with the tapped member as target, the sender's user id from
     * SharePreferenceUtil and the fight id from the presenter. Each outcome only shows a toast and
     * the row itself is not changed; an invalid send is reported as the match having ended.
     */
    private void disConnectBle(FightMemberBean disConnectUser) {
        //解除用户绑定的BLE
        DisconnectBleData disconnectBleData = new DisconnectBleData();
        disconnectBleData.user = SharePreferenceUtil.getInstance(this).getUserId();
        disconnectBleData.cmd = "DisconnectBle";
        disconnectBleData.fight = presenter.getFight();
        disconnectBleData.targetUser = disConnectUser.user;
        presenter.sendSocketMsg(disconnectBleData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String sendMsg) {
                MyToast.showText(RFightResultType11HActivity.this, "发送成功");
            }

            @Override
            public void sendMsgFailure(String errorContent) {
                MyToast.showText(RFightResultType11HActivity.this, errorContent);
            }

            @Override
            public void sendMsgInvalid(String invalidContent) {
                MyToast.showText(RFightResultType11HActivity.this, "对局已结束");
            }
        });
    }

    /**
     * Sends an MVP command for the member at position in list, carrying that member's user id and
     * team. The row is marked only inside the success callback, using the list and position
     * captured at tap time.
     */
    private void setMvp(List<FightMemberBean> list, int position) {
        MvpData mvpData = new MvpData();
        mvpData.cmd = "MVP";
        mvpData.user = SharePreferenceUtil.getInstance(this).getUserId();
        mvpData.fight = presenter.getFight();
        mvpData.targetUser = list.get(position).user;
        mvpData.team = list.get(position).team;
        presenter.sendSocketMsg(mvpData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String sendMsg) {
                //显示MVP
                FightMemberBean bean = list.get(position);
                bean.mvp = 1;
                list.set(position, bean);
                // The adapter to refresh is chosen by the member's team text, so any team other
                // than "红队" refreshes the blue adapter.
                if (bean.team.equals("红队")) {
                    redAdapter.notifyDataSetChanged();
                } else {
                    blueAdapter.notifyDataSetChanged();
                }
                // After a successful set, the MVP choice is removed, so the next tap offers only
                // the device release.
                listDialogItems = new String[]{"解除设备"};
                MyToast.showText(RFightResultType11HActivity.this, "设置成功");
            }

            @Override
            public void sendMsgFailure(String errorContent) {
                MyToast.showText(RFightResultType11HActivity.this, errorContent);
            }

            @Override
            public void sendMsgInvalid(String invalidContent) {
                MyToast.showText(RFightResultType11HActivity.this, "对局已结束");
            }
        });
    }

    /**
     * Resolves the tapped team list from the adapter, titles the dialog with the member's name and
     * installs the current listDialogItems. Choice 1 can only be picked while the array still
     * holds two items, so once an MVP exists only the release action can be reached.
     */
    @Override
    public void onItemClick(final BaseQuickAdapter adapter, View view, final int position) {
        //弹出Dialog
        if (listDialog == null) {
            listDialog = new AlertDialog.Builder(this);
        }
        listDialog.setTitle("用户：" + getListByAdapter(adapter).get(position).userName);
        listDialog.setItems(listDialogItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case 0:
                        disConnectBle(getListByAdapter(adapter).get(position));
                        break;
                    case 1:
                        setMvp(getListByAdapter(adapter), position);
                        break;
                }
            }
        });
        listDialog.show();
    }

    /**
     * Compares by identity only: blueAdapter maps to blueDataList, and every other adapter,
     * including the red one, maps to redDataList. The dialog's click handler calls this again, so
     * a refresh between tap and choice yields the current list.
     */
    private List<FightMemberBean> getListByAdapter(BaseQuickAdapter adapter) {
        if (adapter == blueAdapter) {
            return blueDataList;
        } else {
            return redDataList;
        }
    }

    /**
     * Binds one red-team member row. Every view is re-sized on each bind and the bottom strip gets
     * the red team colour. The row shows the name, deaths, device name, sex icon, role tags, MVP
     * badge, experience gain and an hp bar.
     */
    private class TeamRedAdapter extends BaseQuickAdapter<FightMemberBean, BaseViewHolder> {

        public TeamRedAdapter(@Nullable List<FightMemberBean> data) {
            super(R.layout.item_fight_result_type11, data);
        }

        @Override
        protected void convert(final BaseViewHolder holder, FightMemberBean item) {

            FrameLayout imgLayout = holder.getView(R.id.user_img_layout);
            MyUtil.setMarginLayoutParams(imgLayout, screenHeight, 98, 89, 0, 0, 20, 19);

            ImageView imgBg = holder.getView(R.id.user_img_bg);
            MyUtil.setMarginLayoutParams(imgBg, screenHeight, 98, 89, 0, 0, 0, 0);

            ImageView userImg = holder.getView(R.id.user_img);
            MyUtil.setMarginLayoutParams(userImg, screenHeight, 72, 72, 0, 0, 0, 0);

            ImageView userOut = holder.getView(R.id.user_img_out);
            MyUtil.setMarginLayoutParams(userOut, screenHeight, 72, 72, 0, 0, 0, 0);

            ImageView userDie = holder.getView(R.id.user_img_die);
            MyUtil.setMarginLayoutParams(userDie, screenHeight, 72, 72, 0, 0, 0, 0);

            ImageView userSex = holder.getView(R.id.user_sex);
            MyUtil.setMarginLayoutParams(userSex, screenHeight, 22, 22, 0, 5, 0, 13);

            ImageView userMvp = holder.getView(R.id.user_mvp);
            MyUtil.setMarginLayoutParams(userMvp, screenHeight, 88, 57, MyUtil.dip2px(mContext, 3), 0, 0, MyUtil.dip2px(mContext, 3));

            ProgressBar userBlood = holder.getView(R.id.user_blood);
            MyUtil.setMarginLayoutParamsNoSize(userBlood, screenHeight, 0, 0, 18, 200);

            holder.setBackgroundColor(R.id.bottom_team, resource.getColor(R.color.colorTeamRed1));

            //加载头像
            MyUtil.setAvatar(getApplicationContext(), item.userPhoto, userImg);

            holder.setText(R.id.user_name, item.userName);
            holder.setText(R.id.die_count, "阵亡：" + item.dieCount);
            holder.setText(R.id.device_name, "设备：" + item.bleName);
            // sex 0 picks the girl icon; any other value picks the boy icon.
            if (item.sex == 0) {
                userSex.setImageResource(R.mipmap.horizontal_fight_team_girl);
            } else {
                userSex.setImageResource(R.mipmap.horizontal_fight_team_boy);
            }

            // roleContent is shared by the decoration and the new adapter and is filled after
            // setAdapter, so the notifyDataSetChanged below is what makes the tags appear.
            List<String> roleContent = new ArrayList<>();
            RecyclerView roleRecycler = holder.getView(R.id.role_recycler);

            MyUtil.setMarginLayoutParamsNoSize(roleRecycler, screenHeight, 0, 0, 25, 170);

            roleRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
            // The previous decoration is removed first, so a recycled row does not stack spacing on
            // every bind.
            if (roleRecycler.getItemDecorationCount() > 0) {
                roleRecycler.removeItemDecorationAt(0);
            }
            roleRecycler.addItemDecoration(new HorizontalItemDecoration(MyUtil.dip2px(mContext, 2), roleContent, false));
            RoleItemAdapter roleAdapter = new RoleItemAdapter(roleContent);

            roleRecycler.setAdapter(roleAdapter);

            // Each role string maps to a display tag: VIP to "首领", GUNNER to "炮兵", MEDIC to "医疗兵"
            // and COMMANDER to "指挥官". Unknown roles add nothing, and a null role list leaves the
            // row without tags.
            if (item.role != null) {
                for (String role : item.role) {
                    if (TextUtils.equals(role, RoleData.VIP)) {
                        roleContent.add("首领");
                    }
                    if (TextUtils.equals(role, RoleData.GUNNER)) {
                        roleContent.add("炮兵");
                    }
                    if (TextUtils.equals(role, RoleData.MEDIC)) {
                        roleContent.add("医疗兵");
                    }
                    if (TextUtils.equals(role, RoleData.COMMANDER)) {
                        roleContent.add("指挥官");
                    }
                }
            }

            roleAdapter.notifyDataSetChanged();

            // Any nonzero mvp shows the badge; INVISIBLE keeps its space, so the row layout does
            // not shift.
            if (item.mvp == 0) {
                userMvp.setVisibility(View.INVISIBLE);
            } else {
                userMvp.setVisibility(View.VISIBLE);
            }
            holder.setText(R.id.user_exp, "+" + item.score + "Exp");
            userBlood.setProgress(item.hp);
                holder.setText(R.id.user_blood_text, "血量：" + item.hp + "%");
            // hp picks the bar drawable by band: above 90 is style5, 71–90 style4, 41–70 style3,
            // 11–40 style2, 1–10 style1, and exactly 0 is style0 with the death image shown. For
            // any hp above 0, out equal to 1 overrides the band with style6; for example, hp 55
            // gives style3, or style6 when out is 1.
            if (item.hp > 90) {
                userDie.setVisibility(View.INVISIBLE);
                if (item.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style5));
                }
            } else if (item.hp > 70 && item.hp <= 90) {
                userDie.setVisibility(View.INVISIBLE);
                if (item.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style4));
                }
            } else if (item.hp > 40 && item.hp <= 70) {
                userDie.setVisibility(View.INVISIBLE);
                if (item.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style3));
                }
            } else if (item.hp > 10 && item.hp <= 40) {
                userDie.setVisibility(View.INVISIBLE);
                if (item.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style2));
                }
            } else if (item.hp > 0 && item.hp <= 10) {
                userDie.setVisibility(View.INVISIBLE);
                if (item.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style1));
                }
            } else if (item.hp == 0) {
                userDie.setVisibility(View.VISIBLE);
                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));
            }
        }
    }

    /**
     * Binds one blue-team member row in the same way as the red adapter, with the blue team colour
     * on the bottom strip.
     */
    private class TeamBlueAdapter extends BaseQuickAdapter<FightMemberBean, BaseViewHolder> {

        public TeamBlueAdapter(@Nullable List<FightMemberBean> data) {
            super(R.layout.item_fight_result_type11, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, FightMemberBean item) {

            final FrameLayout imgLayout = holder.getView(R.id.user_img_layout);
            MyUtil.setMarginLayoutParams(imgLayout, screenHeight, 98, 89, 0, 0, 20, 19);

            ImageView imgBg = holder.getView(R.id.user_img_bg);
            MyUtil.setMarginLayoutParams(imgBg, screenHeight, 98, 89, 0, 0, 0, 0);

            ImageView userImg = holder.getView(R.id.user_img);
            MyUtil.setMarginLayoutParams(userImg, screenHeight, 72, 72, 0, 0, 0, 0);

            ImageView userOut = holder.getView(R.id.user_img_out);
            MyUtil.setMarginLayoutParams(userOut, screenHeight, 72, 72, 0, 0, 0, 0);

            ImageView userDie = holder.getView(R.id.user_img_die);
            MyUtil.setMarginLayoutParams(userDie, screenHeight, 72, 72, 0, 0, 0, 0);

            ImageView userSex = holder.getView(R.id.user_sex);
            MyUtil.setMarginLayoutParams(userSex, screenHeight, 22, 22, 0, 5, 0, 13);

            ImageView userMvp = holder.getView(R.id.user_mvp);
            MyUtil.setMarginLayoutParams(userMvp, screenHeight, 88, 57, MyUtil.dip2px(mContext, 3), 0, 0, MyUtil.dip2px(mContext, 3));

            ProgressBar userBlood = holder.getView(R.id.user_blood);
            MyUtil.setMarginLayoutParamsNoSize(userBlood, screenHeight, 0, 0, 18, 200);

            holder.setBackgroundColor(R.id.bottom_team, resource.getColor(R.color.colorTeamBlue1));

            //加载头像
            MyUtil.setAvatar(getApplicationContext(), item.userPhoto, userImg);

            holder.setText(R.id.user_name, item.userName);
            holder.setText(R.id.die_count, "阵亡：" + item.dieCount);
            holder.setText(R.id.device_name, "设备：" + item.bleName);
            if (item.sex == 0) {
                userSex.setImageResource(R.mipmap.horizontal_fight_team_girl);
            } else {
                userSex.setImageResource(R.mipmap.horizontal_fight_team_boy);
            }

            // As in the red adapter, the tag list is filled after the role adapter is attached and
            // shown by the later notifyDataSetChanged.
            List<String> roleContent = new ArrayList<>();
            RecyclerView roleRecycler = holder.getView(R.id.role_recycler);

            MyUtil.setMarginLayoutParamsNoSize(roleRecycler, screenHeight, 0, 0, 25, 170);

            roleRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
            if (roleRecycler.getItemDecorationCount() > 0) {
                roleRecycler.removeItemDecorationAt(0);
            }
            roleRecycler.addItemDecoration(new HorizontalItemDecoration(MyUtil.dip2px(mContext, 2), roleContent, false));
            RoleItemAdapter roleAdapter = new RoleItemAdapter(roleContent);

            roleRecycler.setAdapter(roleAdapter);

            // Same role-to-tag mapping as the red rows; a null role list leaves no tags.
            if (item.role != null) {
                for (String role : item.role) {
                    if (TextUtils.equals(role, RoleData.VIP)) {
                        roleContent.add("首领");
                    }
                    if (TextUtils.equals(role, RoleData.GUNNER)) {
                        roleContent.add("炮兵");
                    }
                    if (TextUtils.equals(role, RoleData.MEDIC)) {
                        roleContent.add("医疗兵");
                    }
                    if (TextUtils.equals(role, RoleData.COMMANDER)) {
                        roleContent.add("指挥官");
                    }
                }
            }

            roleAdapter.notifyDataSetChanged();

            // Nonzero mvp shows the badge; zero hides it while keeping its space.
            if (item.mvp == 0) {
                userMvp.setVisibility(View.INVISIBLE);
            } else {
                userMvp.setVisibility(View.VISIBLE);
            }
            holder.setText(R.id.user_exp, "+" + item.score + "Exp");
            userBlood.setProgress(item.hp);
                holder.setText(R.id.user_blood_text, "血量：" + item.hp + "%");
            // These are the same hp bands and out handling as the red adapter. The death image
            // is shown only when hp is exactly 0.
            userDie.setVisibility(item.hp == 0 ? View.VISIBLE : View.INVISIBLE);
            // Band choice matches the red rows: hp 95 gives style5, hp 80 style4, hp 30 style2 and
            // hp 0 style0, while out equal to 1 turns any hp above 0 into style6.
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
