/*
 * Shows the landscape result screen for one finished fight and lets the user act on each member
 * row. onCreate builds the views and two empty team lists, then a delayed refreshData chains two
 * requests: the fight record first, then each team's members. Their results fill both lists, the
 * head-count texts, the win, lose or draw images and the fight duration. Tapping a row opens a
 * dialog built from listDialogItems, and its choices send a socket message through the presenter
 * to release that member's device or to name them MVP. redDataList, blueDataList and fightBean are
 * shared by refreshData, the dialog handlers, receiveMvp and both adapters' convert.
 */
package com.mirozo.qzqfightoutside.fight.refereeNew.type1;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 对战结果
 */
public class RFightResultHActivity
        extends BaseActivity
        implements View.OnClickListener,
        IUFightResultActivity,
        BaseQuickAdapter.OnItemClickListener {

    /**
     * Shared instance from RFightingV2Presenter.getInstance. It supplies the user id, token and
     * fight id for every request and socket message, and finish releases it through
     * destroyInstance.
     */
    private RFightingV2Presenter presenter;

    private LinearLayout topBarLayout;  //标题布局
    private TextView fightTime; //开战时长
    private FrameLayout topBarLeft;
    private TextView redNum;
    private FrameLayout topBarMiddle;
    private ImageView topBarMiddleImg;
    private FrameLayout topBarRight;
    private TextView blueNum;
    private ImageView topBarRedResult; //红队结果
    private ImageView topBarBlueResult; //蓝队结果

    private LinearLayout recyclerLayout;    //RecyclerView布局
    private RecyclerView redRecyclerView;
    private TeamRedAdapter redAdapter;
    private RecyclerView blueRecyclerView;
    private TeamBlueAdapter blueAdapter;

    private LinearLayout btnLayout; //Button布局
    private ImageView btnBack;  //返回按钮
    private ImageView btnRefresh;   //刷新按钮
    private ImageView btnAgain;  //再次开战按钮

    /**
     * Created on the first row tap and reused after that; each tap resets its title and items
     * before showing it.
     */
    private AlertDialog.Builder listDialog;
    /**
     * Index 0 releases the member's device and index 1 sets MVP, matching the switch in
     * onItemClick. Once any member is known to be MVP the array is replaced by a one-item array,
     * so only index 0 can be chosen.
     */
    private String[] listDialogItems = new String[]{"解除设备", "设为本局MVP"};

    /**
     * Progress dialog opened by onCreate and by the refresh button, and closed by refreshData's
     * callbacks.
     */
    private WaitDialogUtil waitDialogUtil;

    /**
     * Set by the first request in refreshData before any member rows exist. The adapters' convert
     * reads its startTime and stopTime for every row.
     */
    private FightBean fightBean;    //比赛信息
    /**
     * refreshData may swap these references for the lists in the server's map, so setNewData
     * re-points the adapters and getListByAdapter always reads the current field.
     */
    private List<FightMemberBean> redDataList = new ArrayList<>();  //数据
    private List<FightMemberBean> blueDataList = new ArrayList<>();  //数据

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The no-title feature and the fullscreen flag are set before setContentView, because
        // Android rejects window feature requests made after content has been added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);//无title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //横屏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referee_fight_result_h);

        //弹窗初始化
        waitDialogUtil = new WaitDialogUtil(this);

        //初始化View
        initView();

        // The adapters are bound to the still-empty lists, so the screen shows no rows until
        // refreshData's second reply arrives.
        initRedRecyclerView();
        initBlueRecyclerView();

        //初始化presenter
        presenter = RFightingV2Presenter.getInstance(getApplicationContext());

        // This dialog stays up until refreshData finishes or fails, since each of its completion
        // paths calls cancelDialog.
        waitDialogUtil.showProgressDialog("正在结算分数...");
        // A Handler built with no arguments uses this thread's Looper, so the first refreshData
        // runs on the main thread 1000 ms after onCreate.
        Handler handler = new Handler();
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

        // The presenter instance is released after super.finish. Both the back button and the
        // fight-again button therefore drop it when they close this screen.
        presenter.destroyInstance();
    }

    //初始化View
    private void initView() {
        //标题布局
        topBarLayout = findViewById(R.id.top_bar_layout);
        MyUtil.setMarginLayoutParamsNoSize(topBarLayout, screenHeight, 55, 0, 0, 0);

        //开战时长
        fightTime = findViewById(R.id.fight_time);
        MyUtil.setMarginLayoutParamsNoSize(fightTime, screenHeight, 0, 141, 0, 20);

        //红队人数布局
        topBarLeft = findViewById(R.id.top_bar_left);
        MyUtil.setMarginLayoutParamsHeight(topBarLeft, screenHeight, -1, 77, 86, 0, 0, 0);

        //红队存活人数
        redNum = findViewById(R.id.red_num);
        MyUtil.setMarginLayoutParamsNoSize(redNum, screenHeight, 0, 0, 0, 100);

        //标题图标布局
        topBarMiddle = findViewById(R.id.top_bar_middle);
        MyUtil.setMarginLayoutParams(topBarMiddle, screenHeight, 575, 225, 0, 0, 0, 0);

        //标题图标
        topBarMiddleImg = findViewById(R.id.top_bar_middle_img);
        MyUtil.setMarginLayoutParams(topBarMiddleImg, screenHeight, 221, 45, 0, 0, 0, 0);

        //蓝队人数布局
        topBarRight = findViewById(R.id.top_bar_right);
        MyUtil.setMarginLayoutParamsHeight(topBarRight, screenHeight, -1, 77, 86, 0, 0, 0);

        //蓝队存活人数
        blueNum = findViewById(R.id.blue_num);
        MyUtil.setMarginLayoutParamsNoSize(blueNum, screenHeight, 0, 0, 100, 0);

        topBarRedResult = findViewById(R.id.top_bar_red_result);
        MyUtil.setMarginLayoutParams(topBarRedResult, screenHeight, 270, 122, 60, 0, 80, 0);

        topBarBlueResult = findViewById(R.id.top_bar_blue_result);
        MyUtil.setMarginLayoutParams(topBarBlueResult, screenHeight, 270, 122, 60, 0, 0, 80);

        //RecyclerView布局
        recyclerLayout = findViewById(R.id.recycler_layout);
        // Padding is scaled from a 1080-pixel-high design by multiplying before dividing. On a
        // 720-pixel-high screen, 30 * 720 / 1080 gives 20 px and 23 * 720 / 1080 gives 15 px after
        // integer truncation.
        recyclerLayout.setPadding(30 * screenHeight / 1080, 30 * screenHeight / 1080,
                23 * screenHeight / 1080, 23 * screenHeight / 1080);


        //Button布局
        btnLayout = findViewById(R.id.btn_layout);
        MyUtil.setMarginLayoutParamsNoSize(btnLayout, screenHeight, 30, 58, 72, 99);

        //返回按钮
        btnBack = findViewById(R.id.btn_back);
        MyUtil.setMarginLayoutParams(btnBack, screenHeight, 295, 65, 0, 0, 0, 0);
        btnBack.setOnClickListener(this);

        //刷新按钮
        btnRefresh = findViewById(R.id.btn_refresh);
        MyUtil.setMarginLayoutParams(btnRefresh, screenHeight, 295, 65, 0, 0, 18, 0);
        btnRefresh.setOnClickListener(this);

        //再次开战按钮
        btnAgain = findViewById(R.id.btn_again);
        MyUtil.setMarginLayoutParams(btnAgain, screenHeight, 295, 65, 0, 0, 0, 0);
        btnAgain.setOnClickListener(this);
        // The fight-again button is made visible here, whatever visibility the layout gave it.
        btnAgain.setVisibility(View.VISIBLE);
    }

    //初始化红队RecyclerView
    private void initRedRecyclerView() {
        //加入RecyclerView
        redRecyclerView = findViewById(R.id.recyclerView_A);
        redRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        redRecyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 5),
                resource.getColor(R.color.transparent),
                0, false));
        // The adapter starts with the list object that redDataList points to now. After
        // refreshData swaps that field, only setNewData brings the adapter back in line with it.
        redAdapter = new TeamRedAdapter(redDataList);
        redAdapter.setOnItemClickListener(this);
        redRecyclerView.setAdapter(redAdapter);
    }

    //初始化蓝队RecyclerView
    private void initBlueRecyclerView() {
        //加入RecyclerView
        blueRecyclerView = findViewById(R.id.recyclerView_B);
        blueRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        blueRecyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 5),
                resource.getColor(R.color.transparent),
                0, false));
        blueAdapter = new TeamBlueAdapter(blueDataList);
        blueAdapter.setOnItemClickListener(this);
        blueRecyclerView.setAdapter(blueAdapter);
    }

    //刷新数据
    public void refreshData() {
        // The two requests are nested, not parallel. Member results are fetched only after the
        // fight record succeeds, so fightBean is already set when convert first binds a row and
        // reads its times.
        RetrofitHttpTask.getFight(presenter.getUserId(), presenter.getToken(),
                presenter.getFight(), new RetrofitHttpTask.OnResponseListener<FightBean>() {
                    @Override
                    public void onSuccess(final FightBean data) {
                        // The reply is dropped unless ActivityCollector.isActivityExist(nowClass)
                        // is true, so no views are touched and the second request is never sent.
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }

                        fightBean = data;

                        //标题图标
                        topBarMiddleImg.setImageResource(MyUtil.getFightListTitleImg(fightBean.fightTypeId));

                        // The second request returns the members grouped in a map whose keys are
                        // the team names "红队" and "蓝队".
                        RetrofitHttpTask.getFightResultV2(presenter.getUserId(), presenter.getToken(),
                                presenter.getFight(), new RetrofitHttpTask.OnResponseListener<Map<String,
                                        List<FightMemberBean>>>() {
                            @Override
                            public void onSuccess(Map<String, List<FightMemberBean>> data) {
                                if (!ActivityCollector.isActivityExist(nowClass)) {
                                    return;
                                }

                                // Both lists are emptied in place first. These are the same
                                // objects the adapters hold, so if the map is null the old rows
                                // disappear and both totals become 0.
                                if (redDataList.size() > 0) {
                                    redDataList.clear();
                                }

                                if (blueDataList.size() > 0) {
                                    blueDataList.clear();
                                }

                                if (data != null) {
                                    // A team with members takes the map's own list as its new
                                    // field value. A team with an empty list keeps the old list
                                    // object, which has just been cleared.
                                    if (data.get("红队").size() > 0) {
                                        redDataList = data.get("红队");
                                    }
                                    // The blue team follows the same rule: its field is replaced
                                    // by the map's list only when that list has members.
                                    if (data.get("蓝队").size() > 0) {
                                        blueDataList = data.get("蓝队");

                                    }
                                }

                                List<FightMemberBean> list = new ArrayList<>();

                                list.addAll(redDataList);
                                list.addAll(blueDataList);

                                // An empty winTeam shows the draw image on both sides. "蓝队" marks
                                // blue as winner and red as loser, and "红队" does the reverse. Any
                                // other value leaves both images as they were.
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

                                // Each count reads MyUtil.getExistNum for the team, then a slash,
                                // then the team size. If getExistNum returns 3 for a five-member
                                // team, the text is "3/5".
                                redNum.setText(MyUtil.getExistNum(redDataList) + "/" + redDataList.size());
                                blueNum.setText(MyUtil.getExistNum(blueDataList) + "/" + blueDataList.size());

                                // setNewData makes each adapter hold the current field list, so
                                // later in-place edits such as mvp = 1 show up after
                                // notifyDataSetChanged.
                                redAdapter.setNewData(redDataList);
                                blueAdapter.setNewData(blueDataList);

                                // If any member of either team has a nonzero mvp, the dialog
                                // shrinks to the release option only. Nothing in this method
                                // restores the two-item array.
                                for (int i=0; i<redDataList.size(); i++) {
                                    if (redDataList.get(i).mvp != 0) {
                                        listDialogItems = new String[]{"解除设备"};
                                    }
                                }

                                for (int i=0; i<blueDataList.size(); i++) {
                                    if (blueDataList.get(i).mvp != 0) {
                                        listDialogItems = new String[]{"解除设备"};
                                    }
                                }

                                // Both times must be present. MyUtil.getTimeDistance turns them
                                // into a span and getDistanceTime formats it; otherwise the text
                                // falls back to 00:00:00.
                                if (!TextUtils.isEmpty(fightBean.startTime) && !TextUtils.isEmpty(fightBean.stopTime)) {
                                    fightTime.setText("开战时长：" + MyUtil.getDistanceTime(MyUtil.getTimeDistance(
                                            fightBean.startTime, fightBean.stopTime)));

                                }else {
                                    fightTime.setText("开战时长：" + "00:00:00");

                                }

                                // The dialog is closed only after every view has been filled from
                                // this reply.
                                waitDialogUtil.cancelDialog();
                            }

                            @Override
                            public void onError(Throwable t, String msg) {
                                if (!ActivityCollector.isActivityExist(nowClass)) {
                                    return;
                                }

                                // A transport error closes the dialog and shows the message it
                                // carries. The lists and views keep whatever state the success
                                // path left them in.
                                waitDialogUtil.cancelDialog();
                                MyToast.showText(RFightResultHActivity.this, msg);

                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                if (!ActivityCollector.isActivityExist(nowClass)) {
                                    return;
                                }

                                // A server-side failure is handled like a transport error: the
                                // code is ignored and only the message is shown.
                                waitDialogUtil.cancelDialog();
                                MyToast.showText(RFightResultHActivity.this, msg);

                            }
                        });

                    }

                    // If the fight record fails, the member request is never made and this
                    // screen's lists keep their previous contents.
                    @Override
                    public void onError(Throwable t, String msg) {
                        // The dialog must be closed here, because no later callback in this chain
                        // will close it.
                        waitDialogUtil.cancelDialog();
                        MyToast.showText(RFightResultHActivity.this, msg);

                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        waitDialogUtil.cancelDialog();
                        MyToast.showText(RFightResultHActivity.this, msg);

                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Routing is by view id. Only the three buttons registered in initView reach this method
        // with a matching case.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_refresh:
                // refreshData does not open a dialog itself, so the refresh button opens one here
                // and refreshData's callbacks close it.
                waitDialogUtil.showProgressDialog("正在刷新");
                refreshData();
                break;

            case R.id.btn_again:
                // The create-fight screen is started before finish, and finish also releases the
                // presenter.
                ActivityStartUtil.startCreateFightActivity(this);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void receiveMvp(int targetUser, String camp) {
        // The dialog shrinks even when no member matches, or when camp is neither team name.
        listDialogItems = new String[]{"解除设备"};

        // Only the list named by camp is searched. The first member whose user equals targetUser
        // gets mvp = 1 and is redrawn, and later duplicates are left alone.
        if (TextUtils.equals(camp, "红队")) {
            for (int i=0; i<redDataList.size(); i++) {
                FightMemberBean fightMemberBean = redDataList.get(i);
                if (fightMemberBean.user == targetUser) {
                    fightMemberBean.mvp = 1;
                    redDataList.set(i, fightMemberBean);

                    redAdapter.notifyDataSetChanged();

                    break;
                }
            }

        } else if (TextUtils.equals(camp, "蓝队")) {
            // The blue team is searched the same way, and only blueAdapter is refreshed.
            for (int i=0; i<blueDataList.size(); i++) {
                FightMemberBean fightMemberBean = blueDataList.get(i);
                if (fightMemberBean.user == targetUser) {
                    fightMemberBean.mvp = 1;
                    blueDataList.set(i, fightMemberBean);

                    blueAdapter.notifyDataSetChanged();

                    break;
                }
            }
        }
    }

    @Override
    public void onItemClick(final BaseQuickAdapter adapter, View view, final int position) {
        // The builder is kept between taps, so setTitle and setItems must run on every tap to
        // replace the previous row's values.
        if (listDialog == null) {
            listDialog = new AlertDialog.Builder(this);
        }
        // getListByAdapter picks the team list from the adapter that reported the tap, and
        // position indexes into that list.
        listDialog.setTitle("用户：" + getListByAdapter(adapter).get(position).userName);
        // The items are read when the dialog opens, so a shrink made after refreshData or an MVP
        // send applies from the next tap.
        listDialog.setItems(listDialogItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // The chosen index matches listDialogItems: 0 releases the member's device and
                    // 1 sets MVP, and only 0 exists once the array has shrunk.
                    case 0:
                        disConnectBle(getListByAdapter(adapter).get(position));
                        break;

                    case 1:
                        setMvp(getListByAdapter(adapter), position);
                        break;

                    default:
                        break;
                }
            }
        });
        listDialog.show();

    }

    //获取红队/蓝队列表
    private List<FightMemberBean> getListByAdapter(BaseQuickAdapter adapter) {
        // Reference comparison is used, so any adapter other than blueAdapter gets the red list.
        if (adapter == blueAdapter) {
            return blueDataList;
        }
        return redDataList;
    }

    //解除设备
    private void disConnectBle(final FightMemberBean fightMemberBean) {
        // The message carries the sender's user id from SharePreferenceUtil, the current fight and
        // the member's user id. Its callbacks only show toasts and change no local data.
        DisconnectBleData disconnectBleData = new DisconnectBleData();
        disconnectBleData.user = SharePreferenceUtil.getInstance(this).getUserId();
        disconnectBleData.cmd = "DisconnectBle";
        disconnectBleData.fight = presenter.getFight();
        disconnectBleData.targetUser = fightMemberBean.user;

        presenter.sendSocketMsg(disconnectBleData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(@Nullable String data) {
                MyToast.showText(RFightResultHActivity.this, "发送成功");
            }

            @Override
            public void sendMsgFailure(@Nullable String msg) {
                MyToast.showText(RFightResultHActivity.this, msg);
            }

            @Override
            public void sendMsgInvalid(@Nullable String msg) {
                // An invalid-send reply shows a fixed match-over text in place of the message it
                // carries.
                MyToast.showText(RFightResultHActivity.this, "对局已结束");

            }
        });
    }

    //设为本局MVP
    private void setMvp(final List<FightMemberBean> list, final int position) {
        // The MVP message also carries the member's team, which the release message does not.
        MvpData mvpData = new MvpData();
        mvpData.cmd = "MVP";
        mvpData.user = SharePreferenceUtil.getInstance(this).getUserId();
        mvpData.fight = presenter.getFight();
        mvpData.targetUser = list.get(position).user;
        mvpData.team = list.get(position).team;

        // No local change happens until the send succeeds. A failure or invalid-send reply only
        // shows a toast, so the row keeps its old MVP state.
        presenter.sendSocketMsg(mvpData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(@Nullable String data) {
                // The member is looked up again by position in the same list object that was
                // passed in, then flagged in place.
                FightMemberBean fightMemberBean = list.get(position);
                fightMemberBean.mvp = 1;
                list.set(position, fightMemberBean);

                // The team string chooses which adapter to redraw: "红队" refreshes red and any
                // other value refreshes blue.
                if (fightMemberBean.team.equals("红队")) {
                    redAdapter.notifyDataSetChanged();

                } else {
                    blueAdapter.notifyDataSetChanged();

                }

                // The dialog shrinks only after a successful send, so a failed attempt leaves the
                // MVP option available.
                listDialogItems = new String[]{"解除设备"};
                MyToast.showText(RFightResultHActivity.this, "设置成功");
            }

            @Override
            public void sendMsgFailure(@Nullable String msg) {
                MyToast.showText(RFightResultHActivity.this, msg);
            }

            @Override
            public void sendMsgInvalid(@Nullable String msg) {
                MyToast.showText(RFightResultHActivity.this, "对局已结束");

            }
        });
    }

    //红队适配器
    private class TeamRedAdapter extends BaseQuickAdapter<FightMemberBean, BaseViewHolder> {

        /**
         * Both team adapters inflate item_fight_result and bind it the same way; only the row
         * background colour differs. A change to one row's binding is not picked up by the other.
         */
        public TeamRedAdapter(@Nullable List<FightMemberBean> data) {
            super(R.layout.item_fight_result, data);

        }

        @Override
        protected void convert(final BaseViewHolder holder, final FightMemberBean data) {
            //头像布局框
            FrameLayout userImgLayout = holder.getView(R.id.user_img_layout);
            // convert runs on each bind, including holder reuse, so every view state it sets is
            // set on every bind and nothing is left over from the previous member.
            MyUtil.setMarginLayoutParams(userImgLayout, screenHeight, 98, 89, 0, 0, 20, 19);

            ImageView imageBg = holder.getView(R.id.user_img_bg);
            MyUtil.setMarginLayoutParams(imageBg, screenHeight, 98, 89, 0, 0, 0, 0);

            //头像布局
            ImageView userImg = holder.getView(R.id.user_img);
            MyUtil.setMarginLayoutParams(userImg, screenHeight, 72, 72, 0, 0, 0, 0);

            ImageView userImgOut = holder.getView(R.id.user_img_out);
            MyUtil.setMarginLayoutParams(userImgOut, screenHeight, 72, 72, 0, 0, 0, 0);

            ImageView userImgDie = holder.getView(R.id.user_img_die);
            MyUtil.setMarginLayoutParams(userImgDie, screenHeight, 72, 72, 0, 0, 0, 0);

            //性别
            ImageView userSex = holder.getView(R.id.user_sex);
            MyUtil.setMarginLayoutParams(userSex, screenHeight, 22, 22, 0, 5, 0, 13);

            //MVP图标
            ImageView userMvp = holder.getView(R.id.user_mvp);
            MyUtil.setMarginLayoutParams(userMvp, screenHeight, 88, 57, MyUtil.dip2px(mContext, 3), 0, 0,
                    MyUtil.dip2px(mContext, 3));

            //血条布局
            ProgressBar userBlood = holder.getView(R.id.user_blood);
            MyUtil.setMarginLayoutParamsNoSize(userBlood, screenHeight, 0, 0, 18, 200);

            //内容框颜色
            holder.setBackgroundColor(R.id.bottom_team, resource.getColor(R.color.colorTeamRed1));

            //头像
            MyUtil.setAvatar(getApplicationContext(), data.userPhoto, userImg);

            // roleList is shared by the decoration and the role adapter, and it is filled only
            // after both are attached. The notifyDataSetChanged after the loop is what shows its
            // entries.
            final List<String> roleList = new ArrayList<>();
            //角色列表
            RecyclerView roleRecycler = holder.getView(R.id.role_recycler);
            MyUtil.setMarginLayoutParamsNoSize(roleRecycler, screenHeight, 0, 0, 25, 170);
            roleRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
            // convert runs again for every recycled holder. The previous decoration is removed
            // before this bind's one is added, otherwise spacing would stack up on each reuse.
            if (roleRecycler.getItemDecorationCount() > 0) {
                roleRecycler.removeItemDecorationAt(0);
            }
            roleRecycler.addItemDecoration(new HorizontalItemDecoration(MyUtil.dip2px(mContext, 2),
                    roleList, false));
            RoleItemAdapter roleItemAdapter = new RoleItemAdapter(roleList);
            roleRecycler.setAdapter(roleItemAdapter);
            //添加角色
            if (data.role != null) {
                // Each role equal to one of the four RoleData constants appends its label, in the
                // order data.role gives. Unknown roles are skipped, and a repeated role is added
                // again.
                for (String role : data.role) {
                    if (TextUtils.equals(role, RoleData.VIP)) {
                        roleList.add("首领");
                    }
                    if (TextUtils.equals(role, RoleData.GUNNER)) {
                        roleList.add("炮兵");
                    }
                    if (TextUtils.equals(role, RoleData.MEDIC)) {
                        roleList.add("医疗兵");
                    }
                    if (TextUtils.equals(role, RoleData.COMMANDER)) {
                        roleList.add("指挥官");
                    }
                }
            }
            // Without this call the role adapter would keep the size it had when roleList was
            // still empty.
            roleItemAdapter.notifyDataSetChanged();

            //昵称
            holder.setText(R.id.user_name, data.userName);

            //生存时间
            if (!TextUtils.isEmpty(fightBean.startTime)) {
                // Times are parsed with the pattern yyyy-MM-dd HH:mm:ss. convert only runs after
                // refreshData has set fightBean, so it is never null here.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date startDate = null;
                try {
                    startDate = sdf.parse(fightBean.startTime);
                    // A member with hp above zero is timed from fight start to fight stop. A
                    // member at zero is timed from fight start to their hpTime.
                    if (data.hp != 0) {
                        holder.setText(R.id.exist_time, "生存时长：" + MyUtil.getDistanceTime(sdf.parse(fightBean.stopTime).getTime() - startDate.getTime()));

                    } else {
                        // For a start of 2000-01-01 10:00:00 and an hpTime of 2000-01-01 10:12:30,
                        // the span passed to MyUtil.getDistanceTime is 750000 ms.
                        holder.setText(R.id.exist_time, "生存时长：" + MyUtil.getDistanceTime(sdf.parse(data.hpTime).getTime() - startDate.getTime()));

                    }
                } catch (ParseException | NullPointerException e) {
                    // A null stopTime or hpTime makes SimpleDateFormat.parse throw
                    // NullPointerException, and a wrong format throws ParseException. Both show a
                    // zero duration.
                    holder.setText(R.id.exist_time, "生存时长：" + "00:00:00");

                }
            } else {
                // Without a start time no duration can be computed, so zero is shown.
                holder.setText(R.id.exist_time, "生存时长：" + "00:00:00");
            }

            //设备
            holder.setText(R.id.device_name, "设备：" + data.bleName);

            //性别
            if (data.sex == 0) {
                // Only sex 0 selects the girl icon; every other value selects the boy icon.
                userSex.setImageResource(R.mipmap.horizontal_fight_team_girl);

            } else {
                userSex.setImageResource(R.mipmap.horizontal_fight_team_boy);

            }

            //mvp
            if (data.mvp == 0) {
                //隐藏
                userMvp.setVisibility(View.INVISIBLE);

            } else {
                //显示
                userMvp.setVisibility(View.VISIBLE);
            }

            //经验
            holder.setText(R.id.user_exp, "+" + data.score + "Exp");

            //血条
            userBlood.setProgress(data.hp);
            // hp drives the bar's progress and label. The bands are above 90 for style5, 71 to 90
            // for style4, 41 to 70 for style3, 11 to 40 for style2 and 1 to 10 for style1. Any hp
            // above 0 uses style6 instead when out is 1.
            holder.setText(R.id.user_blood_text, "血量：" + data.hp + "%");
            // The death overlay is hidden in every living band because a reused holder may still
            // show it from a dead member. For example, hp 75 with out 0 gets style4 and no
            // overlay.
            if (data.hp > 90) {
                userImgDie.setVisibility(View.INVISIBLE);
                // out equal to 1 overrides the hp colour in each living band, so one such member
                // at hp 95 and another at hp 5 look the same.
                if (data.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));

                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style5));

                }

            } else if (data.hp > 70 && data.hp <= 90) {
                userImgDie.setVisibility(View.INVISIBLE);
                if (data.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));

                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style4));

                }

            } else if (data.hp > 40 && data.hp <= 70) {
                userImgDie.setVisibility(View.INVISIBLE);
                if (data.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));

                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style3));

                }

            } else if (data.hp > 10 && data.hp <= 40) {
                userImgDie.setVisibility(View.INVISIBLE);
                if (data.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));

                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style2));

                }

            } else if (data.hp > 0 && data.hp <= 10) {
                userImgDie.setVisibility(View.INVISIBLE);
                if (data.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));

                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style1));

                }

            } else if (data.hp == 0) {
                // At hp 0 the overlay is shown and style0 is used, whatever the value of out.
                userImgDie.setVisibility(View.VISIBLE);
                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));

            }

        }
    }

    //蓝队适配器
    private class TeamBlueAdapter extends BaseQuickAdapter<FightMemberBean, BaseViewHolder> {

        /**
         * Mirrors TeamRedAdapter but fills the row background with colorTeamBlue1.
         */
        public TeamBlueAdapter(@Nullable List<FightMemberBean> data) {
            super(R.layout.item_fight_result, data);

        }

        @Override
        protected void convert(final BaseViewHolder holder, final FightMemberBean data) {
            //头像布局框
            FrameLayout userImgLayout = holder.getView(R.id.user_img_layout);
            MyUtil.setMarginLayoutParams(userImgLayout, screenHeight, 98, 89, 0, 0, 20, 19);

            ImageView imageBgImg = holder.getView(R.id.user_img_bg);
            MyUtil.setMarginLayoutParams(imageBgImg, screenHeight, 98, 89, 0, 0, 0, 0);

            //头像布局
            ImageView userImg = holder.getView(R.id.user_img);
            MyUtil.setMarginLayoutParams(userImg, screenHeight, 72, 72, 0, 0, 0, 0);

            ImageView userImgOut = holder.getView(R.id.user_img_out);
            MyUtil.setMarginLayoutParams(userImgOut, screenHeight, 72, 72, 0, 0, 0, 0);

            ImageView userImgDie = holder.getView(R.id.user_img_die);
            MyUtil.setMarginLayoutParams(userImgDie, screenHeight, 72, 72, 0, 0, 0, 0);

            //性别
            ImageView userSex = holder.getView(R.id.user_sex);
            MyUtil.setMarginLayoutParams(userSex, screenHeight, 22, 22, 0, 5, 0, 13);

            //MVP图标
            ImageView userMvp = holder.getView(R.id.user_mvp);
            MyUtil.setMarginLayoutParams(userMvp, screenHeight, 88, 57, MyUtil.dip2px(mContext, 3), 0, 0,
                    MyUtil.dip2px(mContext, 3));

            //血条布局
            ProgressBar userBlood = holder.getView(R.id.user_blood);
            MyUtil.setMarginLayoutParamsNoSize(userBlood, screenHeight, 0, 0, 18, 200);

            //内容框颜色
            holder.setBackgroundColor(R.id.bottom_team, resource.getColor(R.color.colorTeamBlue1));

            //头像
            MyUtil.setAvatar(getApplicationContext(), data.userPhoto, userImg);

            // Same role handling as the red adapter: roleList is filled after the decoration and
            // role adapter are attached, then notified.
            final List<String> roleList = new ArrayList<>();
            //角色列表
            RecyclerView roleRecycler = holder.getView(R.id.role_recycler);
            MyUtil.setMarginLayoutParamsNoSize(roleRecycler, screenHeight, 0, 0, 25, 170);
            roleRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
            // Recycled holders already carry a decoration, so it is replaced with this bind's one.
            if (roleRecycler.getItemDecorationCount() > 0) {
                roleRecycler.removeItemDecorationAt(0);
            }
            roleRecycler.addItemDecoration(new HorizontalItemDecoration(MyUtil.dip2px(mContext, 2),
                    roleList, false));
            RoleItemAdapter roleItemAdapter = new RoleItemAdapter(roleList);
            roleRecycler.setAdapter(roleItemAdapter);
            //添加角色
            if (data.role != null) {
                for (String role : data.role) {
                    if (TextUtils.equals(role, RoleData.VIP)) {
                        roleList.add("首领");
                    }
                    if (TextUtils.equals(role, RoleData.GUNNER)) {
                        roleList.add("炮兵");
                    }
                    if (TextUtils.equals(role, RoleData.MEDIC)) {
                        roleList.add("医疗兵");
                    }
                    if (TextUtils.equals(role, RoleData.COMMANDER)) {
                        roleList.add("指挥官");
                    }
                }
            }
            roleItemAdapter.notifyDataSetChanged();

            //昵称
            holder.setText(R.id.user_name, data.userName);

            //生存时间
            if (!TextUtils.isEmpty(fightBean.startTime)) {
                // Same survival-time rule as the red adapter: stopTime for living members, hpTime
                // for members at zero, and zero on a missing or unparsable time.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date startDate = null;
                try {
                    startDate = sdf.parse(fightBean.startTime);
                    if (data.hp != 0) {
                        holder.setText(R.id.exist_time, "生存时长：" + MyUtil.getDistanceTime(sdf.parse(fightBean.stopTime).getTime() - startDate.getTime()));

                    } else {
                        holder.setText(R.id.exist_time, "生存时长：" + MyUtil.getDistanceTime(sdf.parse(data.hpTime).getTime() - startDate.getTime()));

                    }
                } catch (ParseException | NullPointerException e) {
                    holder.setText(R.id.exist_time, "生存时长：" + "00:00:00");

                }
            } else {
                holder.setText(R.id.exist_time, "生存时长：" + "00:00:00");
            }

            //设备
            holder.setText(R.id.device_name, "设备：" + data.bleName);

            //性别
            if (data.sex == 0) {
                userSex.setImageResource(R.mipmap.horizontal_fight_team_girl);

            } else {
                userSex.setImageResource(R.mipmap.horizontal_fight_team_boy);

            }

            //mvp
            if (data.mvp == 0) {
                //隐藏
                userMvp.setVisibility(View.INVISIBLE);

            } else {
                //显示
                userMvp.setVisibility(View.VISIBLE);
            }

            //经验
            holder.setText(R.id.user_exp, "+" + data.score + "Exp");

            //血条
            userBlood.setProgress(data.hp);
            holder.setText(R.id.user_blood_text, "血量：" + data.hp + "%");
            // Same hp bands and out override as the red adapter: style5 down to style1 for living
            // members, and style6 whenever out is 1.
            if (data.hp > 90) {
                userImgDie.setVisibility(View.INVISIBLE);
                if (data.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));

                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style5));

                }

            } else if (data.hp > 70 && data.hp <= 90) {
                userImgDie.setVisibility(View.INVISIBLE);
                if (data.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));

                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style4));

                }

            } else if (data.hp > 40 && data.hp <= 70) {
                userImgDie.setVisibility(View.INVISIBLE);
                if (data.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));

                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style3));

                }

            } else if (data.hp > 10 && data.hp <= 40) {
                userImgDie.setVisibility(View.INVISIBLE);
                if (data.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));

                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style2));

                }

            } else if (data.hp > 0 && data.hp <= 10) {
                userImgDie.setVisibility(View.INVISIBLE);
                if (data.out == 1) {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));

                } else {
                    userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style1));

                }

            } else if (data.hp == 0) {
                // At hp 0 the death overlay is shown with style0, matching the red adapter.
                userImgDie.setVisibility(View.VISIBLE);
                userBlood.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));

            }

        }
    }
}
