/*
 * Shows a list of fights to watch, fetched over the shared socket service, and opens a watch page
 * when one is tapped. onCreate registers the activity as a socket presenter, sets the service
 * version, and starts the socket. refreshData sends a "FightArray" request for all fights with the
 * stored user id, parses the reply into FightBean items and refills dataList, which
 * FastFightAdapter draws. A refresh runs on connect, on reconnect, on resume while connected, from
 * the right action-bar button, and whenever a "Fight" command arrives. onDestroy undoes the
 * registration and stops the wait-dialog timer.
 */
package com.mirozo.qzqfightoutside.me.watchFight;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.mirozo.qzqfightoutside.fight.serviceNew.ISocketPresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.SocketService;
import com.mirozo.qzqfightoutside.fight.socketData.FightArrayAllData;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.socket.data.SocketBean;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.deciration.VerticalItemDecoration;
import com.mirozo.qzqfightoutside.widget.roundView.ShapeImageView;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener, socket presenter and item-click listener, so every callback
 * reads the same dataList and socketService fields.
 */
public class RWatchFightActivity extends BaseImmersiveActivity implements View.OnClickListener,
        ISocketPresenter, BaseQuickAdapter.OnItemClickListener {
    private LinearLayout actionbarLayout;
    private ImageView actionbarBack, actionbarRight;
    private RecyclerView recyclerView;
    private TextView historyBtn;
    private SharePreferenceUtil sharePreferenceUtil;
    /**
     * The one list the adapter, refreshData and onItemClick all share; refreshData clears and
     * refills it in place, so a clicked position indexes exactly the rows on screen.
     */
    private List<FightBean> dataList = new ArrayList<>();
    private FastFightAdapter fastFightAdapter;
    private SocketService socketService;
    private WaitDialogUtil waitDialogUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_fight);
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        initView();
        initRecyclerView();
        socketService = SocketService.getInstance(getApplicationContext());
        // Registered under the class name, the same key onDestroy passes to
        // removeISocketPresenter, so the two calls must stay paired.
        socketService.addISocketPresenter(getClass().getName(), this);
        waitDialogUtil = new WaitDialogUtil(this);
        // The version is set before initSocket runs, so the connection starts with it.
        socketService.setVersion(2);
        // The first load runs here only when initSocket returns true; otherwise it depends on
        // connectSuccess or reConnectSuccess calling refreshData.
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
        // onResume always follows onCreate, so on a connected first start the list is requested
        // twice.
        if (socketService.isSocketConnect()) {
            refreshData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        socketService.removeISocketPresenter(getClass().getName());
        // Cancelling the timer keeps the 4-second onFinish callback from forcing a socket re-init
        // after the screen is gone.
        waitDialogUtil.cancelTimer();
    }

    private void initView() {
        actionbarBack = (ImageView) findViewById(R.id.actionbar_back);
        actionbarBack.setOnClickListener(this);
        actionbarRight = (ImageView) findViewById(R.id.actionbar_right);
        actionbarRight.setOnClickListener(this);
        actionbarLayout = (LinearLayout) findViewById(R.id.actionbar_layout);
        setImmersiveBar(actionbarLayout);
        historyBtn = (TextView) findViewById(R.id.history_btn);
        historyBtn.setOnClickListener(this);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Offsets are passed with screenWidth so MyUtil can size them to the device.
        MyUtil.setMarginLayoutParamsNoSize(recyclerView, screenWidth, 20, 40, 0, 0);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        fastFightAdapter = new FastFightAdapter(dataList);
        recyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 6), resource.getColor(R.color.transparent), 0, true));
        // Lets the empty view set in refreshData show even when the adapter also has a header or
        // footer.
        fastFightAdapter.setHeaderFooterEmpty(true, true);
        recyclerView.setAdapter(fastFightAdapter);
        fastFightAdapter.setOnItemClickListener(this);
    }

    private void refreshData(){
        // Each reply path below cancels this timer; if none arrives within the time given,
        // onFinish forces the socket to re-initialise instead of leaving the dialog up.
        waitDialogUtil.showDialogWithTime("加载中...", 4, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                socketService.initSocketEnforce(true, RetrofitHttpTask.serverPort);
            }
        });

        FightArrayAllData fightArrayAllData = new FightArrayAllData();
        fightArrayAllData.cmd = "FightArray";
        fightArrayAllData.all = true;
        fightArrayAllData.user = sharePreferenceUtil.getUserId();
        socketService.sendSocketMsg(fightArrayAllData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
                // FightBean objects instead of generic maps.
                Type type = new TypeToken<SocketBean<List<FightBean>>>() {
                }.getType();
                Gson gson = new Gson();
                SocketBean<List<FightBean>> socketBean = gson.fromJson(msg, type);
                List<FightBean> list = socketBean.data;
                // Clearing rather than replacing the list keeps the adapter and onItemClick
                // pointing at the same object passed back in setNewData.
                if (dataList.size() > 0) {
                    dataList.clear();
                }
                if (list != null && list.size() > 0) {
                    dataList.addAll(list);
                }else {
                    // The empty view is attached only when the reply has no fights; with data
                    // present the adapter shows the rows instead.
                    fastFightAdapter.setEmptyView(getEmptyView());
                }
                fastFightAdapter.setNewData(dataList);
                fastFightAdapter.setEnableLoadMore(true);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String msg) {
                // Skips the toast and UI work when ActivityCollector no longer lists this screen,
                // so a late reply does not touch a closed activity.
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                MyToast.showText(RWatchFightActivity.this, msg);
                fastFightAdapter.setEnableLoadMore(true);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String msg) {
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                MyToast.showText(RWatchFightActivity.this, msg);
                fastFightAdapter.setEnableLoadMore(true);
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * Inflated with a null parent, so the layout root's XML layout params are not applied; the
     * text shows that the controller has not started a fight.
     */
    public View getEmptyView() {
        View emptyView = getLayoutInflater()
                .inflate(R.layout.view_match_empty, null);
        emptyView.setBackgroundResource(R.color.transparent);
        TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyText.setText("导调员未开战...");
        emptyText.setTextSize(20);
        emptyText.setTextColor(resource.getColor(R.color.white));
        return emptyView;
    }

    @Override
    public void onClick(View v) {
        // Right button forces a manual reload; history button opens the finished-fights list.
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.actionbar_right:
                refreshData();
                break;
            case R.id.history_btn:
                ActivityStartUtil.startActivity(this, RWatchFightHistoryActivity.class);
                break;
        }
    }


    @Override
    public void connectSuccess() {
        refreshData();
    }

    @Override
    public void connectFail() {

    }

    @Override
    public void reConnectSuccess() {
        refreshData();
    }

    @Override
    public void reConnectFail() {

    }

    @Override
    public void connectIng() {

    }

    @Override
    public void disConnect() {

    }

    @Override
    public void exceptionCatch(Throwable e) {

    }

    /**
     * Only "Fight" pushes cause a reload; all other commands are ignored here.
     */
    @Override
    public void receiveMsg(String cmd, String jsonData) {
        if (cmd.equals("Fight")) {
            refreshData();
        }

    }

    /**
     * Binds one FightBean per row; sizes are recomputed on every bind from screenWidth because
     * rows are recycled.
     */
    public class FastFightAdapter extends BaseQuickAdapter<FightBean, BaseViewHolder> {

        public FastFightAdapter(List<FightBean> data) {
            super(R.layout.item_fight_fast, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FightBean item) {
            RelativeLayout relativeLayout = helper.getView(R.id.fight_item_bg);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) relativeLayout.getLayoutParams();
            // Keeps the 1013:336 card shape at any width; e.g. screenWidth 720 gives width
            // 720*1013/1080 = 675 and height 675*336/1013 = 223 after integer division.
            layoutParams.width = screenWidth * 1013 / 1080;
            layoutParams.height = layoutParams.width * 336 / 1013;
            relativeLayout.setLayoutParams(layoutParams);

            LinearLayout layout1 = helper.getView(R.id.layout1);
            MyUtil.setMarginLayoutParamsNoSize(layout1, screenWidth, 0, 0, 80, 20);

            ShapeImageView shapeImageView = helper.getView(R.id.user_photo);
            MyUtil.setMarginLayoutParams(shapeImageView, screenWidth, 167, 167, 0, 0, 0, 0);
            // Avatar loading uses the application context rather than the activity.
            MyUtil.setAvatar(mContext.getApplicationContext(), item.userPhoto, shapeImageView);

            TextView mark = helper.getView(R.id.fight_mark);
            MyUtil.setMarginLayoutParamsNoSize(mark, screenWidth, 40, 0, 0, 80);
            mark.setText(item.mark);

            ImageView joinImg = helper.getView(R.id.join_img);
            MyUtil.setMarginLayoutParams(joinImg, screenWidth, 25, 41, 0, 0, 0, 70);
            helper.setText(R.id.fight_type, MyUtil.getFightTypeName(item.fightTypeId));
            helper.setText(R.id.user_name, item.userName);
            helper.setText(R.id.start_time, "创建时间：" + item.createTime);

            // Types 1, 2, 3 and 5 show the duration in minutes; type 4, type 11 and any other id
            // hide both duration views. Each branch sets visibility explicitly because a recycled
            // row may still show the previous item's state.
            switch (item.fightTypeId) {
                case 1:
                    helper.setVisible(R.id.fight_time, true);
                    helper.setVisible(R.id.fight_time_tag, true);
                    helper.setText(R.id.fight_time, item.duration + "分钟");
                    break;
                case 2:
                    helper.setVisible(R.id.fight_time, true);
                    helper.setVisible(R.id.fight_time_tag, true);
                    helper.setText(R.id.fight_time, item.duration + "分钟");
                    break;
                case 3:
                    helper.setVisible(R.id.fight_time, true);
                    helper.setVisible(R.id.fight_time_tag, true);
                    helper.setText(R.id.fight_time, item.duration + "分钟");
                    break;
                case 4:
                    helper.setVisible(R.id.fight_time, false);
                    helper.setVisible(R.id.fight_time_tag, false);
                    break;
                case 5:
                    helper.setVisible(R.id.fight_time, true);
                    helper.setVisible(R.id.fight_time_tag, true);
                    helper.setText(R.id.fight_time, item.duration + "分钟");
                    break;
                case 11:
                    helper.setVisible(R.id.fight_time, false);
                    helper.setVisible(R.id.fight_time_tag, false);
                    break;
                default:
                    helper.setVisible(R.id.fight_time, false);
                    helper.setVisible(R.id.fight_time_tag, false);
                    break;
            }
            // State comes from the two timestamps: neither set means waiting, start without stop
            // means in progress, and any stop time means ended whatever the start. The three
            // branches cover every combination, so the label is always overwritten on rebind.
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

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The position indexes dataList directly, and only the item's fight field is passed on to
        // the watch page.
        ActivityStartUtil.starWatchFightWebActivity(this, dataList.get(position).fight);

    }
}
