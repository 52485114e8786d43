/*
 * Lists fights fetched over a shared socket and lets the user attach a video to one of them,
 * picked from the gallery or shot with the camera, then uploads it. onCreate registers the
 * activity as a socket listener and connects. refreshData sends a "FightArray" request and refills
 * dataList in place for FastFightAdapter. Tapping a row stores its position in which and opens a
 * bottom dialog. Both the gallery callback and onActivityResult later upload the chosen file
 * against dataList.get(which).fight. Socket connect and reconnect callbacks, onResume and the
 * action bar's right button all trigger a refresh.
 */
package com.mirozo.qzqfightoutside.me.fightVideo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.mirozo.camerax_lib.ShotPresenter;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.ActivityCollector;
import com.mirozo.qzqfightoutside.base.BaseImmersiveActivity;
import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.fight.serviceNew.ISocketPresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.SocketService;
import com.mirozo.qzqfightoutside.fight.socketData.FightArrayAllData;
import com.mirozo.qzqfightoutside.http.HttpResultData.Media;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.socket.data.SocketBean;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.bottomDialog.BottomDialog;
import com.mirozo.qzqfightoutside.widget.bottomDialog.BottomDialogBean;
import com.mirozo.qzqfightoutside.widget.deciration.VerticalItemDecoration;
import com.mirozo.qzqfightoutside.widget.roundView.ShapeImageView;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;
import com.mirozo.qzqfightoutside.widget.widgetUtils.UpLoadImpl;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself serves as the action bar click handler, the row click handler and the socket
 * presenter, so socket events arrive here until onDestroy unregisters it.
 */
public class RFightVideoActivity extends BaseImmersiveActivity implements View.OnClickListener, ISocketPresenter, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {

    private LinearLayout actionbarLayout;
    private ImageView actionbarBack;
    private ImageView actionbarRight;
    private RecyclerView recyclerView;
    private RelativeLayout recyclerLayout;

    private FastFightAdapter fastFightAdapter;
    /**
     * The same list instance is handed to the adapter and read by both upload paths, so it is
     * cleared and refilled rather than replaced.
     */
    private List<FightBean> dataList = new ArrayList<>();
    private SharePreferenceUtil sharePreferenceUtil;
    private SocketService socketService;

    private WaitDialogUtil waitDialogUtil;
    private BottomDialog bottomDialog;
    /**
     * Row index from the last tap. It is read when the upload result arrives, not when the row is
     * tapped, so it names whatever fight sits at that position at that moment.
     */
    private int which;

    /**
     * Receives the gallery picker's result. Only the first picked item is converted to a Media
     * path and uploaded.
     */
    private OnResultCallbackListener<LocalMedia> pictureSelectCallBack = new OnResultCallbackListener<LocalMedia>() {
        @Override
        public void onResult(List<LocalMedia> result) {
            // An empty selection uploads nothing; cancelling is ignored as well.
            if (result.size() > 0) {
                UpLoadImpl.getInstance(RFightVideoActivity.this.getApplicationContext()).upLoad(sharePreferenceUtil.getToken(), sharePreferenceUtil.getUserId(), dataList.get(which).fight, ((Media) MyUtil.localMediaToMedia(result).get(0)).path);
            }
        }

        @Override
        public void onCancel() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fight_video);
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        initView();
        initRecyclerView();
        initBottomDialog();
        socketService = SocketService.getInstance(getApplicationContext());
        // Registered under the class name, which is the key onDestroy uses to remove it.
        socketService.addISocketPresenter(getClass().getName(), this);
        waitDialogUtil = new WaitDialogUtil(this);
        socketService.setVersion(2);
        // A refresh is sent here only when initSocket returns true. onResume, which follows
        // onCreate, also refreshes when the socket reports itself connected, and connectSuccess
        // refreshes when a connection comes up.
        if (socketService.initSocket(true, RetrofitHttpTask.serverPort)) {
            refreshData();
        }
    }

    private void initBottomDialog() {
        // Picks the action by the tapped entry's label. The labels are compared exactly, so they
        // must match the ones built in onItemClick.
        bottomDialog = new BottomDialog(this, new BottomDialog.OnBottomItemClick() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                BottomDialogBean bean = (BottomDialogBean) adapter.getData().get(position);
                if (TextUtils.equals(bean.name, "相册")) {
                    // The gallery result is delivered to pictureSelectCallBack.
                    MyUtil.getRefereeVideoConfig(RFightVideoActivity.this, 45, 1, new ArrayList<>(), pictureSelectCallBack);
                } else if (TextUtils.equals(bean.name, "拍摄")) {
                    // A captured clip comes back through onActivityResult, which uploads results
                    // for request code 3002 that carry a "video_path" extra.
                    ShotPresenter.getInstance().startShotVideoHorizontalActivity(RFightVideoActivity.this);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("reqwerqwe", "1  " + requestCode + "  " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled captures and other request codes are ignored. On RESULT_OK, data is read
        // without a null check.
        if (requestCode == 3002 && resultCode == RESULT_OK) {
            String videoPath = data.getStringExtra("video_path");
            Log.d("reqwerqwe", "2" + videoPath);
            // Uses the same upload call as the gallery path, with the file path taken from the
            // intent extra.
            UpLoadImpl.getInstance(RFightVideoActivity.this.getApplicationContext()).upLoad(sharePreferenceUtil.getToken(), sharePreferenceUtil.getUserId(), dataList.get(which).fight, videoPath);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the socket is not connected, the refresh is left to the connectSuccess and
        // reConnectSuccess callbacks.
        if (socketService.isSocketConnect()) {
            refreshData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is unregistered first so no further socket callbacks reach this finished
        // screen.
        socketService.removeISocketPresenter(getClass().getName());
        // Cancels the wait dialog timer started in refreshData, whose finish callback would
        // otherwise force a socket reinit.
        waitDialogUtil.cancelTimer();
        // Clears PictureSelector's cache directory files when the screen is destroyed.
        PictureFileUtils.deleteAllCacheDirFile(this.getApplicationContext());
    }

    private void initView() {
        actionbarLayout = findViewById(R.id.actionbar_layout);
        setImmersiveBar(actionbarLayout);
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
        MyUtil.setMarginLayoutParamsNoSize(recyclerView, screenWidth, 100, 100, 0, 0);
        // The adapter holds dataList itself, which is why refreshData mutates that list instead of
        // assigning a new one.
        fastFightAdapter = new FastFightAdapter(dataList);
        recyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 4), resource.getColor(R.color.transparent), 0, true));
        // Header and footer stay visible while the empty view is shown.
        fastFightAdapter.setHeaderFooterEmpty(true, true);
        recyclerView.setAdapter(fastFightAdapter);
        fastFightAdapter.setOnItemClickListener(this);
        fastFightAdapter.setOnItemChildClickListener(this);
    }

    private void refreshData() {
        // The dialog's timer acts as a timeout. If no response cancels it first, onFinish forces a
        // socket reinit on the same port. Every response branch below calls cancelTimer.
        waitDialogUtil.showDialogWithTime("加载中...", 4, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                socketService.initSocketEnforce(true, RetrofitHttpTask.serverPort);
            }
        });
        FightArrayAllData fightArrayAllData = new FightArrayAllData();
        fightArrayAllData.cmd = "FightArray";
        // all is set together with the user id, so the request asks for the full fight list for
        // this user.
        fightArrayAllData.all = true;
        fightArrayAllData.user = sharePreferenceUtil.getUserId();
        socketService.sendSocketMsg(fightArrayAllData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String socketBeanString) {
                // A TypeToken keeps the nested generic type, so Gson builds FightBean elements
                // instead of maps.
                Type type = new TypeToken<SocketBean<List<FightBean>>>() {
                }.getType();
                SocketBean<List<FightBean>> socketBean = new Gson().fromJson(socketBeanString, type);
                List<FightBean> list = socketBean.data;

                // Old rows are dropped before the new ones are added. When the server returns null
                // or an empty list, the screen ends up empty and shows the empty view.
                if (dataList.size() > 0) {
                    dataList.clear();
                }
                if (list != null && list.size() > 0) {
                    dataList.addAll(list);
                } else {
                    fastFightAdapter.setEmptyView(getEmptyView());
                }
                // setNewData receives the same list instance the adapter already holds, which
                // makes it redraw the refilled rows.
                fastFightAdapter.setNewData(dataList);
                fastFightAdapter.setEnableLoadMore(true);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String string) {
                // A failure can arrive after the activity is gone. In that case no toast is shown
                // and the timer is left alone.
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                MyToast.showText(RFightVideoActivity.this, string);
                fastFightAdapter.setEnableLoadMore(true);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String string) {
                if (!ActivityCollector.isActivityExist(nowClass)) {
                    return;
                }
                MyToast.showText(RFightVideoActivity.this, string);
                fastFightAdapter.setEnableLoadMore(true);
                waitDialogUtil.cancelTimer();
            }
        });
    }

    private View getEmptyView() {
        // Inflated with no parent, because the adapter attaches it as its empty view.
        View emptyView = getLayoutInflater().inflate(R.layout.view_match_empty, null);
        emptyView.setBackgroundResource(R.color.transparent);
        TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyText.setText("导调员未开战...");
        emptyText.setTextSize(20);
        emptyText.setTextColor(resource.getColor(R.color.white));
        return emptyView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.actionbar_right:
                // Lets the user retry the request by hand, for example after a failure toast.
                refreshData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        // The dialog's entries are rebuilt on every tap. Their labels are the strings the bottom
        // dialog's handler compares against.
        List<BottomDialogBean> list = new ArrayList<>();
        list.add(new BottomDialogBean("相册", "从相册选择视频上传"));
        list.add(new BottomDialogBean("拍摄", "拍摄视频上传"));
        // The position is saved before the dialog opens, so either upload path can find the fight
        // when it completes.
        which = position;
        bottomDialog.notifyData(list);
        bottomDialog.showDialog();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

    }

    /**
     * socket连接未开启
     */
    @Override
    public void connectFail() {
    }

    /**
     * socket连接中
     */
    @Override
    public void connectIng() {
    }

    /**
     * socket连接成功
     */
    @Override
    public void connectSuccess() {
        // Reloads the list once the socket is up. This covers the case where initSocket in
        // onCreate returned false.
        refreshData();
    }

    /**
     * socket重连成功
     */
    @Override
    public void reConnectSuccess() {
        // A reconnect may have missed updates, so the list is fetched again.
        refreshData();
    }

    @Override
    public void reConnectFail() {

    }

    /**
     * 连接出错
     */
    @Override
    public void exceptionCatch(Throwable error) {
    }


    /**
     * socket关闭
     */
    @Override
    public void disConnect() {
    }

    /**
     * 接收消息
     */
    @Override
    public void receiveMsg(String socketBeanString, String socketType) {

    }

    /**
     * 比赛
     */
    public class FastFightAdapter extends BaseQuickAdapter<FightBean, BaseViewHolder> {

        /**
         * Each row is inflated from item_fight_fast_all_r, with the outer list as its data.
         */
        public FastFightAdapter(List<FightBean> data) {
            super(R.layout.item_fight_fast_all_r, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FightBean item) {
            LinearLayout itemBg = helper.getView(R.id.fight_item_bg);
            RecyclerView.LayoutParams itemBgParams = (RecyclerView.LayoutParams) itemBg.getLayoutParams();
            // Sizes scale from a 1080-wide design with a 872 by 318 card, using truncating integer
            // division. On a 720-pixel-wide screen the width is 720*872/1080 = 581 and the height
            // is 581*318/872 = 211.
            itemBgParams.width = screenWidth * 872 / 1080;
            itemBgParams.height = itemBgParams.width * 318 / 872;
            itemBg.setLayoutParams(itemBgParams);

            LinearLayout layout1 = helper.getView(R.id.layout1);
            // Margins are given in design units and scaled by MyUtil against the screen width.
            MyUtil.setMarginLayoutParamsNoSize(layout1, screenWidth, 0, 0, 60, 20);

            ShapeImageView photo = helper.getView(R.id.user_photo);
            MyUtil.setMarginLayoutParams(photo, screenWidth, 151, 151, 0, 0, 0, 0);
            // The avatar is loaded with the application context, so the load is not tied to a
            // row's view context.
            MyUtil.setAvatar(mContext.getApplicationContext(), item.userPhoto, photo);

            LinearLayout layout2 = helper.getView(R.id.layout2);
            MyUtil.setMarginLayoutParamsNoSize(layout2, screenWidth, 0, 0, 0, 70);

            helper.setText(R.id.user_name, item.userName);
            helper.setText(R.id.fight_type, MyUtil.getFightTypeName(item.fightTypeId));
            helper.setText(R.id.create_time, item.createTime);
            helper.setText(R.id.fight_mark, item.mark);
            // The status label is picked from the two timestamps. With neither set it shows
            // "waiting", with only a start time it shows "in progress" in the highlight colour,
            // and any stop time shows "ended" even without a start. These branches cover every
            // combination, so each row gets exactly one label.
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
