/*
 * Builds a referee's room-creation screen. It reads the mode code and label from the launching
 * intent and asks the socket presenter for every target. The targets are shown eight per page as
 * four-column grids in a pager, with a horizontal strip of the chosen targets below. Tapping a
 * grid cell toggles the target's isSelect flag and keeps the strip's list in step, and deleting
 * from the strip clears the flag again by matching target names. The action bar's right button
 * checks the room name and selection, sends a "Group" message with the mode, target names, name
 * and user, and closes the screen once the send succeeds.
 */
package com.mirozo.qzqfightoutside.fighttarget.referee.createRoom;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.BaseImmersiveActivity;
import com.mirozo.qzqfightoutside.fighttarget.bean.TargetItemBean;
import com.mirozo.qzqfightoutside.fighttarget.referee.RFightTargetPresenter;
import com.mirozo.qzqfightoutside.fighttarget.socketData.CreateGroupData;
import com.mirozo.qzqfightoutside.fighttarget.socketData.GetTargetData;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.socket.data.SocketBean;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.deciration.SpaceItemDecoration;
import com.mirozo.qzqfightoutside.widget.viewPager.FitViewPager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CreateTargetRoomActivity extends BaseImmersiveActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Control-side codes set by the radio group; TYPE_WEB makes the create request send the web
     * variant of the mode code.
     */
    private final int TYPE_USER = 1;
    private final int TYPE_WEB = 2;

    private LinearLayout actionbarLayout;
    private Button actionbarRight;     //标题的右侧按钮
    private ImageView actionbarBack;

    private ImageView leftBtn;
    private ImageView rightBtn;
    private FitViewPager viewPager;
    private RecyclerView selectRecycler;
    private LinearLayout createHeaderLayout;
    private RelativeLayout tipsLayout;     //任务控制方
    private LinearLayout viewpagerLayout; //靶子列表
    private LinearLayout selectTargetMsgLayout;//选择的靶子信息
    private TextView selectTargetMsg; //选择的靶子信息
    private LinearLayout allTargetMsgLayout;//所有的靶子信息
    private TextView allTargetMsg; //所有的靶子信息

    private EditText groupName; //房间名称
    private TextView mode;  // 模式名称
    private TextView targetTips; //靶子提示
    private RadioGroup controlChoose; //控制方选择

    /**
     * Mode code from the intent, 0 when the extra is absent; initView and onClick treat 7 and 8
     * the same way as 4 and 5.
     */
    private int createType; // 0 自由射击  4 顺序打靶  5 随机打靶
    private String createTypeName;

    private int controlType = TYPE_USER;

    private RFightTargetPresenter fightTargetService;

    /**
     * This list is handed to selectRecyclerAdapter, whose addData and remove calls change it, so
     * selectList.size() is the number of entries shown in the strip.
     */
    private List<TargetItemBean> selectList = new ArrayList<>(); //被选择的靶子列表
    /**
     * Every target from the last GetTarget reply, in reply order.
     */
    private List<TargetItemBean> dataList = new ArrayList<>();

    /**
     * Pages of dataList made with subList, eight beans each, so a bean on a page is the same
     * object held in dataList and a change to its isSelect shows through both.
     */
    private List<List<TargetItemBean>> cutList = new ArrayList<>();

    private SelectRecyclerAdapter selectRecyclerAdapter;

    /**
     * One inflated grid per page of cutList, in the same index order, so viewList.get(j) draws
     * cutList.get(j); MyPagerAdapter shows these as its pages.
     */
    private List<RecyclerViewHolder> viewList = new ArrayList<>();

    /**
     * Number of targets whose groupId is 0; the "可选" figure is this count minus the selection
     * size.
     */
    private int free = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_target_room);
        // Both extras are set by the launching screen; a missing name falls back to the
        // free-shooting label shown in the mode field.
        createType = getIntent().getIntExtra("target_group_type", 0);
        createTypeName = getIntent().getStringExtra("target_group_type_name");
        if (TextUtils.isEmpty(createTypeName)) {
            createTypeName = "自由射击";
        }
        fightTargetService = RFightTargetPresenter.getInstance(getApplicationContext());
        // initView must run before initSocket, because the reply callback writes to allTargetMsg
        // and the arrow buttons that initView looks up.
        initView();
        initSocket();
        initSelectRecyclerView();
    }

    private void initView() {
        actionbarLayout = (LinearLayout) findViewById(R.id.actionbar_layout);
        setImmersiveBar(actionbarLayout);
        actionbarRight = (Button) findViewById(R.id.actionbar_right);
        actionbarBack = (ImageView) findViewById(R.id.actionbar_back);

        createHeaderLayout = (LinearLayout) findViewById(R.id.create_header_layout);
        tipsLayout = (RelativeLayout) findViewById(R.id.tips_layout);
        viewpagerLayout = (LinearLayout) findViewById(R.id.viewpager_layout);
        selectTargetMsgLayout = (LinearLayout) findViewById(R.id.select_target_msg_layout);
        allTargetMsgLayout = (LinearLayout) findViewById(R.id.all_target_msg_layout);
        selectTargetMsg = (TextView) findViewById(R.id.select_target_msg);
        allTargetMsg = (TextView) findViewById(R.id.all_target_msg);
        leftBtn = (ImageView) findViewById(R.id.left_btn);
        rightBtn = (ImageView) findViewById(R.id.right_btn);

        setHeaderSize(createHeaderLayout);
        setViewSize(viewpagerLayout);
        setViewSize(tipsLayout);
        setViewSize(selectTargetMsgLayout);
        setViewSize(allTargetMsgLayout);

        mode = (TextView) findViewById(R.id.mode);
        groupName = (EditText) findViewById(R.id.group_name);
        targetTips = (TextView) findViewById(R.id.target_tips);


        actionbarRight.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        actionbarBack.setOnClickListener(this);

        // Modes 4 and 7 show the first tip and modes 5 and 8 the second; any other mode leaves
        // targetTips with the visibility set in the layout.
        if (createType == 4 || createType == 7) {
            targetTips.setVisibility(View.VISIBLE);
            targetTips.setText(resource.getString(R.string.create_target_tips1));
        } else if (createType == 5 || createType == 8) {
            targetTips.setVisibility(View.VISIBLE);
            targetTips.setText(resource.getString(R.string.create_target_tips2));

        }

        mode.setText(createTypeName);

        controlChoose = (RadioGroup) findViewById(R.id.control_choose);
        // The listener only stores the choice in controlType; it is read when the create button is
        // tapped.
        controlChoose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.user_control:
                        controlType = TYPE_USER;
                        break;
                    case R.id.web_control:
                        controlType = TYPE_WEB;
                        break;
                }
            }
        });

    }

    /**
     * The width is 1037/1080 of the screen and the height keeps a 1035:373 ratio. Example: on a
     * 1080 px wide screen the width is 1037 and the height is 1037*373/1035 = 373 after integer
     * division. The cast requires the parent to be a LinearLayout.
     */
    private void setHeaderSize(View v) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
        params.width = screenWidth * 1037 / 1080;
        params.height = params.width * 373 / 1035;
        v.setLayoutParams(params);
    }

    /**
     * The width is 1035/1080 of the screen, and a height of -2 is LayoutParams.WRAP_CONTENT, so
     * the content sets the height.
     */
    private void setViewSize(View v) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
        params.width = screenWidth * 1035 / 1080;
        params.height = -2;
        v.setLayoutParams(params);
    }

    /**
     * A fixed 95dp height keeps the strip the same size whether it holds no targets or many.
     */
    private void setSelectRecyclerViewSize(View v) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
        params.width = screenWidth * 1035 / 1080;
        params.height = MyUtil.dip2px(this, 95);
        v.setLayoutParams(params);
    }

    /**
     * initSocket(true) reports whether a link exists, and the target list is requested only then;
     * without a link viewPager stays null, and the arrow handlers return early.
     */
    private void initSocket() {
        boolean isLink = fightTargetService.initSocket(true);
        if (isLink) {
            refreshData();
        }

    }

    /**
     * Sends GetTarget with all=true for this user and parses the reply as a SocketBean holding a
     * TargetItemBean list. It then replaces dataList, counts the free targets, and builds the
     * pages before the pager, because initViewPage hands the filled viewList to the adapter.
     */
    private void refreshData() {
        //发送获取靶子数据
        GetTargetData data = new GetTargetData();
        data.cmd = "GetTarget";
        data.user = fightTargetService.getUserId();
        data.all = true;

        fightTargetService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                Type type = new TypeToken<SocketBean<List<TargetItemBean>>>() {
                }.getType();
                SocketBean<List<TargetItemBean>> targetItemBean = new Gson().fromJson(msg, type);
                dataList.clear();
                dataList.addAll(targetItemBean.data);
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i).groupId == 0) {
                        free += 1;
                    }
                }
                initData();
                initViewPage();
            }

            @Override
            public void sendMsgFailure(String msg) {
                MyToast.showText(CreateTargetRoomActivity.this, msg);
            }

            @Override
            public void sendMsgInvalid(String msg) {
                MyToast.showText(CreateTargetRoomActivity.this, msg);
            }
        });
    }

    private void initSelectRecyclerView() {
        selectRecycler = (RecyclerView) findViewById(R.id.select_recycler);
        setSelectRecyclerViewSize(selectRecycler);
        // A one-row horizontal staggered grid, so the selected targets form a single line that
        // scrolls sideways.
        selectRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        selectRecyclerAdapter = new SelectRecyclerAdapter(selectList);
        selectRecyclerAdapter.setOnItemClickListener(this);
        selectRecyclerAdapter.setOnItemChildClickListener(this);
        selectRecycler.setAdapter(selectRecyclerAdapter);
    }

    private void initData() {
        // Example: 19 targets give pages of 8, 8 and 3, and the arrows show because 19 > 8. With
        // eight or fewer targets there is one page, and the arrows are made INVISIBLE, which keeps
        // their layout space.
        cutList = groupListByQuantity(dataList, 8);
        for (int i = 0; i < cutList.size(); i++) {
            viewList.add(getRecyclerView(cutList.get(i)));
        }
        if (dataList.size() > 8) {
            leftBtn.setVisibility(View.VISIBLE);
            rightBtn.setVisibility(View.VISIBLE);
        } else {
            leftBtn.setVisibility(View.INVISIBLE);
            rightBtn.setVisibility(View.INVISIBLE);
        }

        setAllTargetMsg();

    }

    private void initViewPage() {
        // The pager is looked up only here, after data has arrived, which is why the arrow
        // handlers check it for null.
        viewPager = (FitViewPager) findViewById(R.id.vp);
        MyPagerAdapter adapter = new MyPagerAdapter(this, viewList);
        viewPager.setAdapter(adapter);
    }

    /**
     * Splits source into n consecutive sublist views whose sizes differ by at most one, with the
     * first size%n pieces one item longer. Example: 10 items with n=3 give remainder 1 and base 3,
     * so the pieces are [0,4), [4,7) and [7,10). An n of 0 throws ArithmeticException.
     */
    public static <T> List<List<T>> averageAssign(List<T> source, int n) {
        List<List<T>> result = new ArrayList<List<T>>();
        //余数
        int remaider = source.size() % n;
        //每份的基本数量
        int number = source.size() / n;
        //偏移量
        int offset = 0;
        for (int i = 0; i < n; i++) {
            List<T> value;
            if (remaider > 0) {
                value = source.subList(i * number + offset, (i + 1) * number + offset + 1);
                remaider--;
                offset++;
            } else {
                value = source.subList(i * number + offset, (i + 1) * number + offset);
            }
            result.add(value);
        }
        return result;
    }

    /**
     * Walks the list in steps of quantity and clips the last end to the size. Example: 19 items
     * with quantity 8 give [0,8), [8,16) and [16,19). An empty list gives an empty result, and
     * each group is a subList view of the input.
     */
    private <T> List<List<T>> groupListByQuantity(List<T> list, int quantity) {
        List<List<T>> groupList = new ArrayList<List<T>>();
        if (list == null | list.size() == 0) {
            return groupList;
        }

        int startIndex = 0;
        while (startIndex < list.size()) {
            int endIndex = startIndex + quantity;
            endIndex = endIndex > list.size() ? list.size() : endIndex;
            groupList.add(list.subList(startIndex, endIndex));
            startIndex = endIndex;
        }

        return groupList;

    }

    /**
     * Inflates one page holding a four-column grid with 8dp spacing over the given slice. Item
     * clicks go to this activity's onItemClick, which tells grid taps from strip taps by comparing
     * the adapter instance.
     */
    private RecyclerViewHolder getRecyclerView(List<TargetItemBean> list) {
        RecyclerViewHolder recyclerViewHolder = new RecyclerViewHolder();
        View view = getLayoutInflater().inflate(R.layout.recyclerview_no_refresh_wrap, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new SpaceItemDecoration(MyUtil.dip2px(this, 8), 4));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        TargetRecyclerAdapter recyclerAdapter = new TargetRecyclerAdapter(list);
        recyclerAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(recyclerAdapter);

        recyclerViewHolder.view = view;
        recyclerViewHolder.recyclerView = recyclerView;
        recyclerViewHolder.adapter = recyclerAdapter;

        return recyclerViewHolder;

    }

    private void setAllTargetMsg() {
        // Example: 12 targets, 9 of them free and 2 selected, show "总数：12   可选：7".
        allTargetMsg.setText("总数：" + dataList.size() + "   可选：" + (free - selectList.size()));
    }

    private void setSelectTargetMsg() {
        selectTargetMsg.setText("已选：" + selectList.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.actionbar_right:
                // The checks run in order: a non-empty room name, then at least one target, then
                // at least two targets for modes 4, 5, 7 and 8; each failure shows a toast and
                // sends nothing.
                if (TextUtils.isEmpty(groupName.getText().toString())) {
                    MyToast.showText(this, "房间号不能空");
                    return;
                }

                if (selectList.size() == 0) {
                    MyToast.showText(this, "未选择靶子");
                    return;
                }

                if (createType == 5 || createType == 8 || createType == 4 || createType == 7) {
                    if (selectList.size() < 2) { // 顺序/随机打靶需要多个靶子
                        MyToast.showText(this, "需要选择两个或以上的靶子");
                        return;
                    }
                }

                CreateGroupData groupData = new CreateGroupData();
                groupData.cmd = "Group";
                // The remap goes into a local, so createType keeps the chosen mode between taps.
                // Only 0, 4 and 5 are mapped.
                int type = createType;
                // With web control, 0 becomes 6, 4 becomes 7 and 5 becomes 8; any other code is
                // sent unchanged.
                if (controlType == TYPE_WEB) { //说明是web的创建
                    if (createType == 0) {
                        type = 6;
                    } else if (createType == 4) {
                        type = 7;
                    } else if (createType == 5) {
                        type = 8;
                    }
                }
                groupData.type = type;

                // Only target names are sent, in the order they were added to the strip.
                List<String> targets = new ArrayList<>();
                for (int i = 0; i < selectList.size(); i++) {
                    targets.add(selectList.get(i).targetName);
                }
                groupData.targets = targets;
                groupData.name = groupName.getText().toString();
                groupData.user = fightTargetService.getUserId();

                // On success the presenter's group list is refreshed before the screen closes; a
                // failure or an invalid reply only shows a toast and leaves the form as it was, so
                // it can be sent again.
                fightTargetService.sendSocketMsg(groupData, new MessageQueen.OnSendMsgCallback() {
                    @Override
                    public void sendMsgSuccess(String msg) {
                        MyToast.showText(CreateTargetRoomActivity.this, "创建成功");
                        fightTargetService.refreshGroupList();
                        finish();
                    }

                    @Override
                    public void sendMsgFailure(String msg) {
                        MyToast.showText(CreateTargetRoomActivity.this, msg);
                    }

                    @Override
                    public void sendMsgInvalid(String msg) {
                        MyToast.showText(CreateTargetRoomActivity.this, msg);
                    }
                });
                break;
            case R.id.left_btn:
                if (viewPager == null) {
                    return;
                }
                // Moves back one page and stops at the first page.
                if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }

                break;
            case R.id.right_btn:
                if (viewPager == null) {
                    return;
                }
                // Moves forward one page; ViewPager clamps an index past its last page to that
                // page.
                if (viewPager.getCurrentItem() < viewList.size()) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
                break;
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int i) {
        // Only delete buttons in the strip are handled. The tapped bean is matched by targetName
        // across every page, removed from the strip, unselected and redrawn in its grid, and then
        // both counters are refreshed.
        if (adapter == selectRecyclerAdapter) {
            int id = view.getId();
            if (id == R.id.delete_btn) {
                TargetItemBean targetItemBean = (TargetItemBean) adapter.getData().get(i);
                for (int j = 0; j < cutList.size(); j++) {
                    for (int k = 0; k < cutList.get(j).size(); k++) {
                        if (TextUtils.equals(targetItemBean.targetName, cutList.get(j).get(k).targetName)) {
                            selectRecyclerAdapter.remove(i);
                            cutList.get(j).get(k).isSelect = false;
                            viewList.get(j).adapter.notifyItemChanged(k);
                            setSelectTargetMsg();
                            setAllTargetMsg();
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
        // Only grid taps are handled here. In mode 0, once one target is chosen every later grid
        // tap is refused, including a tap on that same target, so the only way to deselect it is
        // the strip's delete button.
        if (adapter != selectRecyclerAdapter) {
            if (createType == 0 && selectList.size() > 0) {
                MyToast.showText(this, "该模式只能绑定一个靶子");
                return;
            }
            TargetItemBean targetItemBean = (TargetItemBean) adapter.getData().get(i);
            // Only targets not bound to a group (groupId 0) can be toggled. Deselecting removes
            // the first strip entry with the same name, and selecting appends the bean itself to
            // the strip.
            if (targetItemBean.groupId == 0) {
                targetItemBean.isSelect = !targetItemBean.isSelect;
                adapter.notifyItemChanged(i);
                if (!targetItemBean.isSelect) {
                    for (int j = 0; j < selectList.size(); j++) {
                        if (TextUtils.equals(selectList.get(j).targetName, targetItemBean.targetName)) {
                            selectRecyclerAdapter.remove(j);
                            break;
                        }
                    }
                } else {
                    selectRecyclerAdapter.addData(targetItemBean);
                }
                setSelectTargetMsg();
                setAllTargetMsg();
            } else {
                MyToast.showText(this, "靶子已被绑定");
            }

        }

    }

    /**
     * Strip adapter; registering delete_btn as a child click makes those taps reach
     * onItemChildClick instead of onItemClick.
     */
    private class SelectRecyclerAdapter extends BaseQuickAdapter<TargetItemBean, BaseViewHolder> {

        public SelectRecyclerAdapter(List<TargetItemBean> data) {
            super(R.layout.item_view_select_target, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TargetItemBean item) {
            helper.setText(R.id.target_name, item.targetName);
            helper.addOnClickListener(R.id.delete_btn);
        }
    }

    /**
     * The image follows the bean's state: bound to a group, free and selected, or free and
     * unselected.
     */
    private class TargetRecyclerAdapter extends BaseQuickAdapter<TargetItemBean, BaseViewHolder> {
        public TargetRecyclerAdapter(List<TargetItemBean> data) {
            super(R.layout.item_view_target, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TargetItemBean item) {
            helper.setText(R.id.target_name, item.targetName);
            //根据靶子的参数 更新靶子图片
            if (item.groupId != 0) {
                helper.setImageResource(R.id.target_img, R.mipmap.create_group_target_0);
            } else {
                if (item.isSelect) {
                    helper.setImageResource(R.id.target_img, R.mipmap.create_group_target_1);
                } else {
                    helper.setImageResource(R.id.target_img, R.mipmap.create_group_target_2);
                }
            }

        }
    }


    /**
     * Keeps a page's root view together with its grid and adapter, so a deletion from the strip
     * can redraw the matching cell through viewList.
     */
    class RecyclerViewHolder {
        View view;
        RecyclerView recyclerView;
        TargetRecyclerAdapter adapter;
    }

    /**
     * Pages are prebuilt views. instantiateItem attaches the stored view and returns it as the
     * page key, so isViewFromObject compares by identity, and destroyItem only detaches the view,
     * which can then be attached again.
     */
    public class MyPagerAdapter extends PagerAdapter {
        private Context mContext;
        private List<RecyclerViewHolder> mData;


        public MyPagerAdapter(Context context, List<RecyclerViewHolder> data) {
            this.mContext = context;
            this.mData = data;
        }


        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mData.get(position).view);
            return mData.get(position).view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mData.get(position).view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


    }


}
