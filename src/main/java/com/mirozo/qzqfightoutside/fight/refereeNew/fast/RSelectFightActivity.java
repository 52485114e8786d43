/*
 * Shows a list of fights fetched over a shared socket service, and lets the user reload the list,
 * open the create-fight screen or open a fight's watch page. On create it registers itself with
 * SocketService under its class name and sets the version to 2. It loads the list right away if
 * initSocket returns true, and connectSuccess, reConnectSuccess, onResume and the action-bar
 * refresh button also reload it. Each load shows a timed wait dialog, and every reply path of that
 * request cancels the dialog's timer. dataList is the single list the adapter is bound to; each
 * successful reply clears and refills it.
 */
package com.mirozo.qzqfightoutside.fight.refereeNew.fast;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.ActivityCollector;
import com.mirozo.qzqfightoutside.base.BaseImmersiveActivity;
import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.fight.refereeNew.RCreateFightActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.type1.RFightingV2HActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.type1.RFightingV2Presenter;
import com.mirozo.qzqfightoutside.fight.refereeNew.type4.RFightingV2Type4HActivity;
import com.mirozo.qzqfightoutside.fight.refereeNew.type4.RFightingV2Type4Presenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.ISocketPresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.SocketService;
import com.mirozo.qzqfightoutside.fight.socketData.FightArrayAllData;
import com.mirozo.qzqfightoutside.fight.socketData.FightData;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.socket.data.SocketBean;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.deciration.VerticalItemDecoration;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RSelectFightActivity extends BaseImmersiveActivity implements View.OnClickListener, ISocketPresenter, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Singleton taken from the application context. This activity is registered on it under its
     * class name, and that registration must be removed in onDestroy.
     */
    private SocketService socketService;
    private SharePreferenceUtil sharePreferenceUtil;

    private LinearLayout actionbarLayout;
    private ImageView actionbarBack, actionbarRight;
    private RecyclerView recyclerView;
    private RelativeLayout recyclerLayout;
    private ImageView createFightBtn;

    /**
     * The same list instance is passed to the adapter, so replies change it in place and then hand
     * it back through setNewData.
     */
    private List<FightBean> dataList = new ArrayList<>();

    private FastFightAdapter fastFightAdapter;
    private WaitDialogUtil waitDialogUtil;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referee_select_fight);
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        initView();
        initRecyclerView();
        socketService = SocketService.getInstance(getApplicationContext());
        socketService.addISocketPresenter(getClass().getName(), this);
        waitDialogUtil = new WaitDialogUtil(this);

        // The version is set before initSocket. The first load runs here only when initSocket
        // returns true; otherwise it waits for connectSuccess, reConnectSuccess or a later
        // onResume.
        socketService.setVersion(2);
        if (socketService.initSocket(true, RetrofitHttpTask.serverPort)) {
            refreshData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list is reloaded only while connected. On a first start with a live socket, onCreate
        // and onResume can both call refreshData, so the list may be requested twice.
        if (socketService.isSocketConnect()) {
            refreshData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the service from calling back into this destroyed screen. Cancelling
        // the timer keeps onFinish from forcing a socket re-init after the screen is gone.
        socketService.removeISocketPresenter(getClass().getName());
        waitDialogUtil.cancelTimer();
    }

    private void initView() {
        actionbarLayout = findViewById(R.id.actionbar_layout);
        setImmersiveBar(actionbarLayout);

        createFightBtn = findViewById(R.id.create_fight_btn);
        MyUtil.setMarginLayoutParams(createFightBtn, screenWidth, 147, 189, 0, 110, 0, 0);
        actionbarBack = findViewById(R.id.actionbar_back);
        actionbarRight = findViewById(R.id.actionbar_right);
        actionbarBack.setOnClickListener(this);
        actionbarRight.setOnClickListener(this);

        createFightBtn.setOnClickListener(this);
        recyclerLayout = findViewById(R.id.recycler_layout);
        MyUtil.setMarginLayoutParamsNoSize(recyclerLayout, screenWidth, 0, 35, 15, 15);
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        MyUtil.setMarginLayoutParamsNoSize(recyclerView, screenWidth, 100, 100, 0, 0);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        fastFightAdapter = new FastFightAdapter(dataList);

        // Adds 6dp of transparent spacing between items.
        recyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 6), resource.getColor(R.color.transparent), 0, true));

        // With both flags true, BaseQuickAdapter keeps the header and footer visible while the
        // empty view is shown, so the footer spacer stays when there are no fights.
        fastFightAdapter.setHeaderFooterEmpty(true, true);
        fastFightAdapter.addFooterView(getFooterView());
        recyclerView.setAdapter(fastFightAdapter);
        fastFightAdapter.setOnItemClickListener(this);
        fastFightAdapter.setOnItemChildClickListener(this);
    }

    private void refreshData() {
        // If no reply cancels the timer before it runs out, onFinish forces a socket re-init with
        // initSocketEnforce, which acts as recovery from a stalled connection.
        waitDialogUtil.showDialogWithTime("加载中...", 4, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                socketService.initSocketEnforce(true, RetrofitHttpTask.serverPort);
            }
        });

        // The request asks for every fight (all = true) for the stored user id, under the
        // FightArray command.
        FightArrayAllData socketData = new FightArrayAllData();
        socketData.cmd = "FightArray";
        socketData.all = true;
        socketData.user = sharePreferenceUtil.getUserId();

        socketService.sendSocketMsg(socketData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {

                // Gson needs the full parameterized type from TypeToken, because erased generics
                // would not tell it to build FightBean elements inside SocketBean.
                Type type = new TypeToken<SocketBean<List<FightBean>>>() {
                }.getType();
                SocketBean<List<FightBean>> socketBean = new Gson().fromJson(msg, type);
                List<FightBean> data = socketBean.data;
                // The list is cleared before it is filled, so each reply replaces the old list.
                // For example, if 3 fights were shown and the reply holds a null or empty list,
                // the list ends empty and the empty-view text is set.
                if (dataList.size()>0){
                    dataList.clear();
                }
                if (data!=null && data.size()>0){
                    dataList.addAll(data);
                }else {
                    fastFightAdapter.setEmptyView(MyUtil.getStringEmptyView(RSelectFightActivity.this,"导调员未开战...", 20));
                }
                // Passing the same dataList back makes the adapter redraw from the refilled list.
                fastFightAdapter.setNewData(dataList);
                fastFightAdapter.setEnableLoadMore(true);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String msg) {
                // UI work is skipped when ActivityCollector no longer reports nowClass, so no
                // toast or adapter call lands on a screen that is gone.
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                MyToast.showText(RSelectFightActivity.this, msg);
                fastFightAdapter.setEnableLoadMore(true);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String msg) {
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                MyToast.showText(RSelectFightActivity.this, msg);
                fastFightAdapter.setEnableLoadMore(true);
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * 底部view空白
     */
    public View getFooterView() {
        View view = getLayoutInflater().inflate(R.layout.view_fight_fast_footer, null);
        View content = view.findViewById(R.id.content);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) content.getLayoutParams();
        // The footer is 863/1080 of the screen width, and its height keeps an 863:244 ratio. For
        // example, a 1080 screen gives 863×244. A 720 screen gives 575 wide (720*863/1080 = 575.3,
        // truncated) and 162 high (575*244/863 = 162.6, truncated).
        layoutParams.width = screenWidth * 863 / 1080;
        layoutParams.height = layoutParams.width * 244 / 863;
        content.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * Requests one fight by id with the Fight command. The success path parses a single FightBean
     * and passes it to analyzeFight, which cancels the wait timer. The failure and invalid paths
     * cancel the timer themselves.
     */
    private void getFightDetail(int fight) {
        FightData fightData = new FightData();
        fightData.cmd = "Fight";
        fightData.fight = fight;
        fightData.user = sharePreferenceUtil.getUserId();
        socketService.sendSocketMsg(fightData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                Type type = new TypeToken<SocketBean<FightBean>>() {
                }.getType();
                SocketBean<FightBean> socketBean = new Gson().fromJson(msg, type);
                FightBean fightBean = socketBean.data;
                analyzeFight(fightBean);
            }

            @Override
            public void sendMsgFailure(String msg) {
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                MyToast.showText(RSelectFightActivity.this, msg);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String msg) {
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                MyToast.showText(RSelectFightActivity.this, msg);
                waitDialogUtil.cancelTimer();
            }
        });
    }

    private void analyzeFight(FightBean fight) {
        // A fight with a non-empty stopTime counts as ended here, as in the adapter, and the list
        // is reloaded.
        if (!TextUtils.isEmpty(fight.stopTime)) {
            MyToast.showText(this, "对局已结束");
            refreshData();
        } else {
            // Routing by fightTypeId works as follows: 4 goes to the type-4 presenter and
            // activity. 5, 11 and 1 to 3 all go to RFightingV2Presenter and RFightingV2HActivity.
            // Any other type shows the version-too-old toast. In each routed case, initData stores
            // the fight id on the singleton presenter before the activity is started.
            if (fight.fightTypeId == 4) {
                RFightingV2Type4Presenter.getInstance(getApplicationContext()).initData(fight.fight);
                ActivityStartUtil.startActivity(this, RFightingV2Type4HActivity.class);
            } else if (fight.fightTypeId == 5) {
                RFightingV2Presenter.getInstance(getApplicationContext()).initData(fight.fight);
                ActivityStartUtil.startActivity(this, RFightingV2HActivity.class);
            } else if (fight.fightTypeId == 11) {
                RFightingV2Presenter.getInstance(getApplicationContext()).initData(fight.fight);
                ActivityStartUtil.startActivity(this, RFightingV2HActivity.class);
            } else if (fight.fightTypeId == 1 || fight.fightTypeId == 2 || fight.fightTypeId == 3) {
                RFightingV2Presenter.getInstance(getApplicationContext()).initData(fight.fight);
                ActivityStartUtil.startActivity(this, RFightingV2HActivity.class);
            } else {
                MyToast.showText(this, resource.getString(R.string.version_too_old));
            }
        }
        waitDialogUtil.cancelTimer();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the ids of the three views given this listener in initView.
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.actionbar_right:
                // The action-bar right button reloads the list.
                refreshData();
                break;
            case R.id.create_fight_btn:
                ActivityStartUtil.startActivity(this, RCreateFightActivity.class);
                break;
        }
    }

    @Override
    public void receiveMsg(String code, String msg) {

    }

    @Override
    public void connectSuccess() {
        // The list is reloaded after each connect and reconnect, so it reflects the server's state
        // once the link is back.
        refreshData();
    }

    @Override
    public void connectIng() {

    }

    @Override
    public void reConnectSuccess() {
        refreshData();
    }

    @Override
    public void reConnectFail() {

    }

    @Override
    public void disConnect() {

    }

    @Override
    public void connectFail() {

    }

    @Override
    public void exceptionCatch(Throwable throwable) {

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (adapter == fastFightAdapter) {
            // The list has a footer but no header, so the position is used directly as a dataList
            // index. A click opens the web watch page for that fight's id, not the fighting
            // screen.
            ActivityStartUtil.starWatchFightWebActivity(this, dataList.get(position).fight);
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    }

    /**
     * The class is an inner (non-static) class so that convert can read the activity's screenWidth
     * and resource.
     */
    public class FastFightAdapter extends BaseQuickAdapter<FightBean, BaseViewHolder> {

        public FastFightAdapter(List<FightBean> data) {
            super(R.layout.item_fight_fast_r, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FightBean item) {
            LinearLayout view = helper.getView(R.id.fight_item_bg);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Each item is 863/1080 of the screen width, with height at 254/863 of that width. For
            // example, a 1080 screen gives 863×254. It is recomputed on every bind.
            layoutParams.width = screenWidth * 863 / 1080;
            layoutParams.height = layoutParams.width * 254 / 863;
            view.setLayoutParams(layoutParams);

            helper.setText(R.id.fight_type, MyUtil.getFightTypeName(item.fightTypeId));
            helper.setText(R.id.create_time, item.createTime);
            helper.setText(R.id.fight_mark, item.mark);

            // The three branches cover every case, so a recycled view always gets its state text
            // reset. Both times empty means waiting (white text). A start time with no stop time
            // means in progress (colorFightText5). Any stop time means ended (white), whatever the
            // start time is.
            if (TextUtils.isEmpty(item.startTime) && TextUtils.isEmpty(item.stopTime)) {
                helper.setText(R.id.fight_state, "等待开战");
                helper.setTextColor(R.id.fight_state, resource.getColor(R.color.white));
            } else if (!TextUtils.isEmpty(item.startTime) && TextUtils.isEmpty(item.stopTime)) {
                helper.setText(R.id.fight_state, "开战中");
                helper.setTextColor(R.id.fight_state, resource.getColor(R.color.colorFightText5));
            } else if (!TextUtils.isEmpty(item.stopTime)) {
                helper.setText(R.id.fight_state, "已结束");
                helper.setTextColor(R.id.fight_state, resource.getColor(R.color.white));
            }
        }
    }
}
