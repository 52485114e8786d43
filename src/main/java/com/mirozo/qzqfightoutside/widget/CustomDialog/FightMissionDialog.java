/*
 * Shows a fight's mission feed in a dialog, with a rule text panel beside a scrolling list of text
 * and image messages, plus a send bar that appears only when isSend is true. The five-argument
 * constructor inflates the layout, sizes the views from screenHeight and connects the adapter.
 * show(...) registers the dialog with WebSocketService, stores fight/type/team and loads the
 * newest page over HTTP. After that, pulling up prepends older pages keyed by lastMsgId, and
 * pushed mission messages are appended. dismiss() unregisters and detaches the shot presenter, so
 * each show needs a matching dismiss.
 */
package com.mirozo.qzqfightoutside.widget.CustomDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.mirozo.camerax_lib.ShotPresenter;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.MainApplication;
import com.mirozo.qzqfightoutside.fight.bean.FightMissionBean;
import com.mirozo.qzqfightoutside.fight.serviceNew.IWebSocketPresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.WebSocketService;
import com.mirozo.qzqfightoutside.fight.webSocketData.WebSocketFileAccept;
import com.mirozo.qzqfightoutside.fight.webSocketData.WebSocketTextData;
import com.mirozo.qzqfightoutside.http.HttpResultData.BaseResultBean;
import com.mirozo.qzqfightoutside.http.HttpResultData.Media;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.ImageVideoUtils;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.webSocket.data.WebMessageQueen;
import com.mirozo.qzqfightoutside.webSocket.data.WebSocketBean;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.deciration.VerticalItemDecoration;
import com.mirozo.qzqfightoutside.widget.roundView.RoundEditTextView;

import java.util.ArrayList;
import java.util.List;

public class FightMissionDialog extends AlertDialog implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.UpFetchListener, IWebSocketPresenter, ShotPresenter.OnGetResult {
    /**
     * Kept as an Activity rather than a plain Context because the picture picker, the shot screen
     * and the image detail screen are all started from it.
     */
    private Activity mContext;
    private View view;
    /**
     * Reference height that every pixel size in the layout is scaled against, as value *
     * screenHeight / 1080.
     */
    private int screenHeight;
    /**
     * When false, the send bar stays hidden and a different empty-list image is used.
     */
    private boolean isSend;
    private ScrollView ruleLayout;
    private TextView ruleText;
    private LinearLayout missionLayout;
    private LinearLayout bottomLayout;
    private ImageView closeImg;
    private ImageView shootImg;
    private ImageView getImg;
    private ImageView sureBtn;
    private RoundEditTextView missionEdit;
    private RecyclerView recyclerView;
    private MissionAdapter missionAdapter;
    private SharePreferenceUtil sharePreferenceUtil;
    private int fight;
    private int type;
    private String team;
    private WebSocketService webSocketService;
    /**
     * msgId of the oldest loaded entry, which is the first element of the most recent page.
     * onUpFetch sends it to ask for messages older than that.
     */
    private int lastMsgId;
    /**
     * The same list object is given to the adapter at construction and in setNewData, so adding to
     * it here changes what the adapter shows. A matching notify call is still needed.
     */
    private List<FightMissionBean> dataList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private ShotPresenter shotPresenter;


    public FightMissionDialog(Activity context) {
        super(context);
        mContext = context;
    }


    public FightMissionDialog(Activity context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    /**
     * Only this constructor inflates the views, reads preferences and gets webSocketService. show
     * and dismiss use those fields, so the other constructors leave a dialog they cannot run.
     */
    public FightMissionDialog(Activity context, int themeResId, int screenHeight, LayoutInflater inflater, boolean isSend) {
        super(context, themeResId);
        mContext = context;
        this.screenHeight = screenHeight;
        this.isSend = isSend;
        sharePreferenceUtil = SharePreferenceUtil.getInstance(mContext);
        view = inflater.inflate(R.layout.view_fight_mission_dialog, null);
        initView();
        initRecyclerView();
        setView(view);
        webSocketService = WebSocketService.getInstance(mContext);
    }


    protected FightMissionDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public FightMissionDialog setCancelOutside(boolean isCanceled) {
        setCanceledOnTouchOutside(isCanceled);
        return this;
    }

    public FightMissionDialog setCancel(boolean isCancel) {
        setCancelable(isCancel);
        return this;
    }


    private void initView() {
        ruleLayout = view.findViewById(R.id.rule_layout);
        MyUtil.setMarginLayoutParams(ruleLayout, screenHeight, 390, 942, 0, 0, 0, 0);
        // Integer division truncates the padding. For example, with screenHeight 720 the padding
        // is 14, 120, 30 and 66 px (22*720/1080 = 14.67 becomes 14).
        ruleLayout.setPadding(22 * screenHeight / 1080, 180 * screenHeight / 1080, 45 * screenHeight / 1080, 100 * screenHeight / 1080);
        ruleText = view.findViewById(R.id.rule_text);
        missionLayout = view.findViewById(R.id.mission_layout);
        MyUtil.setMarginLayoutParams(missionLayout, screenHeight, 1431, 942, 0, 0, 0, 0);
        closeImg = view.findViewById(R.id.close_img);
        closeImg.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(closeImg, screenHeight, 72, 72, 27, 0, 0, 56);
        bottomLayout = view.findViewById(R.id.bottom_layout);
        MyUtil.setMarginLayoutParamsNoSize(bottomLayout, screenHeight, 0,
                56, 102, 73);
        missionEdit = view.findViewById(R.id.mission_edit);
        MyUtil.setMarginLayoutParamsHeight(missionEdit, screenHeight, ViewGroup.LayoutParams.WRAP_CONTENT,
                90, 0, 0, 0, 37);
        shootImg = view.findViewById(R.id.shoot_img);
        shootImg.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(shootImg, screenHeight, 80, 60, 0, 0, 0, 37);
        getImg = view.findViewById(R.id.get_img);
        getImg.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(getImg, screenHeight, 80, 60, 0, 0, 0, 37);
        sureBtn = view.findViewById(R.id.sure_btn);
        sureBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(sureBtn, screenHeight, 174, 72, 0, 0, 0, 0);
        // The bar is only hidden, not removed, so its click listeners are still attached but
        // cannot be reached.
        if (!isSend) {
            bottomLayout.setVisibility(View.GONE);
        }

    }

    private void initRecyclerView() {
        recyclerView = view.findViewById(R.id.recyclerView);
        MyUtil.setMarginLayoutParamsNoSize(recyclerView, screenHeight, 46,
                46, 102, 73);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(manager);
        // The spacing between items is scaled the same way, so 33 becomes 22 px when screenHeight
        // is 720.
        recyclerView.addItemDecoration(new VerticalItemDecoration(33 * screenHeight / 1080, mContext.getResources().getColor(R.color.transparent), 0, false));
        missionAdapter = new MissionAdapter(dataList);
        missionAdapter.setOnItemClickListener(this);
        missionAdapter.setOnItemChildClickListener(this);
        // Up-fetch makes the adapter call onUpFetch when the user scrolls to the top, which is how
        // older history gets loaded.
        missionAdapter.setUpFetchEnable(true);
        missionAdapter.setUpFetchListener(this);
        recyclerView.setAdapter(missionAdapter);
    }

    /**
     * Shows the dialog first and then registers for socket pushes under the class name. Incoming
     * messages can therefore arrive while the first HTTP page is still loading.
     */
    public void show(int fight, String ruleContent, int type, String team) {
        super.show();
        webSocketService.addIWebSocketPresenter(getClass().getName(), this);
        ruleText.setText(ruleContent);
        this.fight = fight;
        this.type = type;
        this.team = team;
        // Passing 0 as the last-message argument requests the newest page, the same call onUpFetch
        // later repeats with lastMsgId.
        RetrofitHttpTask.getFightMission(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), fight, type, team, 0, new RetrofitHttpTask.OnResponseListener<List<FightMissionBean>>() {
            @Override
            public void onSuccess(List<FightMissionBean> beans) {
                // show may be called again on the same dialog, so old entries are cleared before
                // the new page is added.
                if (dataList.size() > 0) {
                    dataList.clear();
                }
                if (beans != null && beans.size() > 0) {
                    dataList.addAll(beans);
                    // Sets the anchor for the next up-fetch. When the page is empty the anchor is
                    // left unchanged, and onMessage fills it when the first pushed message
                    // arrives.
                    lastMsgId = beans.get(0).msgId;
                } else {
                    if (isSend) {
                        missionAdapter.setEmptyView(MyUtil.getEmptyView(mContext, "", R.mipmap.horizontal_fight_mission_empty_r, R.color.transparent));
                    } else {
                        missionAdapter.setEmptyView(MyUtil.getEmptyView(mContext, "", R.mipmap.horizontal_fight_mission_empty, R.color.transparent));
                    }
                }
                // Rebinds the adapter to the same shared list so its contents match the page that
                // was just loaded.
                missionAdapter.setNewData(dataList);
                // Jumps to the last entry so the newest message is in view.
                recyclerView.scrollToPosition(dataList.size() - 1);
            }

            @Override
            public void onError(Throwable e, String errorString) {
                MyToast.showText(mContext, errorString);
            }

            @Override
            public void onFailure(int code, String errorString) {
                MyToast.showText(mContext, errorString);
            }
        });

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Resets a global unread count for missions because the user has now seen the feed. The
        // null check covers the case where that global presenter was never set.
        if (MainApplication.userFightPresenter != null) {
            MainApplication.userFightPresenter.setMissionMsgCount(0);
        }
        // Uses the same key as addIWebSocketPresenter in show, so this removes the registration
        // for this class.
        webSocketService.removeIWebSocketPresenter(getClass().getName());
        if (shotPresenter != null) {
            // Clears the callback so a shot that finishes after the dialog closes does not reach
            // onGetImage.
            shotPresenter.setOnGetResult(null);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_img:
                dismiss();
                break;
            case R.id.get_img:
                // The numeric arguments configure the picker and are passed on to MyUtil
                // unchanged.
                MyUtil.getFightMissionPictureConfig(mContext, 1, 9, 1, true, new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // Only the first picked item is sent, so if several are chosen the rest
                        // are dropped. The path from the picker goes directly into the HTTP send.
                        RetrofitHttpTask.sendFightMission(mContext, sharePreferenceUtil.getToken(), fight, sharePreferenceUtil.getUserId(), 2, "", "",
                                ((Media) MyUtil.localMediaToMedia(result).get(0)).path, new RetrofitHttpTask.OnResponseListener<BaseResultBean>() {
                                    @Override
                                    public void onSuccess(BaseResultBean beans) {
                                        MyToast.showText(mContext, "发送成功");
                                    }

                                    @Override
                                    public void onError(Throwable e, String errorString) {
                                        MyToast.showText(mContext, errorString);
                                    }

                                    @Override
                                    public void onFailure(int code, String errorString) {
                                        MyToast.showText(mContext, errorString);
                                    }
                                });
                    }

                    // Cancelling the picker does nothing, and no message is sent.
                    @Override
                    public void onCancel() {

                    }
                });

                break;
            case R.id.shoot_img:
                startShoot();
                break;
            case R.id.sure_btn:
                // Text is sent over the WebSocket, while images go through HTTP. An empty field
                // shows a toast and sends nothing.
                if (!TextUtils.isEmpty(missionEdit.getText().toString())) {
                    WebSocketTextData webSocketTextData = new WebSocketTextData();
                    // The same millisecond value is sent as timeStamp and used to compute the
                    // signature, so the two stay consistent.
                    long timeStamp = System.currentTimeMillis();
                    webSocketTextData.fight = fight;
                    webSocketTextData.user = sharePreferenceUtil.getUserId();
                    webSocketTextData.timeStamp = timeStamp + "";
                    webSocketTextData.signature = RetrofitHttpTask.getSignature(sharePreferenceUtil.getUserId(), timeStamp, sharePreferenceUtil.getToken());
                    webSocketTextData.type = 2;
                    webSocketTextData.text = missionEdit.getText().toString();
                    webSocketService.sendWebSocketMsg(webSocketTextData, new WebMessageQueen.OnSendWebMsgCallback() {
                        @Override
                        public void sendMsgSuccess(String msg) {
                            // The input is cleared only on success, so if sending fails the typed
                            // text stays and can be sent again.
                            missionEdit.setText("");
                            MyToast.showText(mContext, "发送成功");
                        }

                        @Override
                        public void sendMsgFailure(String errorMessage) {
                            MyToast.showText(mContext, errorMessage);
                        }
                    });
                } else {
                    MyToast.showText(mContext, "文字不能为空");
                }
                break;
        }
    }

    private void startShoot() {
        // The presenter is fetched lazily, but the callback is set again on every shot because
        // dismiss sets it to null.
        if (shotPresenter == null) {
            shotPresenter = ShotPresenter.getInstance();
        }
        shotPresenter.setOnGetResult(this);
        // The flag value is passed to ShotPresenter unchanged, and the result comes back through
        // onGetImage or onGetVideo.
        shotPresenter.startShotActivity(mContext, 1 | 1 << 8);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }

    /**
     * Only taps on an image are handled. They come here because convert registers mission_img as a
     * child click target.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.mission_img:
                List<String> images = new ArrayList<>();
                // Builds a one-item list from the tapped entry's url, and the detail screen opens
                // at index 0 of that list.
                images.add(ImageVideoUtils.getFightMissionMediaPath(dataList.get(position).url));
                ActivityStartUtil.startImageDetailHActivity(mContext, 0, images, false);
                break;

        }
    }

    @Override
    public void onUpFetch() {
        // Marks an up-fetch as in progress so the adapter does not start another one while this
        // request is pending.
        missionAdapter.setUpFetching(true);
        // The request starts after a 300 ms delay on the RecyclerView's handler, not right away.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                RetrofitHttpTask.getFightMission(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), fight, type, team, lastMsgId, new RetrofitHttpTask.OnResponseListener<List<FightMissionBean>>() {
                    @Override
                    public void onSuccess(List<FightMissionBean> beans) {
                        if (beans != null && beans.size() > 0) {
                            // Older messages are inserted at index 0, and the anchor moves to the
                            // first of them so the next pull goes further back.
                            missionAdapter.addData(0, beans);
                            lastMsgId = beans.get(0).msgId;
                        }
                        // Every callback resets the fetching flag, so an error or failure does not
                        // leave up-fetch blocked for good.
                        missionAdapter.setUpFetching(false);
                    }

                    @Override
                    public void onError(Throwable e, String errorString) {
                        missionAdapter.setUpFetching(false);
                    }

                    @Override
                    public void onFailure(int code, String errorString) {
                        missionAdapter.setUpFetching(false);
                    }
                });
            }
        }, 300);
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onMessage(String message, WebSocketBean webSocketBean) {
        // Only messages of the mission file type are used. Other types are ignored, and JSON that
        // cannot be parsed is silently dropped.
        try {
            Gson gson = new Gson();
            WebSocketFileAccept webSocketFileAccept = gson.fromJson(message, WebSocketFileAccept.class);
            if (webSocketFileAccept.type == WebSocketFileAccept.FILE_TYPE_MISSION) {
                // Copies the pushed fields into the same bean type the HTTP pages use, so the
                // adapter binds both sources the same way.
                FightMissionBean fightMissionBean = new FightMissionBean();
                fightMissionBean.msgId = webSocketFileAccept.msgId;
                fightMissionBean.fight = webSocketFileAccept.fight;
                fightMissionBean.userId = webSocketFileAccept.user;
                fightMissionBean.type = webSocketFileAccept.type;
                fightMissionBean.text = webSocketFileAccept.text;
                fightMissionBean.mime = webSocketFileAccept.mime;
                fightMissionBean.url = webSocketFileAccept.url;
                fightMissionBean.createTime = webSocketFileAccept.createTime;
                dataList.add(fightMissionBean);
                // With more than one entry, only the new last row is announced. When this is the
                // first entry, it becomes the up-fetch anchor and the whole list is refreshed
                // because it was empty before.
                if (dataList.size() > 1) {
                    missionAdapter.notifyItemInserted(dataList.size() - 1);
                } else {
                    lastMsgId = webSocketFileAccept.msgId;
                    missionAdapter.notifyDataSetChanged();
                }
                recyclerView.scrollToPosition(dataList.size() - 1);
            }
        } catch (JsonSyntaxException e) {

        }
    }

    @Override
    public void onConnectFailed(String message) {

    }

    /**
     * A finished shot arrives here already uploaded, and its url is sent as a mission message with
     * the same arguments as a picked picture.
     */
    @Override
    public void onGetImage(String path, String url) {
        RetrofitHttpTask.sendFightMission(mContext, sharePreferenceUtil.getToken(), fight, sharePreferenceUtil.getUserId(), 2, "", "",
                url, new RetrofitHttpTask.OnResponseListener<BaseResultBean>() {
                    @Override
                    public void onSuccess(BaseResultBean beans) {
                        MyToast.showText(mContext, "发送成功");
                    }

                    @Override
                    public void onError(Throwable e, String errorString) {
                        MyToast.showText(mContext, errorString);
                    }

                    @Override
                    public void onFailure(int code, String errorString) {
                        MyToast.showText(mContext, errorString);
                    }
                });
    }

    /**
     * Videos from the shot screen are not sent.
     */
    @Override
    public void onGetVideo(String path, String url, long duration) {

    }


    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    /**
     * Binds each entry either as text or as an image, depending on whether it has a url.
     */
    private class MissionAdapter extends BaseQuickAdapter<FightMissionBean, BaseViewHolder> {

        public MissionAdapter(@Nullable List<FightMissionBean> data) {
            super(R.layout.item_fight_mission, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FightMissionBean item) {
            helper.setText(R.id.time, item.msgId + "");
            ImageView imageView = helper.getView(R.id.mission_img);
            // An entry without a url is shown as text only, with the image view hidden. An entry
            // with a url shows only the image.
            if (TextUtils.isEmpty(item.url)) {
                helper.setText(R.id.mission_text, item.text);
                helper.setGone(R.id.mission_text, true);
                imageView.setVisibility(View.GONE);
            } else {
                helper.setGone(R.id.mission_text, false);
                imageView.setVisibility(View.VISIBLE);
                Log.d("hngffg", item.url);
                MyUtil.setImageSquare(mContext, item.url, imageView);
            }
            helper.addOnClickListener(R.id.mission_img);
            // The time view ends up showing createTime formatted as hours, minutes and seconds.
            // This replaces the msgId text set at the start of convert.
            helper.setText(R.id.time, MyUtil.changeDateFormat(item.createTime, "HH:mm:ss"));
        }
    }
}
