/*
 * Shows the members of one match split into a red list and a blue list, lets a row tap move a
 * member to the other team, and opens a settings panel where switches change one member's roles.
 * show(fight, fightTypeId) registers the dialog with the SocketService and asks for the full
 * roster. The roster reply and later pushed messages (Ready, Team, Role, Delete) edit redDataList
 * and blueDataList in place, and the two team adapters display those same lists. Changes the user
 * makes are sent over the socket first and applied locally only in the success callback.
 * setScreenHeight must be called before the first show, and dismiss unregisters the socket
 * listener.
 */
package com.mirozo.qzqfightoutside.widget.CustomDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.fight.adapter.RoleItemAdapter;
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;
import com.mirozo.qzqfightoutside.fight.serviceNew.ISocketPresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.SocketService;
import com.mirozo.qzqfightoutside.fight.socketData.DeleteData;
import com.mirozo.qzqfightoutside.fight.socketData.GetMemberData;
import com.mirozo.qzqfightoutside.fight.socketData.RoleData;
import com.mirozo.qzqfightoutside.fight.socketData.TeamData;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.socket.data.SocketBean;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.deciration.HorizontalItemDecoration;
import com.mirozo.qzqfightoutside.widget.deciration.VerticalItemDecoration;
import com.mirozo.qzqfightoutside.widget.roundView.RoundTextView;
import com.mirozo.qzqfightoutside.widget.switchButton.SwitchButton;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One object receives everything: socket messages through ISocketPresenter while registered, row
 * and child clicks from both team adapters, and the three role switches.
 */
public class FightGroupTeamDialog extends AlertDialog implements View.OnClickListener, ISocketPresenter, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener, SwitchButton.OnCheckedChangeListener {

    /**
     * Every constructor stores the context, and it is used later for preferences, the socket
     * service, toasts and image loading.
     */
    private Context mContext;
    /**
     * Base for every scaled size and margin. It stays 0 unless setScreenHeight runs before
     * onCreate, and then every size computed from it is 0.
     */
    private int screenHeight;
    private ScrollView roleSettingScroll;
    private FrameLayout settingLayout, selectMsgImgLayout;
    private LinearLayout userListLayout, userSettingLayout, selectLayout, numLayout, setVipLayout, setGunnerLayout, setMedicLayout;
    private RoleAdapter roleAdapter;
    private RecyclerView roleRecyclerView, redRecyclerView, blueRecyclerView;
    private TeamRedAdapter redAdapter;
    private TeamBlueAdapter blueAdapter;
    private OnItemClickListener onItemClickListener;
    private ImageView closeImg, settingBackBtn, sureBtn, userImg, setVipImg, setGunnerImg, setMedicImg;
    private TextView userName, devicesName, redNum, blueNum;
    private SwitchButton setVip, setGunner, setMedic;

    private SocketService socketService;
    private SharePreferenceUtil sharePreferenceUtil;
    /**
     * Member whose settings panel was last opened through the role button. The switch handlers
     * send and apply role changes to this object, and it is the same object held in a team list,
     * so its row shows the new roles after a refresh.
     */
    private FightMemberBean selectFightMemberBean;
    /**
     * Sent as the fight field of every request this dialog makes. It is set by show.
     */
    private int fight;
    private int selectPosition;
    /**
     * Holds the list from the last roster reply. refreshData replaces it with each new reply.
     */
    private List<FightMemberBean> allList = new ArrayList<>();
    /**
     * These two lists are the adapters' data. Code edits them in place and then notifies the
     * matching adapter.
     */
    private List<FightMemberBean> redDataList = new ArrayList<>();
    private List<FightMemberBean> blueDataList = new ArrayList<>();

    /**
     * Set by show. Only the value 5 makes the leader switch row visible in the settings panel.
     */
    private int fightTypeId = 1;

    public FightGroupTeamDialog(Context context) {
        super(context);
        mContext = context;
    }

    public FightGroupTeamDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    public FightGroupTeamDialog(Context context, int themeResId, String title) {
        super(context, themeResId);
        mContext = context;
    }

    protected FightGroupTeamDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * These setters return this, so they can be chained before show.
     */
    public FightGroupTeamDialog setCancelOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    public FightGroupTeamDialog setCancel(boolean cancel) {
        setCancelable(cancel);
        return this;
    }

    /**
     * Must be called before the first show, because show triggers onCreate, and initView reads
     * this value to size every view.
     */
    public FightGroupTeamDialog setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The socket service is obtained here, so show must run super.show before anything that
        // uses socketService.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_fight_group_team_dialog);
        sharePreferenceUtil = SharePreferenceUtil.getInstance(mContext);
        // Passes the application context, so the shared service is handed the application context
        // rather than this dialog's context.
        socketService = SocketService.getInstance(mContext.getApplicationContext());
        initView();
        // Only the red and blue lists are built at creation. The role list recycler has its own
        // initializer.
        initRedRecyclerView();
        initBlueRecyclerView();
    }

    private void initView() {
        settingLayout = findViewById(R.id.setting_layout);
        // The helper receives screenHeight and the design sizes 1218 and 960, and it scales them
        // to this screen.
        MyUtil.setViewGroupLayout(settingLayout, screenHeight, 1218, 960);

        userListLayout = findViewById(R.id.user_list_layout);
        // Each padding is a design value scaled by screenHeight/1080. For example, with a height
        // of 720 the left padding is 66*720/1080 = 44 pixels, and the bottom padding is
        // 64*720/1080 = 42 after integer division.
        userListLayout.setPadding(screenHeight * 66 / 1080, screenHeight * 42 / 1080, screenHeight * 66 / 1080, screenHeight * 64 / 1080);

        closeImg = findViewById(R.id.close_img);
        closeImg.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(closeImg, screenHeight, 72, 72, 0, 10, 0, 0);

        numLayout = findViewById(R.id.num_layout);
        MyUtil.setMarginLayoutParamsNoSize(numLayout, screenHeight, 0, 35, 0, 0);

        blueNum = findViewById(R.id.blue_num);
        redNum = findViewById(R.id.red_num);

        sureBtn = findViewById(R.id.sure_btn);
        MyUtil.setMarginLayoutParams(sureBtn, screenHeight, 198, 81, 25, 0, 0, 0);
        sureBtn.setOnClickListener(this);

        userSettingLayout = findViewById(R.id.user_setting_layout);
        // Padding of the settings panel that overlays the member lists when a role button is
        // tapped.
        MyUtil.setViewPadding(userSettingLayout, screenHeight, 80, 80, 104, 104);

        settingBackBtn = findViewById(R.id.setting_back_btn);
        MyUtil.setMarginLayoutParams(settingBackBtn, screenHeight, 198, 81, 0, 0, 0, 0);
        settingBackBtn.setOnClickListener(this);

        selectLayout = findViewById(R.id.select_layout);
        MyUtil.setMarginLayoutParamsNoSize(selectLayout, screenHeight, 50, 0, 0, 0);

        selectMsgImgLayout = findViewById(R.id.select_msg_img_layout);
        MyUtil.setMarginLayoutParams(selectMsgImgLayout, screenHeight, 132, 132, 0, 0, 0, 30);

        userImg = findViewById(R.id.user_img);
        MyUtil.setMarginLayoutParams(userImg, screenHeight, 122, 122, 0, 0, 0, 0);

        userName = findViewById(R.id.user_name);

        devicesName = findViewById(R.id.devices_name);

        roleSettingScroll = findViewById(R.id.role_setting_scroll);
        MyUtil.setMarginLayoutParamsNoSize(roleSettingScroll, screenHeight, 34, 0, 0, 0);

        setVipLayout = findViewById(R.id.set_vip_layout);

        setVipImg = findViewById(R.id.set_vip_img);
        // The three role images share the same 150 by 150 design size and margins.
        MyUtil.setMarginLayoutParams(setVipImg, screenHeight, 150, 150, 27, 27, 54, 0);

        setVip = findViewById(R.id.set_vip);
        // The leader, gunner and medic switches all report to onCheckedChanged, which dispatches
        // on the switch's id.
        setVip.setOnCheckedChangeListener(this);

        setGunnerLayout = findViewById(R.id.set_gunner_layout);
        MyUtil.setMarginLayoutParamsNoSize(setGunnerLayout, screenHeight, 34, 0, 0, 0);

        setGunnerImg = findViewById(R.id.set_gunner_img);
        MyUtil.setMarginLayoutParams(setGunnerImg, screenHeight, 150, 150, 27, 27, 54, 0);

        setGunner = findViewById(R.id.set_gunner);
        setGunner.setOnCheckedChangeListener(this);

        setMedicLayout = findViewById(R.id.set_medic_layout);
        MyUtil.setMarginLayoutParamsNoSize(setMedicLayout, screenHeight, 34, 0, 0, 0);

        setMedicImg = findViewById(R.id.set_medic_img);
        MyUtil.setMarginLayoutParams(setMedicImg, screenHeight, 150, 150, 27, 27, 54, 0);

        setMedic = findViewById(R.id.set_medic);
        setMedic.setOnCheckedChangeListener(this);
    }

    /**
     * Sets up a single horizontal row of role labels with RoleAdapter, starting with no data.
     */
    private void initRoleRecyclerView() {
        roleRecyclerView = findViewById(R.id.role_recycler);
        MyUtil.setMarginLayoutParamsNoSize(roleRecyclerView, screenHeight, 0, 197, 0, 0);
        // A staggered grid with one span in horizontal orientation lays the items out as a single
        // scrolling row.
        roleRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        roleRecyclerView.addItemDecoration(new HorizontalItemDecoration(MyUtil.dip2px(mContext, 2), null));
        roleAdapter = new RoleAdapter(null);
        roleRecyclerView.setAdapter(roleAdapter);
    }

    private void initRedRecyclerView() {
        redRecyclerView = findViewById(R.id.recyclerView_A);
        // -2 equals ViewGroup.LayoutParams.WRAP_CONTENT. It is passed next to the scaled design
        // width of 474.
        MyUtil.setMarginLayoutParamsWidth(redRecyclerView, screenHeight, 474, -2, 16, 16, 0, 0);
        redRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Gap between rows, scaled from 33 design pixels. It is 33 pixels at a height of 1080 and
        // 22 at 720.
        redRecyclerView.addItemDecoration(new VerticalItemDecoration(screenHeight * 33 / 1080, mContext.getResources().getColor(R.color.transparent), 0, false));
        // The adapter gets redDataList itself, so in-place edits followed by notifyDataSetChanged
        // are what it displays.
        redAdapter = new TeamRedAdapter(redDataList);
        // Plain row taps go to onItemClick, which moves the member to the other team, and role
        // button taps go to onItemChildClick.
        redAdapter.setOnItemClickListener(this);
        redAdapter.setOnItemChildClickListener(this);
        redRecyclerView.setAdapter(redAdapter);
    }

    private void initBlueRecyclerView() {
        // Mirrors the red list setup, but uses blueDataList and the blue adapter.
        blueRecyclerView = findViewById(R.id.recyclerView_B);
        MyUtil.setMarginLayoutParamsWidth(blueRecyclerView, screenHeight, 474, -2, 16, 16, 0, 0);
        blueRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        blueRecyclerView.addItemDecoration(new VerticalItemDecoration(screenHeight * 33 / 1080, mContext.getResources().getColor(R.color.transparent), 0, false));
        blueAdapter = new TeamBlueAdapter(blueDataList);
        blueAdapter.setOnItemClickListener(this);
        blueAdapter.setOnItemChildClickListener(this);
        blueRecyclerView.setAdapter(blueAdapter);
    }

    /**
     * Entry point for each opening. It stores the match values, starts listening for pushed
     * messages, and requests the current roster.
     */
    public void show(int fight, int fightTypeId) {
        // Runs first, because the first show triggers onCreate, which creates socketService and
        // the views that refreshData fills.
        super.show();
        this.fight = fight;
        this.fightTypeId = fightTypeId;
        // Registered under the class name, and dismiss removes that same key. Until then,
        // receiveMsg gets the service's pushed messages.
        socketService.addISocketPresenter(this.getClass().getName(), this);
        refreshData();
    }

    /**
     * Requests the whole roster for this match and rebuilds both team lists from the reply.
     */
    private void refreshData() {
        GetMemberData getMemberData = new GetMemberData();
        // The user field carries the stored user id, and the fight field selects the match.
        getMemberData.cmd = "PlayerArray";
        getMemberData.fromTime = null;
        getMemberData.user = SharePreferenceUtil.getInstance(mContext).getUserId();
        getMemberData.fight = fight;
        // The list is rebuilt only in the success callback. On failure or an invalid reply, the
        // lists shown before stay unchanged.
        socketService.sendSocketMsg(getMemberData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                // The lists are cleared rather than replaced, so the adapters and the rest of the
                // dialog keep working on the same two list objects.
                if (redDataList.size() > 0) {
                    redDataList.clear();
                }
                if (blueDataList.size() > 0) {
                    blueDataList.clear();
                }
                if (allList != null && allList.size() > 0) {
                    allList.clear();
                }
                // A TypeToken carries the generic element type to Gson, so data is parsed as a
                // list of FightMemberBean.
                Type type = new TypeToken<SocketBean<List<FightMemberBean>>>() {
                }.getType();
                SocketBean<List<FightMemberBean>> bean = new Gson().fromJson(msg, type);
                // allList now points at the new reply. The earlier clear only emptied the previous
                // reply's list.
                allList = bean.data;
                // If the reply has a null or empty list, both teams are shown empty.
                if (allList != null && allList.size() > 0) {
                    for (int i = 0; i < allList.size(); i++) {
                        FightMemberBean item = allList.get(i);
                        // Each member goes into exactly one list. An explicit red or blue team
                        // label wins first.
                        if (item.team.equals("红队")) {
                            redDataList.add(allList.get(i));
                        } else if (item.team.equals("蓝队")) {
                            blueDataList.add(allList.get(i));
                        } else {
                            // A member with neither team label is grouped by
                            // MyUtil.groupByBlueTooth applied to its device name.
                            if (MyUtil.groupByBlueTooth(item.bleName).equals("红队")) {
                                redDataList.add(allList.get(i));
                            } else if (MyUtil.groupByBlueTooth(item.bleName).equals("蓝队")) {
                                blueDataList.add(allList.get(i));
                            } else {
                                // A member matched by neither the label nor the device grouping is
                                // put in red. For example, a member whose team is empty and whose
                                // device name groups to neither team lands in the red list.
                                redDataList.add(allList.get(i));
                            }
                        }
                    }
                }
                // The same two lists are handed back to the adapters, and then the counters are
                // updated.
                redAdapter.setNewData(redDataList);
                blueAdapter.setNewData(blueDataList);
                setGroupNum();
            }

            @Override
            public void sendMsgFailure(String msg) {
                // A send failure shows the message passed to the callback.
                MyToast.showText(mContext, msg);
            }

            @Override
            public void sendMsgInvalid(String msg) {
                // An invalid reply shows a fixed message, and the lists are left unchanged.
                MyToast.showText(mContext, "对局已结束");
            }
        });
    }

    @Override
    public void dismiss() {
        userSettingLayout.setVisibility(View.GONE);
        socketService.removeISocketPresenter(this.getClass().getName());
        super.dismiss();
    }

    @Override
    public void connectSuccess() {

    }

    @Override
    public void connectIng() {

    }

    @Override
    public void connectFail() {

    }

    @Override
    public void disConnect() {

    }

    @Override
    public void reConnectSuccess() {

    }

    @Override
    public void reConnectFail() {

    }

    @Override
    public void exceptionCatch(Throwable e) {

    }

    @Override
    public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
        Log.d("aedwewqe", "111");
        switch (buttonView.getId()) {
            case R.id.set_vip:
                //设置首领
                setVip();
                break;
            case R.id.set_gunner:
                //设置炮兵
                setGunner(isChecked);
                break;
            case R.id.set_medic:
                //设置医疗兵
                setMedic(isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_img:
                //关闭按钮
                dismiss();
                break;
            case R.id.setting_back_btn:
                userSettingLayout.setVisibility(View.GONE);
                break;
            case R.id.sure_btn:
                dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        List<FightMemberBean> data = adapter.getData();
        boolean isVip = false;
        // The loop checks every role, and a null role list counts as not a leader.
        if (data.get(position).role != null) {
            for (String role : data.get(position).role) {
                if (TextUtils.equals(role, RoleData.VIP)) {
                    isVip = true;
                }
            }
        }
        if (isVip) {
            MyToast.showText(mContext, "首领不可换队");
            return;
        }
        // The source adapter decides the direction: a tap in the blue list requests red, and a tap
        // in any other list requests blue.
        if (adapter == blueAdapter) {
            //从蓝队换到红队
            changeTeam("红队", position, data);
        } else {
            changeTeam("蓝队", position, data);
        }
        // The outside listener is told right away with the tapped position, before the server has
        // replied and before the lists change.
        if (onItemClickListener != null) {
            if (adapter == blueAdapter) {
                onItemClickListener.onBlueItemClick(adapter, view, position);
            } else {
                onItemClickListener.onRedItemClick(adapter, view, position);
            }
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        switch (view.getId()) {
            case R.id.role_btn:
                // Both values come from the adapter that was tapped, so position indexes that
                // team's list.
                selectPosition = position;
                selectFightMemberBean = (FightMemberBean) adapter.getData().get(position);
                userName.setText(selectFightMemberBean.userName);
                devicesName.setText("设备：" + selectFightMemberBean.bleName);
                MyUtil.setImageWithErrorEmpty(mContext, selectFightMemberBean.userPhoto, userImg,
                        R.mipmap.ic_avator_square, R.mipmap.ic_avator_square);
                userSettingLayout.setVisibility(View.VISIBLE);
                // The leader switch row appears only when fightTypeId is 5. Otherwise it is hidden
                // and only the gunner and medic switches apply.
                if (fightTypeId == 5) {
                    setVipLayout.setVisibility(View.VISIBLE);
                    setVip.setCheckedNoCast(MyUtil.judgeRole(selectFightMemberBean.role, RoleData.VIP));
                } else {
                    setVipLayout.setVisibility(View.GONE);
                }
                Log.d("aedwewqe", selectFightMemberBean.toString());
                // The switch states are set with setCheckedNoCast from the member's current roles,
                // using MyUtil.judgeRole for each role constant.
                setGunner.setCheckedNoCast(MyUtil.judgeRole(selectFightMemberBean.role, RoleData.GUNNER));
                setMedic.setCheckedNoCast(MyUtil.judgeRole(selectFightMemberBean.role, RoleData.MEDIC));
                break;
        }
        // The outside listener is notified for any child click, and the source adapter picks the
        // red or blue method.
        if (onItemClickListener != null) {
            if (adapter == blueAdapter) {
                onItemClickListener.onBlueItemChildClick(adapter, view, position);
            } else {
                onItemClickListener.onRedItemChildClick(adapter, view, position);
            }
        }
    }

    /**
     * Sends a team change for one member and, only after the server accepts, moves that member
     * locally. position indexes the source list (blue when moving to red, red when moving to blue)
     * at the time of the tap; the member found there is the one moved when the reply arrives. The
     * member is appended to the end of the destination list.
     */
    private void changeTeam(String team, int position, List<FightMemberBean> data) {
        TeamData sendData = new TeamData();
        sendData.cmd = "Team";
        sendData.user = sharePreferenceUtil.getUserId();
        sendData.fight = fight;
        sendData.team = team;
        FightMemberBean target = data.get(position);
        sendData.targetUser = target.user;
        socketService.sendSocketMsg(sendData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                if (TextUtils.equals(team, "红队")) {
                    // The member is found by identity, since other changes may have shifted its
                    // index since the tap.
                    FightMemberBean selectMember = target;
                    if (blueDataList.remove(selectMember)) {
                        selectMember.team = team;
                        redDataList.add(selectMember);
                    }
                } else {
                    FightMemberBean selectMember = target;
                    if (redDataList.remove(selectMember)) {
                        selectMember.team = team;
                        blueDataList.add(selectMember);
                    }
                }
                // Both adapters are refreshed, because one list lost the member and the other
                // gained it, and the counters change by one each.
                blueAdapter.notifyDataSetChanged();
                redAdapter.notifyDataSetChanged();
                setGroupNum();
            }

            // A failed or invalid team change leaves both lists as they were and shows no message.
            @Override
            public void sendMsgFailure(String msg) {

            }

            @Override
            public void sendMsgInvalid(String msg) {

            }
        });
    }

    /**
     * Makes the member at position in the given adapter's list the leader of that list. It works
     * like setVip() but takes the member and list from its arguments.
     */
    private void setVip(int position, BaseQuickAdapter adapter) {
        List<FightMemberBean> list = adapter.getData();
        // This local variable hides the field of the same name, so only the member at position is
        // changed here, not the one open in the settings panel.
        FightMemberBean selectFightMemberBean = list.get(position);
        if (selectFightMemberBean.role != null && selectFightMemberBean.role.size() > 0) {
            for (String role : selectFightMemberBean.role) {
                if (TextUtils.equals(role, RoleData.VIP)) {
                    return;
                }
            }
        }
        // The request carries the member's full role list plus VIP. For example, roles [GUNNER]
        // are sent as [GUNNER, VIP], and a null or empty list is sent as [VIP].
        List<String> rolesList = new ArrayList<>();
        if (selectFightMemberBean.role == null) {
            //第一个角色可能为空
            rolesList.add(RoleData.VIP);
        } else if (selectFightMemberBean.role.size() == 0) {
            rolesList.add(RoleData.VIP);
        } else {
            for (String role : selectFightMemberBean.role) {
                if (TextUtils.equals(role, RoleData.VIP)) {
                    return;
                }
            }
            rolesList.addAll(selectFightMemberBean.role);
            rolesList.add(RoleData.VIP);
        }
        RoleData changeRole = new RoleData();
        changeRole.cmd = "Role";
        changeRole.user = sharePreferenceUtil.getUserId();
        changeRole.fight = fight;
        changeRole.role = rolesList;
        changeRole.targetUser = selectFightMemberBean.user;
        changeRole.team = selectFightMemberBean.team;
        // Local state changes only after the server accepts. Failure and invalid replies only show
        // a toast.
        socketService.sendSocketMsg(changeRole, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                // VIP is stripped from every member of the same list before it is added to the
                // chosen one, so at most one leader stays in that list. For example, if A has
                // [VIP] and B has [GUNNER], after the change A has [] and B has [GUNNER, VIP].
                for (int i = 0; i < list.size(); i++) {
                    FightMemberBean item = list.get(i);
                    if (item.role != null) {
                        Iterator<String> iterator = item.role.iterator();
                        while (iterator.hasNext()) {
                            String role = iterator.next();
                            if (TextUtils.equals(role, RoleData.VIP)) {
                                iterator.remove();
                            }
                        }
                    }
                }
                // A null role list is replaced with a new one holding only VIP. Otherwise VIP is
                // appended to the existing list.
                if (selectFightMemberBean.role == null) {
                    List<String> setVipList = new ArrayList<>();
                    setVipList.add(RoleData.VIP);
                    selectFightMemberBean.role = setVipList;
                } else {
                    selectFightMemberBean.role.add(RoleData.VIP);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void sendMsgFailure(String msg) {
                MyToast.showText(mContext, msg);
            }

            @Override
            public void sendMsgInvalid(String msg) {
                MyToast.showText(mContext, "对局已结束");
            }
        });
    }

    /**
     * Leader change for the member open in the settings panel. It returns without sending anything
     * if that member already has VIP.
     */
    private void setVip() {
        if (selectFightMemberBean.role != null && selectFightMemberBean.role.size() > 0) {
            for (String role : selectFightMemberBean.role) {
                if (TextUtils.equals(role, RoleData.VIP)) {
                    return;
                }
            }
        }
        List<String> rolesList = new ArrayList<>();
        if (selectFightMemberBean.role == null) {
            //第一个角色可能为空
            rolesList.add(RoleData.VIP);
        } else if (selectFightMemberBean.role.size() == 0) {
            rolesList.add(RoleData.VIP);
        } else {
            for (String role : selectFightMemberBean.role) {
                if (TextUtils.equals(role, RoleData.VIP)) {
                    return;
                }
            }
            rolesList.addAll(selectFightMemberBean.role);
            rolesList.add(RoleData.VIP);
        }
        RoleData changeRole = new RoleData();
        changeRole.cmd = "Role";
        changeRole.user = sharePreferenceUtil.getUserId();
        changeRole.fight = fight;
        changeRole.role = rolesList;
        changeRole.targetUser = selectFightMemberBean.user;
        changeRole.team = selectFightMemberBean.team;
        socketService.sendSocketMsg(changeRole, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                List<FightMemberBean> list;
                BaseQuickAdapter adapter;
                // The list to clear is picked by the member's team label. Blue gives the blue
                // list, and any other label, including null, gives the red list.
                if (TextUtils.equals(selectFightMemberBean.team, "蓝队")) {
                    list = blueDataList;
                    adapter = blueAdapter;
                } else {
                    list = redDataList;
                    adapter = redAdapter;
                }
                // Clearing VIP from every member of that list keeps a single leader per team. The
                // chosen member gets VIP again right after.
                for (int i = 0; i < list.size(); i++) {
                    FightMemberBean item = list.get(i);
                    if (item.role != null) {
                        Iterator<String> iterator = item.role.iterator();
                        while (iterator.hasNext()) {
                            String role = iterator.next();
                            if (TextUtils.equals(role, RoleData.VIP)) {
                                iterator.remove();
                            }
                        }
                    }
                }
                if (selectFightMemberBean.role == null) {
                    List<String> setVipList = new ArrayList<>();
                    setVipList.add(RoleData.VIP);
                    selectFightMemberBean.role = setVipList;
                } else {
                    selectFightMemberBean.role.add(RoleData.VIP);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void sendMsgFailure(String msg) {
                MyToast.showText(mContext, msg);
            }

            @Override
            public void sendMsgInvalid(String msg) {
                MyToast.showText(mContext, "对局已结束");
            }
        });
    }

    /**
     * Sends the member's roles with GUNNER added or removed according to the switch, keeping the
     * other roles in their order.
     */
    private void setGunner(boolean isChecked) {
        List<String> sendRoleList = new ArrayList<>();
        if (selectFightMemberBean.role != null) {
            // GUNNER is filtered out first and then appended only when checked. For example,
            // [GUNNER, MEDIC] becomes [MEDIC] when unchecked, and [MEDIC, GUNNER] when checked.
            for (int i = 0; i < selectFightMemberBean.role.size(); i++) {
                if (TextUtils.equals(selectFightMemberBean.role.get(i), RoleData.GUNNER)) {
                    //移除炮兵
                } else {
                    sendRoleList.add(selectFightMemberBean.role.get(i));
                }
            }
        }
        // Because of the filter above, the contains check sees a list without GUNNER, so a checked
        // switch always appends exactly one GUNNER.
        if (isChecked) {
            if (!sendRoleList.contains(RoleData.GUNNER)) {
                sendRoleList.add(RoleData.GUNNER);
            }
        }
        RoleData changeRole = new RoleData();
        changeRole.cmd = "Role";
        changeRole.user = sharePreferenceUtil.getUserId();
        changeRole.fight = fight;
        changeRole.role = sendRoleList;
        changeRole.targetUser = selectFightMemberBean.user;
        changeRole.team = selectFightMemberBean.team;
        socketService.sendSocketMsg(changeRole, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                // On success the member's role list is replaced with exactly the list that was
                // sent.
                selectFightMemberBean.role = sendRoleList;
                // Only the adapter of the member's team is refreshed, and the counters are
                // untouched, because membership does not change.
                if (TextUtils.equals(selectFightMemberBean.team, "蓝队")) {
                    blueAdapter.notifyDataSetChanged();
                } else {
                    redAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void sendMsgFailure(String msg) {
                MyToast.showText(mContext, msg);
            }

            @Override
            public void sendMsgInvalid(String msg) {
                MyToast.showText(mContext, "对局已结束");
            }
        });
    }

    /**
     * Same flow as setGunner, but for MEDIC. For example, [VIP] checked is sent as [VIP, MEDIC],
     * and [MEDIC, GUNNER] unchecked is sent as [GUNNER].
     */
    private void setMedic(boolean isChecked) {
        List<String> sendRoleList = new ArrayList<>();
        if (selectFightMemberBean.role != null) {
            for (int i = 0; i < selectFightMemberBean.role.size(); i++) {
                if (TextUtils.equals(selectFightMemberBean.role.get(i), RoleData.MEDIC)) {
                    //移除医疗兵
                } else {
                    sendRoleList.add(selectFightMemberBean.role.get(i));
                }
            }
        }
        if (isChecked) {
            if (!sendRoleList.contains(RoleData.MEDIC)) {
                sendRoleList.add(RoleData.MEDIC);
            }
        }
        RoleData changeRole = new RoleData();
        changeRole.cmd = "Role";
        changeRole.user = sharePreferenceUtil.getUserId();
        changeRole.fight = fight;
        changeRole.role = sendRoleList;
        changeRole.targetUser = selectFightMemberBean.user;
        changeRole.team = selectFightMemberBean.team;
        socketService.sendSocketMsg(changeRole, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                selectFightMemberBean.role = sendRoleList;
                if (TextUtils.equals(selectFightMemberBean.team, "蓝队")) {
                    blueAdapter.notifyDataSetChanged();
                } else {
                    redAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void sendMsgFailure(String msg) {
                MyToast.showText(mContext, msg);
            }

            @Override
            public void sendMsgInvalid(String msg) {
                MyToast.showText(mContext, "对局已结束");
            }
        });
    }

    /**
     * The two counters show the current sizes of the red and blue lists. They are called after
     * every change in membership.
     */
    private void setGroupNum() {
        redNum.setText(redDataList.size() + "");
        blueNum.setText(blueDataList.size() + "");
    }

    @Override
    public void receiveMsg(String type, String msg) {
        if (type.equals("Ready")) {
            Type type1 = new TypeToken<SocketBean<FightMemberBean>>() {
            }.getType();
            SocketBean<FightMemberBean> bean = new Gson().fromJson(msg, type1);
            FightMemberBean item = bean.data;
            // A Ready member is added only if its user id is in neither list, so a repeated Ready
            // for the same user adds nothing.
            boolean exist = false;
            if (redDataList.size() > 0) {
                exist = chatMemberExist(item.user, redDataList);
            }
            if (!exist && blueDataList.size() > 0) {
                exist = chatMemberExist(item.user, blueDataList);
            }
            // A new member is placed only by device grouping. If the grouping matches neither
            // team, it is not added, but the counters are still refreshed.
            if (!exist) {
                if (MyUtil.groupByBlueTooth(item.bleName).equals("红队")) {
                    redDataList.add(item);
                    redAdapter.notifyDataSetChanged();
                } else if (MyUtil.groupByBlueTooth(item.bleName).equals("蓝队")) {
                    blueDataList.add(item);
                    blueAdapter.notifyDataSetChanged();
                }

                setGroupNum();
            }
        } else if (type.equals("Team")) {
            Type type1 = new TypeToken<SocketBean<TeamData>>() {
            }.getType();
            SocketBean<TeamData> bean = new Gson().fromJson(msg, type1);
            TeamData item = bean.data;
            refreshData();
        } else if (type.equals("Role")) {
            Type type1 = new TypeToken<SocketBean<RoleData>>() {
            }.getType();
            SocketBean<RoleData> bean = new Gson().fromJson(msg, type1);
            RoleData item = bean.data;
            receiveRole(item);
        } else if (type.equals("Delete")) {
            Type type1 = new TypeToken<SocketBean<DeleteData>>() {
            }.getType();
            SocketBean<DeleteData> bean = new Gson().fromJson(msg, type1);
            DeleteData item = bean.data;
            receiveDelete(item.targetUser, item.team);
        }
    }

    /**
     * Looks for targetUser only in the list named by roleData.team, replaces that member's roles,
     * and moves it to the top. A team label that matches neither list, or a user that is not
     * found, changes nothing.
     */
    public void receiveRole(RoleData roleData) {
        if (TextUtils.equals(roleData.team, "红队")) {
            for (int i = 0; i < redDataList.size(); i++) {
                FightMemberBean item = redDataList.get(i);
                // Removing inside the loop is fine here, because the method returns right after
                // handling the first match.
                if (roleData.targetUser == item.user) {
                    redDataList.remove(item);
                    item.role = roleData.role;
                    // The updated member is reinserted at index 0. For example, red [A, B, C] with
                    // a role update for C becomes [C, A, B].
                    redDataList.add(0, item);
                    redAdapter.notifyDataSetChanged();
                    //刷新UI
                    return;
                }
            }
        } else if (TextUtils.equals(roleData.team, "蓝队")) {
            for (int i = 0; i < blueDataList.size(); i++) {
                FightMemberBean item = blueDataList.get(i);
                if (roleData.targetUser == item.user) {
                    blueDataList.remove(item);
                    item.role = roleData.role;
                    blueDataList.add(0, item);
                    blueAdapter.notifyDataSetChanged();
                    //刷新UI
                    return;
                }
            }
        }
        //无需给用户设置角色
    }

    /**
     * Removes the first member with this user id from the list named by oldTeam and updates the
     * counters. A member in the other list, or a team label that matches neither, is not touched.
     */
    public void receiveDelete(int user, String oldTeam) {
        if (TextUtils.equals(oldTeam, "红队")) {
            for (int i = 0; i < redDataList.size(); i++) {
                if (user == redDataList.get(i).user) {
                    // Removal is by index, and the method returns at once, so the loop never
                    // continues over the shifted list.
                    redDataList.remove(i);
                    redAdapter.notifyDataSetChanged();
                    setGroupNum();
                    //刷新UI
                    return;
                }
            }
        } else if (TextUtils.equals(oldTeam, "蓝队")) {
            for (int i = 0; i < blueDataList.size(); i++) {
                if (user == blueDataList.get(i).user) {
                    blueDataList.remove(i);
                    blueAdapter.notifyDataSetChanged();
                    setGroupNum();
                    //刷新UI
                    return;
                }
            }
        }
    }

    /**
     * Linear search by user id. It returns false for an empty list.
     */
    private boolean chatMemberExist(int user, List<FightMemberBean> dataList) {
        for (FightMemberBean item : dataList) {
            if (item.user == user) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds one red-team row. A new role-label list and adapter are created on every bind. The
     * previous decoration is removed first, so a recycled row does not stack spacing.
     */
    private class TeamRedAdapter extends BaseQuickAdapter<FightMemberBean, BaseViewHolder> {
        public TeamRedAdapter(List<FightMemberBean> data) {
            // Every row uses the same item layout. The red or blue look comes from the resources
            // set in convert.
            super(R.layout.item_fight_group_h, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FightMemberBean item) {
            LinearLayout layoutLeft = helper.getView(R.id.fight_member_layout);
            layoutLeft.setBackgroundResource(R.mipmap.horizontal_r_fight_group_red_bg);
            // Row width uses the same 474 design width as the list, scaled by screenHeight.
            MyUtil.setMarginLayoutParamsWidth(layoutLeft, screenHeight, 474, -2, 0, 0, 0, 0);
            MyUtil.setViewPadding(layoutLeft, screenHeight, 15, 15, 15, 15);
            FrameLayout frameLayout = helper.getView(R.id.image_user_layout);
            MyUtil.setMarginLayoutParams(frameLayout, screenHeight, 90, 90, 0, 0, 0, 18);
            ImageView imageUser = helper.getView(R.id.user_img);
            MyUtil.setImageWithErrorEmpty(mContext.getApplicationContext(), item.userPhoto, imageUser,
                    R.mipmap.ic_avator_square, R.mipmap.ic_avator_square);
            View roleLayout = helper.getView(R.id.role_layout);
            MyUtil.setMarginLayoutParamsNoSize(roleLayout, screenHeight, 5, 0, 0, 0);
            ImageView roleImg = helper.getView(R.id.role_btn);
            roleImg.setImageResource(R.mipmap.horizontal_r_fight_group_red_leader_btn);
            MyUtil.setMarginLayoutParams(roleImg, screenHeight, 111, 45, 0, 0, 0, 0);
            // Registers the role button as a child view, so its taps reach onItemChildClick
            // instead of onItemClick.
            helper.addOnClickListener(R.id.role_btn);
            // roleList is attached to the decoration and the adapter before it is filled, so the
            // notify after the loop makes the filled labels appear.
            List<String> roleList = new ArrayList<>();
            RecyclerView recyclerView = helper.getView(R.id.role_recycler);
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
            // Only the decoration at index 0 is removed, so each bind leaves a single decoration
            // on a recycled row.
            if (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.removeItemDecorationAt(0);
            }
            recyclerView.addItemDecoration(new HorizontalItemDecoration(MyUtil.dip2px(mContext, 2), roleList, false));
            RoleItemAdapter roleItemAdapter = new RoleItemAdapter(roleList);
            recyclerView.setAdapter(roleItemAdapter);
            // Each known role constant adds its label in the order of item.role. Roles matching
            // none of the four constants add nothing, and a null role list shows no labels.
            if (item.role != null) {
                for (String role : item.role) {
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
            helper.setText(R.id.user_name, item.userName);
            helper.setText(R.id.ble_name, item.bleName);
            // A sex value of 0 shows the girl icon, and any other value shows the boy icon.
            if (item.sex == 0) {
                helper.setImageResource(R.id.user_sex, R.mipmap.horizontal_fight_team_girl);
            } else {
                helper.setImageResource(R.id.user_sex, R.mipmap.horizontal_fight_team_boy);
            }
            // The level image is looked up through MyUtil.cutLevel and MyUtil.getUserLevelImg, and
            // it is set only when the lookup finds one.
            if (MyUtil.getUserLevelImg().get(MyUtil.cutLevel(item.level)) != null) {
                helper.setImageResource(R.id.user_level, MyUtil.getUserLevelImg().get(MyUtil.cutLevel(item.level)));
            }
        }
    }

    /**
     * Binds one blue-team row the same way as TeamRedAdapter. The only differences are the blue
     * background, the blue role button image, and a scaled design margin of 5 on the role button.
     */
    private class TeamBlueAdapter extends BaseQuickAdapter<FightMemberBean, BaseViewHolder> {
        public TeamBlueAdapter(List<FightMemberBean> data) {
            super(R.layout.item_fight_group_h, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FightMemberBean item) {
            LinearLayout layoutLeft = helper.getView(R.id.fight_member_layout);
            layoutLeft.setBackgroundResource(R.mipmap.horizontal_r_fight_group_blue_bg);
            MyUtil.setMarginLayoutParamsWidth(layoutLeft, screenHeight, 474, -2, 0, 0, 0, 0);
            MyUtil.setViewPadding(layoutLeft, screenHeight, 15, 15, 15, 15);
            FrameLayout frameLayout = helper.getView(R.id.image_user_layout);
            MyUtil.setMarginLayoutParams(frameLayout, screenHeight, 90, 90, 0, 0, 0, 18);
            ImageView imageUser = helper.getView(R.id.user_img);
            MyUtil.setImageWithErrorEmpty(mContext.getApplicationContext(), item.userPhoto, imageUser,
                    R.mipmap.ic_avator_square, R.mipmap.ic_avator_square);
            View roleLayout = helper.getView(R.id.role_layout);
            MyUtil.setMarginLayoutParamsNoSize(roleLayout, screenHeight, 5, 0, 0, 0);
            ImageView roleImg = helper.getView(R.id.role_btn);
            roleImg.setImageResource(R.mipmap.horizontal_r_fight_group_blue_leader_btn);
            MyUtil.setMarginLayoutParams(roleImg, screenHeight, 111, 45, 0, 0, 5, 0);
            helper.addOnClickListener(R.id.role_btn);
            List<String> roleList = new ArrayList<>();
            RecyclerView recyclerView = helper.getView(R.id.role_recycler);
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
            // Same single-decoration rule as the red rows: the old decoration is removed before a
            // new one is added.
            if (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.removeItemDecorationAt(0);
            }
            recyclerView.addItemDecoration(new HorizontalItemDecoration(MyUtil.dip2px(mContext, 2), roleList, false));
            RoleItemAdapter roleItemAdapter = new RoleItemAdapter(roleList);
            recyclerView.setAdapter(roleItemAdapter);
            if (item.role != null) {
                for (String role : item.role) {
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
            helper.setText(R.id.user_name, item.userName);
            helper.setText(R.id.ble_name, item.bleName);
            if (item.sex == 0) {
                helper.setImageResource(R.id.user_sex, R.mipmap.horizontal_fight_team_girl);
            } else {
                helper.setImageResource(R.id.user_sex, R.mipmap.horizontal_fight_team_boy);
            }
            if (MyUtil.getUserLevelImg().get(MyUtil.cutLevel(item.level)) != null) {
                helper.setImageResource(R.id.user_level, MyUtil.getUserLevelImg().get(MyUtil.cutLevel(item.level)));
            }
        }
    }

    /**
     * Shows each string as the text of a RoundTextView. It backs the one-row role recycler from
     * initRoleRecyclerView.
     */
    public class RoleAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public RoleAdapter(List<String> data) {
            super(R.layout.item_fight_role, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            RoundTextView roundImg = helper.getView(R.id.role_img);
            roundImg.setText(item);
        }
    }

    /**
     * Optional callbacks fired after the dialog has handled a tap. The red or blue method is
     * chosen by which adapter was tapped, and positions refer to that adapter's list at tap time.
     */
    public interface OnItemClickListener {
        void onRedItemClick(BaseQuickAdapter adapter, View view, int position);

        void onBlueItemClick(BaseQuickAdapter adapter, View view, int position);

        void onRedItemChildClick(BaseQuickAdapter adapter, View view, int position);

        void onBlueItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }
}
