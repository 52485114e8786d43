/*
 * Shows the list of rooms (groups) for the current user and lets them refresh it, open room
 * creation, kick a room's bound user, delete a room, or switch a room's type between 4 and 5.
 * Every request goes over a socket through the shared RFightTargetPresenter. Each reply callback
 * updates dataList, which is the same list the adapter displays. The activity registers itself
 * with the presenter for connection events in onCreate and unregisters in onDestroy. Most requests
 * open a five-second wait dialog whose timer the reply callbacks cancel. Replies find their row
 * again by groupId through indexOfGroup rather than trusting the tapped position.
 */
package com.mirozo.qzqfightoutside.fighttarget.referee;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.mirozo.qzqfightoutside.fighttarget.referee.createRoom.SelectCreateTargetActivity;
import com.mirozo.qzqfightoutside.fighttarget.socketData.ChangeGroupData;
import com.mirozo.qzqfightoutside.fighttarget.socketData.GetGroupListData;
import com.mirozo.qzqfightoutside.fighttarget.socketData.RemoveGroupData;
import com.mirozo.qzqfightoutside.fighttarget.socketData.UnBindData;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.socket.data.SocketBean;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.CustomDialog.CustomDialog;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.deciration.VerticalItemDecoration;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives socket connection events through IRTargetRoomListActivity, toolbar and button clicks
 * through View.OnClickListener, and row and row-button clicks through the two BaseQuickAdapter
 * listeners.
 */
public class RTargetRoomListActivity extends BaseImmersiveActivity implements IRTargetRoomListActivity, View.OnClickListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {

    private LinearLayout actionbarLayout;
    private ImageView actionbarBack;
    private TextView actionbarTitle;
    private ImageView actionbarRight;
    /**
     * Built on dataList and later handed the same list again in setNewData, so adapter edits such
     * as remove(index) change dataList as well.
     */
    private RTargetRoomListActivity.RecyclerAdapter recyclerAdapter;
    private RFightTargetPresenter presenter;
    private FloatingActionButton createGroupBtn;
    /**
     * Holds the rows shown on screen. refreshData replaces its contents, the Unbind and
     * ChangeGroup replies update single entries, and the RemoveGroup reply removes entries through
     * the adapter.
     */
    private List<UGroupItemBean> dataList;
    /**
     * Shared by every request on this screen. A new showDialogWithTime call and each reply's
     * cancelTimer act on this one instance.
     */
    private WaitDialogUtil waitDialogUtil;
    /**
     * Shows the socket connection status text, which the connect and reconnect callbacks
     * overwrite.
     */
    private TextView socketTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_r_target_room_list);
        // Must be created before initRecyclerView, because the adapter is constructed with this
        // list.
        dataList = new ArrayList<>();
        waitDialogUtil = new WaitDialogUtil(this);
        // Uses the application context, so the singleton presenter does not hold a reference to
        // this activity's context.
        presenter = RFightTargetPresenter.getInstance(getApplicationContext());
        presenter.setSendHeart(true);
        initView();
        initRecyclerView();
        // Registered only after initView has assigned socketTip, because the connection callbacks
        // write to it.
        presenter.setIRTargetRoomListActivity(this);
        initSocket();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering the activity stops the presenter from calling back into a destroyed
        // screen. Cancelling the timer keeps a pending timeout action from running after the
        // activity is gone.
        presenter.setSendHeart(false);
        presenter.setIRTargetRoomListActivity(null);
        waitDialogUtil.cancelTimer();
    }

    private void initSocket() {
        // The dialog, heartbeat and list request run only when initSocket returns true. Otherwise
        // nothing is requested here, and the refresh comes from connectSuccess or reConnectSuccess
        // when those fire.
        if (presenter.initSocket(true)) {
            waitDialogUtil.showDialogWithTime("刷新中", 5, new WaitDialogUtil.TimerFinishCallBack() {
                @Override
                public void onFinish() {
                    // If no reply cancels the timer within five seconds, the socket is
                    // re-initialised by force.
                    presenter.initSocketEnforce(true);
                }
            });
            presenter.sendHeart();
            refreshData();
        }
    }

    private void initView() {
        actionbarLayout = findViewById(R.id.actionbar_layout);
        setImmersiveBar(actionbarLayout);
        actionbarBack = findViewById(R.id.actionbar_back);
        actionbarTitle = findViewById(R.id.actionbar_title);
        actionbarRight = findViewById(R.id.actionbar_right);
        socketTip = findViewById(R.id.socket_tip);
        createGroupBtn = findViewById(R.id.create_group_btn);

        actionbarBack.setOnClickListener(this);
        actionbarRight.setOnClickListener(this);
        createGroupBtn.setOnClickListener(this);

    }

    private RecyclerView recyclerView;

    public void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Adds 10dp of transparent spacing between rows.
        recyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 10), getResources().getColor(R.color.transparent), 0, true));
        recyclerAdapter = new RTargetRoomListActivity.RecyclerAdapter(dataList);
        recyclerAdapter.setOnItemClickListener(this);
        recyclerAdapter.setOnItemChildClickListener(this);
        recyclerView.setAdapter(recyclerAdapter);
    }

    /**
     * Sends a GetGroup request for the presenter's user id and, on success, replaces the whole
     * list with the reply. It does not open a wait dialog itself; each caller opens one first, and
     * every outcome here cancels its timer.
     */
    private void refreshData() {
        GetGroupListData getGroupListData = new GetGroupListData();
        getGroupListData.cmd = "GetGroup";
        getGroupListData.user = presenter.getUserId();
        presenter.sendSocketMsg(getGroupListData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String obj) {
                Type type = new TypeToken<SocketBean<List<UGroupItemBean>>>() {
                }.getType();
                SocketBean<List<UGroupItemBean>> socketBean = new Gson().fromJson(obj, type);
                // The list is cleared before adding, so the reply replaces the rows instead of
                // being appended to them. A null or empty data field leaves the list empty and
                // sets the empty-list view.
                dataList.clear();
                if (socketBean.data != null && socketBean.data.size() > 0) {
                    dataList.addAll(socketBean.data);
                } else {
                    recyclerAdapter.setEmptyView(MyUtil.getStringEmptyView(RTargetRoomListActivity.this, "导调员未创建靶场...", 20));
                }
                recyclerAdapter.setNewData(dataList);
                // Cancels the wait timer the caller started, so its timeout action does not run
                // after a reply has arrived.
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String obj) {
                // Failure and invalid replies only show the server text. The current rows are left
                // as they were.
                MyToast.showText(RTargetRoomListActivity.this, obj);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String obj) {
                MyToast.showText(RTargetRoomListActivity.this, obj);
                waitDialogUtil.cancelTimer();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.actionbar_right:
                // A manual refresh uses the same forced socket re-init on timeout as initSocket.
                // The connection callbacks below only show a toast on timeout.
                waitDialogUtil.showDialogWithTime("刷新中", 5, new WaitDialogUtil.TimerFinishCallBack() {
                    @Override
                    public void onFinish() {
                        presenter.initSocketEnforce(true);
                    }
                });
                refreshData();
                break;
            case R.id.create_group_btn:
                // Room creation happens in another screen. This list picks up the change when
                // refreshList or another refresh runs.
                ActivityStartUtil.startActivity(this, SelectCreateTargetActivity.class);
                break;
        }
    }

    /**
     * Called by the presenter after a connection succeeds. It reloads the list, and on timeout it
     * only shows a toast instead of re-initialising the socket.
     */
    @Override
    public void connectSuccess() {
        waitDialogUtil.showDialogWithTime("刷新中", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(RTargetRoomListActivity.this, "超时");
            }
        });
        refreshData();
        socketTip.setText("战网重连成功");
    }

    /**
     * connectFailure, socketDisconnect and reConnectFail all set the same reconnecting text. None
     * of them touches the list.
     */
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
        waitDialogUtil.showDialogWithTime("刷新中", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(RTargetRoomListActivity.this, "超时");
            }
        });
        refreshData();
        socketTip.setText("战网重连成功");
    }

    @Override
    public void reConnectFail() {
        socketTip.setText("正在重连战网...");
    }

    /**
     * Lets the presenter trigger a reload from outside this screen. No wait dialog is opened for
     * this path.
     */
    @Override
    public void refreshList() {
        refreshData();
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The room is identified by the groupId captured when the button was tapped and is looked
        // up again when the reply arrives.
        final int groupId = dataList.get(position).groupId;
        switch (view.getId()) {
            case R.id.out_btn:
                // Kicking happens only after confirmation. Confirming opens a wait dialog and
                // sends an Unbind request for the captured groupId.
                final CustomDialog dialog = new CustomDialog(this, R.style.dialog);
                dialog.setTitle("提示")
                        .setContent("是否踢掉该房间用户？")
                        .setPositiveButton("确定", new CustomDialog.OnPositiveListener() {
                            @Override
                            public void onPositiveClick(Dialog confirmDialog) {
                                waitDialogUtil.showDialogWithTime("踢人中", 5, new WaitDialogUtil.TimerFinishCallBack() {
                                    @Override
                                    public void onFinish() {
                                        MyToast.showText(RTargetRoomListActivity.this, "超时");
                                    }
                                });
                                UnBindData unBindData = new UnBindData();
                                unBindData.cmd = "Unbind";
                                unBindData.group = groupId;
                                unBindData.user = presenter.getUserId();
                                presenter.sendSocketMsg(unBindData, new MessageQueen.OnSendMsgCallback() {
                                    @Override
                                    public void sendMsgSuccess(String obj) {
                                        waitDialogUtil.cancelTimer();
                                        Type type = new TypeToken<SocketBean<UGroupItemBean>>() {
                                        }.getType();
                                        SocketBean<UGroupItemBean> socketBean = new Gson().fromJson(obj, type);
                                        // The reply's bean is merged into the existing row through
                                        // setData instead of replacing the row object. The row is
                                        // looked up again by groupId, because a refresh or a
                                        // delete may have shifted or removed it since the tap.
                                        UGroupItemBean uGroupItemBean = socketBean.data;
                                        int index = indexOfGroup(groupId);
                                        // If the room is no longer in the list, for example after
                                        // a delete or a refresh without it, the reply is dropped.
                                        if (index < 0) {
                                            return;
                                        }
                                        UGroupItemBean uGroupItemBean1 = dataList.get(index);
                                        uGroupItemBean1.setData(uGroupItemBean);
                                        dataList.set(index, uGroupItemBean1);
                                        // Redraws only the changed row. This is why its index has
                                        // to be exact.
                                        recyclerAdapter.notifyItemChanged(index);
                                    }

                                    @Override
                                    public void sendMsgFailure(String obj) {
                                        waitDialogUtil.cancelTimer();
                                        MyToast.showText(RTargetRoomListActivity.this, obj);
                                    }

                                    @Override
                                    public void sendMsgInvalid(String obj) {
                                        waitDialogUtil.cancelTimer();
                                        MyToast.showText(RTargetRoomListActivity.this, obj);
                                    }
                                });
                                // Closes the confirmation dialog right after the request is sent.
                                // The wait dialog then covers the time until the reply.
                                confirmDialog.cancel();
                            }
                        })
                        .setNegativeButton("取消", new CustomDialog.OnNegativeListener() {
                            @Override
                            public void onNegativeClick(Dialog dialog) {
                            }
                        }).show();
                // Applied after show(), so tapping outside the dialog dismisses it. That counts as
                // declining.
                dialog.setCancelOutside(true);
                break;
            case R.id.delete_btn:
                final CustomDialog dialog1 = new CustomDialog(this, R.style.dialog);
                dialog1.setTitle("提示")
                        .setContent("是否删除该房间？")
                        .setPositiveButton("确定", new CustomDialog.OnPositiveListener() {
                            @Override
                            public void onPositiveClick(Dialog confirmDialog) {
                                waitDialogUtil.showDialogWithTime("删除中", 5, new WaitDialogUtil.TimerFinishCallBack() {
                                    @Override
                                    public void onFinish() {
                                        MyToast.showText(RTargetRoomListActivity.this, "超时");
                                    }
                                });
                                RemoveGroupData removeGroupData = new RemoveGroupData();
                                removeGroupData.cmd = "RemoveGroup";
                                removeGroupData.group = groupId;
                                removeGroupData.user = presenter.getUserId();
                                presenter.sendSocketMsg(removeGroupData, new MessageQueen.OnSendMsgCallback() {
                                    @Override
                                    public void sendMsgSuccess(String obj) {
                                        // The index is looked up at reply time. Removing through
                                        // the adapter also removes the entry from dataList, since
                                        // both share the list. A missing room is simply skipped.
                                        int index = indexOfGroup(groupId);
                                        if (index >= 0) {
                                            recyclerAdapter.remove(index);
                                        }
                                        waitDialogUtil.cancelTimer();
                                    }

                                    @Override
                                    public void sendMsgFailure(String obj) {
                                        MyToast.showText(RTargetRoomListActivity.this, obj);
                                        waitDialogUtil.cancelTimer();
                                    }

                                    @Override
                                    public void sendMsgInvalid(String obj) {
                                        MyToast.showText(RTargetRoomListActivity.this, obj);
                                        waitDialogUtil.cancelTimer();
                                    }
                                });
                                confirmDialog.cancel();
                            }
                        })
                        .setNegativeButton("取消", new CustomDialog.OnNegativeListener() {
                            @Override
                            public void onNegativeClick(Dialog dialog) {
                            }
                        }).show();
                dialog1.setCancelOutside(true);
                break;
            case R.id.change_btn:
                // Types 4 and 5 toggle into each other. Types other than 4 or 5 leave msg empty
                // and send nothing, though convert only shows this button for those two types.
                final UGroupItemBean bean = dataList.get(position);
                String msg = "";
                if (bean.groupTypeId == 4) {
                    msg = "是否修改为“随机打靶(练习)”?";
                } else if (bean.groupTypeId == 5) {
                    msg = "是否修改为“顺序打靶(练习)”?";
                }
                final CustomDialog dialog2 = new CustomDialog(this, R.style.dialog);
                dialog2.setTitle("提示")
                        .setContent(msg)
                        .setPositiveButton("确定", new CustomDialog.OnPositiveListener() {
                            @Override
                            public void onPositiveClick(Dialog confirmDialog) {
                                // Reads the type again when the user confirms. For example, a bean
                                // with type 4 sends changeGroup(groupId, 5, groupName), keeping
                                // the room's name.
                                if (bean.groupTypeId == 4) {
                                    changeGroup(bean.groupId, 5, bean.groupName);
                                } else if (bean.groupTypeId == 5) {
                                    changeGroup(bean.groupId, 4, bean.groupName);
                                }
                                confirmDialog.cancel();
                            }
                        })
                        .setNegativeButton("取消", new CustomDialog.OnNegativeListener() {
                            @Override
                            public void onNegativeClick(Dialog dialog) {
                            }
                        }).show();
                dialog2.setCancelOutside(true);
                break;
        }
    }

    /**
     * Sends a ChangeGroup request with the user id taken from SharePreferenceUtil, not from the
     * presenter. No wait dialog is shown, so failure and invalid replies are reported only by a
     * toast.
     */
    private void changeGroup(final int group, int type, final String name) {
        ChangeGroupData changeGroupData = new ChangeGroupData();
        changeGroupData.cmd = "ChangeGroup";
        changeGroupData.user = SharePreferenceUtil.getInstance(this).getUserId();
        changeGroupData.group = group;
        changeGroupData.type = type;
        changeGroupData.name = name;
        presenter.sendSocketMsg(changeGroupData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String obj) {
                Type type = new TypeToken<SocketBean<UGroupItemBean>>() {
                }.getType();
                SocketBean<UGroupItemBean> socketBean = new Gson().fromJson(obj, type);
                UGroupItemBean uGroupItemBean = socketBean.data;
                int index = indexOfGroup(group);
                if (index < 0) {
                    return;
                }
                // Unlike the Unbind reply, the whole row object is replaced by the reply's bean. A
                // missing room, with index -1, is ignored.
                dataList.set(index, uGroupItemBean);
                recyclerAdapter.notifyItemChanged(index);
            }

            @Override
            public void sendMsgFailure(String obj) {
                MyToast.showText(RTargetRoomListActivity.this, obj);
            }

            @Override
            public void sendMsgInvalid(String obj) {
                MyToast.showText(RTargetRoomListActivity.this, obj);
            }
        });

    }

    /**
     * Linear search by groupId that returns the first match, or -1 when none exists. Every reply
     * handler uses it instead of a saved position.
     */
    private int indexOfGroup(int groupId) {
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).groupId == groupId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Tapping a row itself does nothing. Only the row's buttons, routed to onItemChildClick, have
     * actions.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    }

    /**
     * Binds each UGroupItemBean to item_r_target_room and sets which of the kick and change
     * buttons are visible.
     */
    private class RecyclerAdapter extends BaseQuickAdapter<UGroupItemBean, BaseViewHolder> {

        public RecyclerAdapter(List<UGroupItemBean> data) {
            super(R.layout.item_r_target_room, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, UGroupItemBean itemBean) {
            helper.setText(R.id.group_num, "房间号:" + itemBean.groupName);
            helper.setText(R.id.group_type, "模式:" + itemBean.groupType);
            // Joins the target names with the separator and leaves none at the end. For example,
            // targets [A, B, C] give A、B、C, while a null or empty list gives empty text.
            StringBuilder names = new StringBuilder();
            if (itemBean.targets != null) {
                for (int i = 0; i < itemBean.targets.size(); i++) {
                    if (i == itemBean.targets.size() - 1) {
                        names.append(itemBean.targets.get(i));
                    } else {
                        names.append(itemBean.targets.get(i)).append("、");
                    }
                }
            }
            helper.setText(R.id.target_name, names);
            // A userId of 0 is handled as a room with no bound user, and the kick button is
            // hidden. Any other userId shows the kick button. Types 6, 7 and 8 hide the state icon
            // and use the web avatar placeholder and a fixed label in both branches.
            if (itemBean.userId == 0) {
                if (itemBean.groupTypeId == 6 || itemBean.groupTypeId == 7 || itemBean.groupTypeId == 8) {
                    helper.setVisible(R.id.group_state, false);
                    MyUtil.setImageCircle(mContext, itemBean.userPhoto, (ImageView) helper.getView(R.id.user_img), R.mipmap.target_user_web);
                    helper.setText(R.id.user_name, "网页端");

                } else {
                    helper.setVisible(R.id.group_state, true);
                    // For other types, a room whose userId is 0 gets the _u state image, the free
                    // avatar placeholder and a fixed label instead of a user name.
                    helper.setImageResource(R.id.group_state, R.mipmap.target_group_state_u);
                    MyUtil.setImageCircle(mContext, itemBean.userPhoto, (ImageView) helper.getView(R.id.user_img), R.mipmap.target_user_free);
                    helper.setText(R.id.user_name, "空闲");
                }
                helper.setGone(R.id.out_btn, false);
            } else {
                if (itemBean.groupTypeId == 6 || itemBean.groupTypeId == 7 || itemBean.groupTypeId == 8) {
                    helper.setVisible(R.id.group_state, false);
                    MyUtil.setImageCircle(mContext, itemBean.userPhoto, (ImageView) helper.getView(R.id.user_img), R.mipmap.target_user_web);
                    helper.setText(R.id.user_name, "网页端");
                } else {
                    helper.setVisible(R.id.group_state, true);
                    // For other types, a bound room gets the _d state image and shows its
                    // userName.
                    helper.setImageResource(R.id.group_state, R.mipmap.target_group_state_d);
                    MyUtil.setImageCircle(mContext, itemBean.userPhoto, (ImageView) helper.getView(R.id.user_img), R.mipmap.target_user_free);
                    helper.setText(R.id.user_name, itemBean.userName);
                }
                helper.setGone(R.id.out_btn, true);
            }

            // The change button appears only for types 4 and 5, the pair that onItemChildClick
            // toggles between.
            if (itemBean.groupTypeId == 4 || itemBean.groupTypeId == 5) {
                helper.setGone(R.id.change_btn, true);
            } else {
                helper.setGone(R.id.change_btn, false);
            }
            // Registering these child ids is what routes their taps to onItemChildClick. Without
            // it, the kick, delete and change buttons would do nothing.
            helper.addOnClickListener(R.id.out_btn);
            helper.addOnClickListener(R.id.delete_btn);
            helper.addOnClickListener(R.id.change_btn);
        }
    }
}
