/*
 * Shows a paged list of accounts fetched from the server and sends each management action to its
 * own page. refreshData fetches the first page with cursor 0 and refills dataList;
 * onLoadMoreRequested fetches the next page using lastUserId as the cursor and appends it.
 * dataList is the list the adapter displays, lastUserId links one page to the next, and
 * dataGeneration lets load-more replies that started before a refresh discard themselves. The
 * activity is registered on EventBus from onCreate to onDestroy: CreateUser triggers a full reload
 * and OtherPowerChange patches one row in place. Tapping a row opens a dialog that leads to the
 * permission or password page, except for super administrators.
 */
package com.mirozo.qzqfightoutside.me.userManager;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.BaseImmersiveActivity;
import com.mirozo.qzqfightoutside.eventbus.CreateUser;
import com.mirozo.qzqfightoutside.eventbus.OtherPowerChange;
import com.mirozo.qzqfightoutside.http.HttpResultData.ResultUserBean;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.deciration.VerticalItemDecoration;
import com.mirozo.qzqfightoutside.widget.loadMoreView.CustomLoadMoreView;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 管理中用户列表的页面
 * <p>
 * 列表显示用户的基本信息，包括头像、名称、账号、权限等
 * <p>
 * 点击列表子项，可以对权限进行更改，以及修改密码
 * <p>
 * 此外，点击添加用户按钮，可以跳转到创建新用户的页面
 */

public class UserListActivity extends BaseImmersiveActivity implements View.OnClickListener
        , BaseQuickAdapter.OnItemClickListener
        , BaseQuickAdapter.RequestLoadMoreListener {

    //自定义titleBar
    private LinearLayout actionbarLayout;
    private ImageView actionbarBack;
    private ImageView actionbarRight;

    private RecyclerView recyclerView;
    private FloatingActionButton createUserBtn;
    private UserAdapter adapter;

    private WaitDialogUtil waitDialogUtil;

    /**
     * The adapter is built on this same list, and a refresh clears and refills it rather than
     * replacing it, so row positions index straight into it.
     */
    private List<ResultUserBean> dataList = new ArrayList<>();

    //记录最后的userId，便于继续加载时
    private int lastUserId;

    // Bumped when a refresh replaces the list, so load-more results requested before it are dropped.
    private int dataGeneration;

    //管理用户的列表对话框
    private AlertDialog.Builder listDialog;
    /**
     * These labels are also the switch cases in the dialog callback, so changing a label means
     * changing the matching case too.
     */
    private String[] listDialogItems = {"修改权限", "修改密码"};

    private SharePreferenceUtil sharePreferenceUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_list);

        // Registered for the whole lifetime of the activity, so events posted while another page
        // sits on top still reach it; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);

        waitDialogUtil = new WaitDialogUtil(this);
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);

        initView();
        initRecyclerView();
        refreshData();
    }

    /**
     * 修改了某用户的权限之后，刷新UserList
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtherPowerChange(OtherPowerChange otherPowerChange) {
        // Finds the row by userId and stops at the first match. If the user is not on any loaded
        // page, nothing changes and the row picks up the new flags at the next refresh.
        for (int i = 0; i < dataList.size(); i++) {
            if (otherPowerChange.userId == dataList.get(i).userId) {
                dataList.get(i).powerUser = otherPowerChange.powerUser;
                dataList.get(i).powerFight = otherPowerChange.powerFight;
                // Redraws only the changed row. No header is added to the adapter, so the list
                // index equals the adapter position.
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * 创建了新用户之后，刷新UserList
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateUser(CreateUser createUser) {
        // The event carries no data, so the new account can only be picked up by reloading the
        // first page.
        refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化控件，并给刷新按钮和添加人员按钮添加点击事件
     */
    private void initView() {
        //自定义titleBar初始化
        actionbarLayout = findViewById(R.id.actionbar_layout);
        setImmersiveBar(actionbarLayout);
        actionbarBack = findViewById(R.id.actionbar_back);
        actionbarBack.setOnClickListener(this);
        actionbarRight = findViewById(R.id.actionbar_right);
        actionbarRight.setOnClickListener(this);

        createUserBtn = findViewById(R.id.create_user_btn);
        createUserBtn.setOnClickListener(this);

    }

    /**
     * 初始化列表，并给列表子项添加点击事件，该事件为点击某个用户时，弹出该用户可修改权限及修改密码的菜单
     */
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserAdapter(dataList);
        // Adds 15dp of transparent spacing between items.
        recyclerView.addItemDecoration(new VerticalItemDecoration(MyUtil.dip2px(this, 15), resource.getColor(R.color.transparent), 0, true));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // Binding to the RecyclerView makes the adapter call onLoadMoreRequested when the list is
        // scrolled to its end.
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.setLoadMoreView(new CustomLoadMoreView());
    }

    /**
     * 用户列表的子项布局适配器
     * <p>
     * 子项布局包括用户的头像、名称、账号、以及用户的权限标签
     */
    public class UserAdapter extends BaseQuickAdapter<ResultUserBean, BaseViewHolder> {

        public UserAdapter(List<ResultUserBean> dataList) {
            super(R.layout.item_user, dataList);
        }

        @Override
        protected void convert(BaseViewHolder holder, ResultUserBean item) {

            MyUtil.setAvatar(mContext, item.userPhoto, (ImageView) holder.getView(R.id.user_img));
            holder.setText(R.id.user_name, item.userName);
            holder.setText(R.id.user_account, "账号：" + item.account);

            // The badge and permission line appear only when at least one of the two flags is set.
            // An account with powerSA but neither flag shows no badge at all.
            if (item.powerUser || item.powerFight) {
                holder.setVisible(R.id.user_manage, true);
                holder.setVisible(R.id.user_power, true);

                if (item.powerSA)
                    holder.setText(R.id.user_manage, "超级管理员");
                else
                    holder.setText(R.id.user_manage, "管理员");

                // Each granted permission is followed by "、" and the last one is cut off. With
                // both flags set, "权限：管理账号、管理战事、" becomes "权限：管理账号、管理战事". This branch always has
                // at least one flag set, so a trailing "、" is always there to remove.
                StringBuilder builder = new StringBuilder();
                builder.append("权限：");
                if (item.powerUser)
                    builder.append("管理账号、");
                if (item.powerFight)
                    builder.append("管理战事、");
                builder.deleteCharAt(builder.length() - 1);
                holder.setText(R.id.user_power, builder);

            } else {
                holder.setVisible(R.id.user_manage, false);
                holder.setVisible(R.id.user_power, false);
            }
        }
    }

    /**
     * 从服务器重新拉取数据，并刷新列表信息
     */
    private void refreshData() {
        // The progress dialog is dismissed in every callback, whatever the result.
        waitDialogUtil.showProgressDialog("");
        // Cursor 0 asks for the first page.
        RetrofitHttpTask.getUserList(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), 0,
                new RetrofitHttpTask.OnResponseListener<List<ResultUserBean>>() {
                    @Override
                    public void onSuccess(List<ResultUserBean> resultUserBeans) {
                        // Bumping the generation makes any pending load-more reply see a mismatch
                        // and ignore itself, so an old page is never appended after the fresh
                        // list.
                        dataGeneration++;
                        // An empty or null result leaves the list empty. lastUserId is only moved
                        // forward when the page has data.
                        if (dataList.size() > 0) dataList.clear();
                        if (resultUserBeans != null && resultUserBeans.size() > 0) {
                            dataList.addAll(resultUserBeans);
                            lastUserId = resultUserBeans.get(resultUserBeans.size() - 1).userId;
                        }
                        adapter.setNewData(dataList);
                        // Turns loading back on in case an earlier load-more had reached the end
                        // with loadMoreEnd.
                        adapter.setEnableLoadMore(true);
                        waitDialogUtil.cancelDialog();
                    }

                    @Override
                    public void onError(Throwable e, String errorMsg) {
                        MyToast.showText(UserListActivity.this, errorMsg);
                        waitDialogUtil.cancelDialog();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        MyToast.showText(UserListActivity.this, errorMsg);
                        waitDialogUtil.cancelDialog();
                    }
                });
    }

    /**
     * 点击列表子项之后
     * <p>
     * 弹出对该用户的权限及密码进行修改的菜单
     * <p>
     * 如果是超级管理员，则不给予修改
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
        // No header is added, so the clicked position indexes dataList directly.
        final ResultUserBean bean = dataList.get(i);
        // Super administrator rows show a toast and open no dialog.
        if (bean.powerSA) {
            MyToast.showText(this, "超级管理员账号，不可修改");
            return;
        }

        if (listDialogItems != null) {
            // The builder is made once and reused. Title and item listener are set again on each
            // click, so the callback always captures the bean of the row just tapped.
            if (listDialog == null) {
                listDialog = new AlertDialog.Builder(this);
            }
            listDialog.setTitle("用户：" + bean.userName);
            listDialog.setItems(listDialogItems, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (listDialogItems[which]) {
                        case "修改权限":
                            // Passes the row's current flags so the permission page can pre-check
                            // its boxes.
                            ActivityStartUtil.startModifyOtherPowerActivity(UserListActivity.this,
                                    bean.userId, bean.account, bean.userName, bean.powerUser, bean.powerFight);
                            break;

                        case "修改密码":
                            ActivityStartUtil.startModifyOtherPasswordActivity(UserListActivity.this,
                                    bean.userId, bean.account, bean.userName);
                            break;
                    }
                }
            });
            listDialog.show();
        }
    }

    /**
     * 点击标题栏右侧按钮进行刷新，点击添加用户按钮跳转到创建新用户的页面
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;

            case R.id.actionbar_right:
                refreshData();
                break;

            case R.id.create_user_btn:
                ActivityStartUtil.startActivity(this, CreateUserActivity.class);
                break;
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Records the generation this request belongs to. Example: a load-more sent at generation
        // 3 whose reply arrives after a refresh has raised it to 4 returns without touching the
        // list.
        final int generation = dataGeneration;
        RetrofitHttpTask.getUserList(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), lastUserId,
                new RetrofitHttpTask.OnResponseListener<List<ResultUserBean>>() {
                    @Override
                    public void onSuccess(List<ResultUserBean> resultUserBeans) {
                        if (generation != dataGeneration) return;
                        // A null or empty page ends paging with loadMoreEnd, and only a refresh
                        // turns loading back on.
                        if (resultUserBeans == null) {
                            adapter.loadMoreEnd();
                        } else if (resultUserBeans.size() > 0) {
                            // The cursor moves to the last id of this page before appending, so
                            // the next request continues after it.
                            lastUserId = resultUserBeans.get(resultUserBeans.size() - 1).userId;
                            adapter.addData(resultUserBeans);
                            adapter.loadMoreComplete();
                        } else {
                            adapter.loadMoreEnd();
                        }
                    }

                    @Override
                    public void onError(Throwable e, String errorMsg) {
                        if (generation != dataGeneration) return;
                        // Marks the load-more footer as failed. lastUserId is left unchanged, so
                        // another attempt asks for the same page.
                        adapter.loadMoreFail();
                        MyToast.showText(UserListActivity.this, errorMsg);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (generation != dataGeneration) return;
                        adapter.loadMoreFail();
                        MyToast.showText(UserListActivity.this, errorMsg);
                    }
                });
    }
}
