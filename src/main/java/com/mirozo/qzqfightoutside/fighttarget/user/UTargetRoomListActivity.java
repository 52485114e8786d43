/*
 * Shows the list of target-range groups and lets the user enter one, driving everything through
 * socket requests sent by a presenter obtained with getInstance on the application context.
 * onCreate registers this activity as the presenter's callback target and turns the heartbeat on,
 * and onDestroy undoes both. When the socket is ready, one pass checks whether the user already
 * holds an unfinished group and fetches the group list into dataList, the list the adapter
 * renders. Tapping a row asks for that group's current state, then either binds to it, enters it,
 * or reports it occupied. setGroupId on the presenter is called before a detail screen is started.
 * Connection callbacks from the presenter re-run the queries and update the status text.
 */
package com.mirozo.qzqfightoutside.fighttarget.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.BaseImmersiveActivity;
import com.mirozo.qzqfightoutside.fighttarget.bean.UGroupItemBean;
import com.mirozo.qzqfightoutside.fighttarget.socketData.BindData;
import com.mirozo.qzqfightoutside.fighttarget.socketData.GetGroupData;
import com.mirozo.qzqfightoutside.fighttarget.socketData.GetGroupListData;
import com.mirozo.qzqfightoutside.fighttarget.socketData.GetShotData;
import com.mirozo.qzqfightoutside.fighttarget.socketData.UserData;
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
import java.util.Iterator;
import java.util.List;

public class UTargetRoomListActivity extends BaseImmersiveActivity implements IUTargetRoomListActivity, View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    private LinearLayout actionbarLayout;
    private ImageView actionbarBack;
    private TextView actionbarTitle;
    private ImageView actionbarRight;
    private RecyclerView recyclerView;
    private FloatingActionButton createGroupBtn;
    /**
     * Same instance handed to the adapter: refreshData clears and refills it and checkGroup
     * replaces entries in place, so adapter positions index straight into it.
     */
    private List<UGroupItemBean> dataList = new ArrayList<>();
    private RecyclerAdapter recyclerAdapter;
    private SharePreferenceUtil sharePreferenceUtil;
    private WaitDialogUtil waitDialogUtil;
    /**
     * Status line whose text is set only by the presenter's connection callbacks at the end of
     * this class.
     */
    private TextView socketTip;

    private UFightTargetPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_r_target_room_list);
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        waitDialogUtil = new WaitDialogUtil(this);
        presenter = UFightTargetPresenter.getInstance(getApplicationContext());
        // Registration is undone in onDestroy by passing null, so the presenter stops calling back
        // into a destroyed screen.
        presenter.setIUTargetRoomListActivity(this);
        presenter.setSendHeart(true);
        initView();
        initRecyclerView();
        initSocket();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.setSendHeart(false);
        presenter.setIUTargetRoomListActivity(null);
        // Stops the pending wait-dialog countdown started by initSocket, the refresh button or an
        // item tap.
        waitDialogUtil.cancelTimer();
    }

    private void initSocket() {
        // Requests go out only when initSocket(true) returns true; otherwise nothing is sent here,
        // and connectSuccess issues the same checkInGroup and refreshData pair.
        if (presenter.initSocket(true)) {
            // The 5-second countdown is cancelled by refreshData's callbacks; if none arrives in
            // time, onFinish forces a fresh socket init instead of leaving the dialog up.
            waitDialogUtil.showDialogWithTime("刷新中...", 5, new WaitDialogUtil.TimerFinishCallBack() {
                @Override
                public void onFinish() {
                    presenter.initSocketEnforce(true);
                }
            });
            presenter.sendHeart();
            checkInGroup();
            refreshData();
        }
    }

    private void initView() {
        actionbarLayout = (LinearLayout) findViewById(R.id.actionbar_layout);
        setImmersiveBar(actionbarLayout);
        actionbarBack = (ImageView) findViewById(R.id.actionbar_back);
        actionbarTitle = (TextView) findViewById(R.id.actionbar_title);
        actionbarRight = (ImageView) findViewById(R.id.actionbar_right);
        socketTip = (TextView) findViewById(R.id.socket_tip);
        createGroupBtn = (FloatingActionButton) findViewById(R.id.create_group_btn);
        // The create-group button is hidden on this screen and gets no click listener.
        createGroupBtn.setVisibility(View.GONE);

        actionbarBack.setOnClickListener(this);
        actionbarRight.setOnClickListener(this);

        // 点击标题发送固定参数的 GetShot 请求
        actionbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request fields are fixed values rather than taken from the current user or list,
                // and all three callbacks are empty, so the reply and any failure are discarded.
                GetShotData getShotData = new GetShotData();
                getShotData.cmd = "GetShot";
                getShotData.group = 377;
                getShotData.user = 367;
                getShotData.from = 8492;
                getShotData.sort = "asc";
                presenter.sendSocketMsg(getShotData, new MessageQueen.OnSendMsgCallback() {
                    @Override
                    public void sendMsgSuccess(String msg) {

                    }

                    @Override
                    public void sendMsgFailure(String msg) {

                    }

                    @Override
                    public void sendMsgInvalid(String error) {

                    }
                });
            }
        });
    }

    public void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(UTargetRoomListActivity.this));
        // Gives each row 10dp of transparent spacing, converted to pixels for the device density.
        recyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 10), resource.getColor(R.color.transparent), 0, true));
        recyclerAdapter = new RecyclerAdapter(dataList);
        recyclerAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(recyclerAdapter);
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        GetGroupListData getGroupListData = new GetGroupListData();
        getGroupListData.cmd = "GetGroup";
        getGroupListData.user = presenter.getUserId();
        presenter.sendSocketMsg(getGroupListData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                // Cancelled first so the wait dialog closes on any reply, including an empty list.
                waitDialogUtil.cancelTimer();
                Type typeOfT = new TypeToken<SocketBean<List<UGroupItemBean>>>() {
                }.getType();
                SocketBean<List<UGroupItemBean>> socketBean = new Gson().fromJson(msg, typeOfT);
                if (socketBean.data != null) {
                    Iterator<UGroupItemBean> iterator = socketBean.data.iterator();
                    while (iterator.hasNext()) {
                        UGroupItemBean next = iterator.next();
                        // Groups with type 6, 7 or 8 are removed before display; for a reply with
                        // types 0, 6 and 4, only the two groups of type 0 and 4 reach dataList.
                        if (next.groupTypeId == 6 || next.groupTypeId == 7 || next.groupTypeId == 8) {
                            iterator.remove();
                        }
                    }
                }
                dataList.clear();
                if (socketBean.data != null && socketBean.data.size() > 0) {
                    dataList.addAll(socketBean.data);
                } else {
                    // Reached when the reply has no data or every group was filtered out; the
                    // empty view is set only here and stays on the adapter afterwards.
                    recyclerAdapter.setEmptyView(MyUtil.getStringEmptyView(UTargetRoomListActivity.this, "导调员未创建靶场...", 20));
                }
                // Passes the same dataList instance back, so the adapter keeps sharing it with
                // checkGroup and onItemClick.
                recyclerAdapter.setNewData(dataList);
            }

            @Override
            public void sendMsgFailure(String msg) {
                MyToast.showText(UTargetRoomListActivity.this, msg);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String error) {
                MyToast.showText(UTargetRoomListActivity.this, error);
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * 查询是否拥有未结束的靶场
     */
    private void checkInGroup() {
        UserData userData = new UserData();
        userData.cmd = "GetGroup";
        // Both user and targetUser are the stored user id, here read from SharePreferenceUtil
        // rather than from the presenter as the other requests do.
        userData.user = sharePreferenceUtil.getUserId();
        userData.targetUser = sharePreferenceUtil.getUserId();
        presenter.sendSocketMsg(userData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                Type typeOfT = new TypeToken<SocketBean<UGroupItemBean>>() {
                }.getType();
                SocketBean<UGroupItemBean> socketBean = new Gson().fromJson(msg, typeOfT);
                // Any successful reply opens the re-entry dialog with its data; failure or an
                // invalid send clears the presenter's group id to 0.
                UGroupItemBean bean = socketBean.data;
                showInTargetDialog(bean);
            }

            @Override
            public void sendMsgFailure(String msg) {
                presenter.setGroupId(0);
            }

            @Override
            public void sendMsgInvalid(String error) {
                presenter.setGroupId(0);
            }
        });
    }

    /**
     * 访问到正在靶场中的对话框
     */
    private void showInTargetDialog(final UGroupItemBean bean) {
        AlertDialog.Builder builder = new AlertDialog.Builder(UTargetRoomListActivity.this);
        builder.setMessage("你还有一场打靶正在进行中，是否进入？");
        builder.setTitle("提示");
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Search is swallowed; Back finishes the whole activity, and returning false still
                // lets the dialog handle the key.
                if (keyCode == android.view.KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return false;
            }
        });
        // Not cancelable, so the user must pick a button or press Back, and both of those leave or
        // close this screen unless entry is chosen.
        builder.setCancelable(false);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The group id is stored before the type check, so it stays set even when
                        // the type falls through to the too-old-version toast.
                        presenter.setGroupId(bean.groupId);
                        if (bean.groupTypeId == 0) {
                            ActivityStartUtil.startActivity(UTargetRoomListActivity.this, UTargetRoomDetailActivity.class);
                        } else if (bean.groupTypeId == 4 || bean.groupTypeId == 5) {
                            ActivityStartUtil.startActivity(UTargetRoomListActivity.this, UTargetRoomDetailType2Activity.class);
                        } else {
                            MyToast.showText(UTargetRoomListActivity.this, resource.getString(R.string.version_too_old));
                        }
                        dialog.cancel();
                    }
                })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // Declining re-entry closes the list screen instead of just
                                // dismissing the dialog.
                                finish();
                            }
                        })
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.actionbar_right:
                // Same refresh as initSocket, but without the readiness check or the heartbeat
                // send.
                waitDialogUtil.showDialogWithTime("刷新中...", 5, new WaitDialogUtil.TimerFinishCallBack() {
                    @Override
                    public void onFinish() {
                        presenter.initSocketEnforce(true);
                    }
                });
                checkInGroup();
                refreshData();
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Timeout here only shows a toast; unlike the refresh path it does not force a socket
        // re-init.
        waitDialogUtil.showDialogWithTime("", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UTargetRoomListActivity.this, "超时");
            }
        });
        // position comes from the adapter backed by dataList, so the tapped bean is the one
        // currently shown in that row.
        checkGroup(dataList.get(position));
    }

    /**
     * 查询靶场状态，进入房间或提示占用
     */
    private void checkGroup(final UGroupItemBean uGroupItemBean) {
        GetGroupData getGroupData = new GetGroupData();
        getGroupData.cmd = "GetGroup";
        getGroupData.group = uGroupItemBean.groupId;
        getGroupData.user = presenter.getUserId();
        presenter.sendSocketMsg(getGroupData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                Type typeOfT = new TypeToken<SocketBean<UGroupItemBean>>() {
                }.getType();
                SocketBean<UGroupItemBean> socketBean = new Gson().fromJson(msg, typeOfT);
                UGroupItemBean bean = socketBean.data;
                // Every row whose groupId matches is replaced with the fresh state and redrawn, so
                // the list reflects occupancy even when entry is refused.
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).groupId == bean.groupId) {
                        dataList.set(i, bean);
                        recyclerAdapter.notifyItemChanged(i);
                    }
                }

                // userId 0 marks a free group: types 0, 4 and 5 go on to Bind, any other type gets
                // the too-old-version toast. A group held by this user is entered directly, and
                // any other holder gets the occupied toast.
                if (bean.userId == 0) {
                    if (bean.groupTypeId == 0 || bean.groupTypeId == 4 || bean.groupTypeId == 5) {
                        joinTarget(bean);
                    } else {
                        waitDialogUtil.cancelTimer();
                        MyToast.showText(UTargetRoomListActivity.this, resource.getString(R.string.version_too_old));
                    }
                } else if (bean.userId == sharePreferenceUtil.getUserId()) {
                    waitDialogUtil.cancelTimer();
                    // Set before starting the detail screen, matching the order used in the
                    // re-entry dialog and after Bind.
                    presenter.setGroupId(bean.groupId);
                    if (bean.groupTypeId == 0) {
                        ActivityStartUtil.startActivity(UTargetRoomListActivity.this, UTargetRoomDetailActivity.class);
                    } else if (bean.groupTypeId == 4 || bean.groupTypeId == 5) {
                        ActivityStartUtil.startActivity(UTargetRoomListActivity.this, UTargetRoomDetailType2Activity.class);
                    } else {
                        waitDialogUtil.cancelTimer();
                        MyToast.showText(UTargetRoomListActivity.this, resource.getString(R.string.version_too_old));
                    }
                } else {
                    waitDialogUtil.cancelTimer();
                    MyToast.showText(UTargetRoomListActivity.this, "房间已被占用");
                }
            }

            @Override
            public void sendMsgFailure(String msg) {
                MyToast.showText(UTargetRoomListActivity.this, msg);
                waitDialogUtil.cancelTimer();
                // A failed query reloads the whole list; an invalid send only toasts and closes
                // the dialog.
                refreshData();
            }

            @Override
            public void sendMsgInvalid(String error) {
                MyToast.showText(UTargetRoomListActivity.this, error);
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * 进入靶场
     */
    private void joinTarget(final UGroupItemBean uGroupItemBean) {
        BindData bindData = new BindData();
        bindData.cmd = "Bind";
        bindData.user = presenter.getUserId();
        bindData.group = uGroupItemBean.groupId;
        presenter.sendSocketMsg(bindData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                // Timer is cancelled only on success here; the failure branches cancel it too, so
                // the dialog never waits for the timeout after a reply.
                waitDialogUtil.cancelTimer();
                presenter.setGroupId(uGroupItemBean.groupId);
                // Reloads the list so the newly bound row shows as taken when the user returns.
                refreshData();
                // Screen choice mirrors checkGroup: type 0 opens the standard detail screen, 4 or
                // 5 the Type2 screen.
                if (uGroupItemBean.groupTypeId == 0) {
                    ActivityStartUtil.startActivity(UTargetRoomListActivity.this, UTargetRoomDetailActivity.class);
                } else if (uGroupItemBean.groupTypeId == 4 || uGroupItemBean.groupTypeId == 5) {
                    ActivityStartUtil.startActivity(UTargetRoomListActivity.this, UTargetRoomDetailType2Activity.class);
                } else {
                    MyToast.showText(UTargetRoomListActivity.this, resource.getString(R.string.version_too_old));
                }
            }

            @Override
            public void sendMsgFailure(String msg) {
                MyToast.showText(UTargetRoomListActivity.this, msg);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String error) {
                MyToast.showText(UTargetRoomListActivity.this, error);
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * Row adapter bound to dataList through the constructor; convert fills one row per
     * UGroupItemBean.
     */
    private class RecyclerAdapter extends BaseQuickAdapter<UGroupItemBean, BaseViewHolder> {

        public RecyclerAdapter(List<UGroupItemBean> data) {
            super(R.layout.item_u_target_room, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, UGroupItemBean item) {
            helper.setText(R.id.group_num, "房间号:" + item.groupName);
            helper.setText(R.id.group_type, "模式:" + item.groupType);
            StringBuilder stringBuilder = new StringBuilder();
            // Joins target names with "、" and no trailing separator, so [A, B, C] becomes "A、B、C";
            // null targets leave the text empty.
            if (item.targets != null) {
                for (int i = 0; i < item.targets.size(); i++) {
                    if (i == item.targets.size() - 1) {
                        stringBuilder.append(item.targets.get(i));
                    } else {
                        stringBuilder.append(item.targets.get(i) + "、");
                    }
                }
            }
            helper.setText(R.id.target_name, stringBuilder);
            // The free-user icon is passed as the placeholder for the circular photo.
            MyUtil.setImageCircle(mContext, item.userPhoto, (ImageView) helper.getView(R.id.user_img), R.mipmap.target_user_free);
            // userId 0 shows the free-state icon and "空闲" in place of a user name; any other id
            // shows the holder's name.
            if (item.userId == 0) {
                helper.setImageResource(R.id.group_state, R.mipmap.target_group_state_u);
                helper.setText(R.id.user_name, "空闲");
            } else {
                helper.setText(R.id.user_name, item.userName);
                helper.setImageResource(R.id.group_state, R.mipmap.target_group_state_d);
            }
        }
    }

    @Override
    public void connectSuccess() {
        // A new connection repeats both startup queries, including the unfinished-group check and
        // its dialog.
        checkInGroup();
        refreshData();
        socketTip.setText("战网重连成功");
    }

    @Override
    public void connectFailure() {
        socketTip.setText("正在重连战网...");
    }

    @Override
    public void socketDisconnect() {
        socketTip.setText("正在重连战网...");
    }

    @Override
    public void reConnectSuccess() {
        // Unlike connectSuccess, a reconnect only reloads the list and skips the unfinished-group
        // check.
        refreshData();
        socketTip.setText("战网重连成功");
    }

    @Override
    public void reConnectFail() {
        socketTip.setText("正在重连战网...");
    }

    @Override
    public void refreshList() {
        // Lets the presenter trigger the same list reload used by the refresh button.
        refreshData();
    }
}
