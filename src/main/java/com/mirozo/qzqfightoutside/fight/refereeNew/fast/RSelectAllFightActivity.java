/*
 * Lists the referee's fights of every state over the socket and lets the user open a running
 * fight, create one, or end one with a long press. onCreate builds the views and the adapter,
 * registers this activity as a socket listener and loads the list once the socket is ready. Each
 * socket request shows a wait dialog with a timer, and every reply path cancels that timer. All
 * requests share dataList, which the adapter also displays. Tapping a row fetches that fight's
 * detail and routes it by fight type to a fighting screen.
 */
package com.mirozo.qzqfightoutside.fight.refereeNew.fast;

import android.app.Dialog;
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
import com.mirozo.qzqfightoutside.fight.socketData.EndFightData;
import com.mirozo.qzqfightoutside.fight.socketData.FightArrayAllData;
import com.mirozo.qzqfightoutside.fight.socketData.FightData;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.socket.data.SocketBean;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.CustomDialog.CustomDialog;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.deciration.VerticalItemDecoration;
import com.mirozo.qzqfightoutside.widget.roundView.ShapeImageView;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 导调员 选择页面 备赛/开赛/已结束/ 全部
 */
public class RSelectAllFightActivity extends BaseImmersiveActivity implements View.OnClickListener, ISocketPresenter, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemLongClickListener {
    private LinearLayout actionbarLayout;

    private ImageView actionbarBack;
    private ImageView actionbarRight;
    private ImageView createFightBtn;

    private RecyclerView recyclerView;
    private RelativeLayout recyclerLayout;

    /**
     * Application-wide socket singleton. This activity registers with it under its class name, and
     * onDestroy must remove that same key.
     */
    private SocketService socketService;

    /**
     * The same list instance is handed to the adapter and to setNewData, so it is refilled in
     * place and never replaced.
     */
    private List<FightBean> dataList = new ArrayList<>();
    private FastFightAdapter fastFightAdapter;

    /**
     * Timed wait dialog. Each request starts its timer and each reply cancels it, so onFinish runs
     * only when no reply arrives in time.
     */
    private WaitDialogUtil waitDialogUtil;
    private SharePreferenceUtil sharePreferenceUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views and the adapter are built before the socket listener is registered, because
        // socket callbacks call refreshData, which writes to the adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referee_select_all_fight);
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        initView();
        initRecyclerView();
        socketService = SocketService.getInstance(getApplicationContext());
        socketService.addISocketPresenter(getClass().getName(), this);
        waitDialogUtil = new WaitDialogUtil(this);
        // The version is set before initSocket so that the connection is opened with it.
        socketService.setVersion(2);
        // The list loads here only when initSocket reports a usable socket; otherwise loading
        // waits for connectSuccess or reConnectSuccess.
        if (socketService.initSocket(true, RetrofitHttpTask.serverPort)) {
            refreshData();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reloads when coming back, for example from a fighting or create screen, but only if the
     * socket is already connected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (socketService.isSocketConnect()) refreshData();
    }

    /**
     * Removes the listener under the same class-name key used in onCreate and stops the wait
     * timer, so a pending onFinish cannot act after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        socketService.removeISocketPresenter(getClass().getName());
        waitDialogUtil.cancelTimer();
    }

    private void initView() {
        actionbarLayout = findViewById(R.id.actionbar_layout);
        setImmersiveBar(actionbarLayout);

        createFightBtn = findViewById(R.id.create_fight_btn);
        MyUtil.setMarginLayoutParams(createFightBtn, screenWidth, 147, 189, 0, 110, 0, 0);
        createFightBtn.setOnClickListener(this);

        actionbarBack = findViewById(R.id.actionbar_back);
        actionbarRight = findViewById(R.id.actionbar_right);

        actionbarBack.setOnClickListener(this);
        actionbarRight.setOnClickListener(this);

        recyclerLayout = findViewById(R.id.recycler_layout);
        MyUtil.setMarginLayoutParamsNoSize(recyclerLayout, screenWidth, 0, 35, 15, 15);
    }


    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The RecyclerView margins are scaled against screenWidth by MyUtil rather than fixed in
        // the layout.
        MyUtil.setMarginLayoutParamsNoSize(recyclerView, screenWidth, 100, 100, 0, 0);
        fastFightAdapter = new FastFightAdapter(dataList);
        // Adds 4 dp of transparent spacing between rows, converted to pixels for this device.
        recyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 4.0F), resource.getColor(R.color.transparent), 0, true));
        // Keeps the header and footer visible while the empty view is shown, so the footer stays
        // on screen with an empty list.
        fastFightAdapter.setHeaderFooterEmpty(true, true);
        fastFightAdapter.addFooterView(this.getFooterView());
        recyclerView.setAdapter(fastFightAdapter);

        fastFightAdapter.setOnItemClickListener(this);
        fastFightAdapter.setOnItemLongClickListener(this);
        fastFightAdapter.setOnItemChildClickListener(this);
    }

    /**
     * Starts a 4-unit wait timer. If no reply cancels it first, onFinish forces the socket to
     * reconnect. The request then asks for all fights of the current user.
     */
    private void refreshData() {
        waitDialogUtil.showDialogWithTime("加载中...", 4, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                socketService.initSocketEnforce(true, RetrofitHttpTask.serverPort);
            }
        });
        FightArrayAllData data = new FightArrayAllData();
        data.cmd = "FightArray";
        data.all = true;
        data.user = sharePreferenceUtil.getUserId();
        socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String gsonStr) {
                // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
                // FightBean objects inside the list instead of maps.
                Type type = new TypeToken<SocketBean<List<FightBean>>>() {
                }.getType();
                SocketBean<List<FightBean>> bean = new Gson().fromJson(gsonStr, type);
                List<FightBean> data = bean.data;
                // Cleared in place, so the adapter, which holds this same list, never sees a
                // second instance.
                if (dataList.size() > 0) {
                    dataList.clear();
                }
                if (data != null && data.size() > 0) {
                    dataList.addAll(data);
                } else {
                    // An empty or missing data list installs the "no fight started" empty view; a
                    // non-empty reply keeps whatever empty view was set before.
                    fastFightAdapter.setEmptyView(MyUtil.getStringEmptyView(RSelectAllFightActivity.this, "导调员未开战...", 20));
                }
                fastFightAdapter.setNewData(dataList);
                fastFightAdapter.setEnableLoadMore(true);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String err) {
                // Skips the toast and UI work when this activity is no longer registered in
                // ActivityCollector, so a late reply does not touch a closed screen.
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                MyToast.showText(RSelectAllFightActivity.this, err);
                fastFightAdapter.setEnableLoadMore(true);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String err) {
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                MyToast.showText(RSelectAllFightActivity.this, err);
                fastFightAdapter.setEnableLoadMore(true);
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * Scales the footer content to 863/1080 of the screen width and keeps an 863:244 ratio. With a
     * width of 1080 it is 863 by 244; with 720 it is 575 by 162 after integer truncation.
     */
    public View getFooterView() {
        View footView = getLayoutInflater().inflate(R.layout.view_fight_fast_footer, null);
        View content = footView.findViewById(R.id.content);
        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) content.getLayoutParams();
        layoutParams1.width = screenWidth * 863 / 1080;
        layoutParams1.height = layoutParams1.width * 244 / 863;
        content.setLayoutParams(layoutParams1);
        return footView;
    }


    /**
     * Requests one fight by id. On success the reply goes to analyzeFight, which cancels the wait
     * timer, so this success path does not cancel it itself.
     */
    private void getFightDetail(int fightId) {
        FightData data = new FightData();
        data.cmd = "Fight";
        data.fight = fightId;
        data.user = sharePreferenceUtil.getUserId();
        socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String gsonStr) {
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                Type type = new TypeToken<SocketBean<FightBean>>() {
                }.getType();
                SocketBean<FightBean> bean = new Gson().fromJson(gsonStr, type);
                FightBean fightBean = bean.data;
                analyzeFight(fightBean);
            }

            @Override
            public void sendMsgFailure(String err) {
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                MyToast.showText(RSelectAllFightActivity.this, err);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String err) {
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                MyToast.showText(RSelectAllFightActivity.this, err);
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * Chooses between refreshing and opening a fight screen. The matching presenter singleton gets
     * the fight data before the activity starts, so the new screen finds it ready.
     */
    private void analyzeFight(FightBean bean) {
        // A null or empty stopTime counts as running here, as in the list rows, so an empty
        // string is shown as running and also opens the fight.
        if (!TextUtils.isEmpty(bean.stopTime)) {
            MyToast.showText(this, "对局已结束");
            // The tapped row was stale, so the list is reloaded to show the fight as ended.
            refreshData();
        } else {
            // Type 4 has its own presenter and screen. Types 1, 2, 3, 5 and 11 share
            // RFightingV2Presenter and RFightingV2HActivity, and any other type is reported as
            // needing a newer app version.
            if (bean.fightTypeId == 4) {
                RFightingV2Type4Presenter.getInstance(getApplicationContext()).initData(bean.fight);
                ActivityStartUtil.startActivity(this, RFightingV2Type4HActivity.class);
            } else if (bean.fightTypeId == 5) {
                RFightingV2Presenter.getInstance(getApplicationContext()).initData(bean.fight);
                ActivityStartUtil.startActivity(this, RFightingV2HActivity.class);
            } else if (bean.fightTypeId == 11) {
                RFightingV2Presenter.getInstance(getApplicationContext()).initData(bean.fight);
                ActivityStartUtil.startActivity(this, RFightingV2HActivity.class);
            } else if (bean.fightTypeId == 1 || bean.fightTypeId == 2 || bean.fightTypeId == 3) {
                RFightingV2Presenter.getInstance(getApplicationContext()).initData(bean.fight);
                ActivityStartUtil.startActivity(this, RFightingV2HActivity.class);
            } else {
                MyToast.showText(this, resource.getString(R.string.version_too_old));
            }
        }
        // Runs on every branch, including the ended and unsupported cases, so the dialog from
        // onItemClick always closes.
        waitDialogUtil.cancelTimer();
    }

    @Override
    public void onClick(View v) {
        // The right action-bar icon reloads the list by hand, and the create button opens the
        // fight-creation screen.
        switch (v.getId()) {
            case R.id.actionbar_back:
                this.finish();
                break;
            case R.id.actionbar_right:
                this.refreshData();
                break;
            case R.id.create_fight_btn:
                ActivityStartUtil.startActivity(this, RCreateFightActivity.class);
                break;
        }
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // position indexes dataList directly, because the adapter displays that same list and the
        // footer is not an item.
        if (adapter == fastFightAdapter) {
            // On timeout the socket is forced to reconnect and the user is asked to retry. A reply
            // that arrives later can still open the fight.
            waitDialogUtil.showDialogWithTime("进入中...", 4, new WaitDialogUtil.TimerFinishCallBack() {
                @Override
                public void onFinish() {
                    socketService.initSocketEnforce(true, RetrofitHttpTask.serverPort);
                    MyToast.showText(RSelectAllFightActivity.this, "超时，请重试");
                }
            });
            getFightDetail(dataList.get(position).fight);
        }
    }


    /**
     * Asks for confirmation, then sends a Stop command with type 3 for the pressed fight and
     * removes its row once the server replies with success.
     */
    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        final int fightId = dataList.get(position).fight;
        CustomDialog dialog = new CustomDialog(this, R.style.dialog);
        dialog.setTitle("提示").setContent("确定结束战事？").setPositiveButton("确定", new CustomDialog.OnPositiveListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                // Unlike the other requests, this timeout only shows a toast and leaves the socket
                // as it is.
                waitDialogUtil.showDialogWithTime("", 4, new WaitDialogUtil.TimerFinishCallBack() {
                    @Override
                    public void onFinish() {
                        MyToast.showText(RSelectAllFightActivity.this, "超时,请重试");
                    }
                });
                EndFightData data = new EndFightData();
                data.cmd = "Stop";
                // The fight id is captured when the long press happens. On success its row is
                // looked up by that id, so a list refreshed before the reply keeps other rows.
                data.fight = fightId;
                data.user = sharePreferenceUtil.getUserId();
                data.type = 3;
                socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
                    @Override
                    public void sendMsgSuccess(String gsonStr) {
                        // Stops at the first row whose id matches. If a refresh has already
                        // dropped the fight, nothing is removed.
                        for (int i = 0; i < dataList.size(); i++) {
                            if (dataList.get(i).fight == fightId) {
                                // adapter.remove also removes the item from dataList, because the
                                // adapter's data is that list, and it animates the row out.
                                adapter.remove(i);
                                break;
                            }
                        }
                        waitDialogUtil.cancelTimer();
                    }

                    @Override
                    public void sendMsgFailure(String err) {
                        MyToast.showText(RSelectAllFightActivity.this, err);
                        waitDialogUtil.cancelTimer();
                    }

                    @Override
                    public void sendMsgInvalid(String err) {
                        MyToast.showText(RSelectAllFightActivity.this, err);
                        waitDialogUtil.cancelTimer();
                    }
                });
                // The confirm dialog closes as soon as the request is sent; the result is reported
                // by the wait dialog and toasts.
                dialog.cancel();
            }
        }).setNegativeButton("取消", new CustomDialog.OnNegativeListener() {
            @Override
            public void onNegativeClick(Dialog dialog) {
            }
        }).show();
        // Set after show so that tapping outside the dialog dismisses it.
        dialog.setCancelOutside(true);
        // Returning true consumes the long press, so the row does not also deliver a normal
        // click on release.
        return true;
    }


    /**
     * Both a first connection and a reconnection reload the list, which covers the case where
     * initSocket in onCreate returned false.
     */
    @Override
    public void connectSuccess() {
        refreshData();
    }

    @Override
    public void reConnectSuccess() {
        refreshData();
    }

    /**
     * The remaining socket events and pushed messages are ignored, so the list changes only
     * through explicit requests and the Stop reply.
     */
    @Override
    public void connectFail() {
    }

    @Override
    public void connectIng() {
    }

    @Override
    public void reConnectFail() {
    }

    @Override
    public void disConnect() {
    }

    @Override
    public void exceptionCatch(Throwable localThrowable) {
    }

    @Override
    public void receiveMsg(String command, String msg) {
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

    }


    /**
     * A non-static inner class, so it can use the activity's screenWidth and resource when it
     * sizes and colours each row.
     */
    public class FastFightAdapter extends BaseQuickAdapter<FightBean, BaseViewHolder> {
        public FastFightAdapter(List<FightBean> data) {
            super(R.layout.item_fight_fast_all_r, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, FightBean data) {
            LinearLayout fight_item_bg = baseViewHolder.getView(R.id.fight_item_bg);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) fight_item_bg.getLayoutParams();
            // Row width is 872/1080 of the screen and height keeps an 872:318 ratio, for example
            // 872 by 318 on a 1080-wide screen.
            layoutParams.width = screenWidth * 872 / 1080;
            layoutParams.height = layoutParams.width * 318 / 872;
            fight_item_bg.setLayoutParams(layoutParams);

            LinearLayout layout1 = baseViewHolder.getView(R.id.layout1);
            MyUtil.setMarginLayoutParamsNoSize(layout1, screenWidth, 0, 0, 60, 20);

            ShapeImageView userPhoto = baseViewHolder.getView(R.id.user_photo);
            MyUtil.setMarginLayoutParams(userPhoto, screenWidth, 151, 151, 0, 0, 0, 0);
            MyUtil.setAvatar(mContext.getApplicationContext(), data.userPhoto, userPhoto);

            LinearLayout layout2 = baseViewHolder.getView(R.id.layout2);
            MyUtil.setMarginLayoutParamsNoSize(layout2, screenWidth, 0, 0, 0, 70);

            baseViewHolder.setText(R.id.user_name, data.userName);
            baseViewHolder.setText(R.id.fight_type, MyUtil.getFightTypeName(data.fightTypeId));
            baseViewHolder.setText(R.id.create_time, data.createTime);
            baseViewHolder.setText(R.id.fight_mark, data.mark);


            // A fight counts as waiting when it has no times, running when it has only a start
            // time, and ended whenever it has a stop time, whatever its start time. These three
            // cases cover every combination, so each row gets a state.
            if (TextUtils.isEmpty(data.startTime) && TextUtils.isEmpty(data.stopTime)) {
                baseViewHolder.setText(R.id.fight_state, "等待开战");
                baseViewHolder.setTextColor(R.id.fight_state, resource.getColor(R.color.white));
            } else if (!TextUtils.isEmpty(data.startTime) && TextUtils.isEmpty(data.stopTime)) {
                baseViewHolder.setText(R.id.fight_state, "开战中");
                baseViewHolder.setTextColor(R.id.fight_state, resource.getColor(R.color.colorFightText5));
            } else if (!TextUtils.isEmpty(data.stopTime)) {
                baseViewHolder.setText(R.id.fight_state, "已结束");
                baseViewHolder.setTextColor(R.id.fight_state, resource.getColor(R.color.white));
            }
        }
    }


}
