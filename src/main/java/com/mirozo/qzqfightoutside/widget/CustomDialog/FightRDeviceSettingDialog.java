/*
 * Shows a modal dialog with a four-column grid of five feel levels, 1 to 4 and then 0, and
 * highlights the one equal to the level passed to show(int). The views are found and sized from
 * screenHeight in onCreate, which runs on the first show, so setScreenHeight has to come before
 * that. The grid's list is filled on the first show(int) and reused after that; each later call
 * only resets the selection flags and refreshes the adapter. Taps on a cell go unchanged to the
 * registered OnChooseListener, and the close image dismisses the dialog.
 */
package com.mirozo.qzqfightoutside.widget.CustomDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.fight.bean.FightFeelLevelBean;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.widget.deciration.SpaceItemDecoration;
import com.mirozo.qzqfightoutside.widget.roundView.RoundLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class FightRDeviceSettingDialog extends AlertDialog implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Read only in initView, which runs from onCreate on the first show; it stays zero if
     * setScreenHeight was never called.
     */
    private int screenHeight;
    private Context mContext;
    private ImageView closeImg;
    private LinearLayout deviceSettingLayout;
    private TextView deviceSettingTitle, deviceSettingTip;
    private RecyclerView recyclerView;
    /**
     * The adapter holds this same list, so changes made in show(int) appear once
     * notifyDataSetChanged runs.
     */
    private List<FightFeelLevelBean> feelLevelList = new ArrayList<>();
    private FightFeelAdapter fightFeelAdapter;
    private OnChooseListener onChooseListener;
    /**
     * The level last passed to show(int); the entry whose level equals it is the one highlighted.
     */
    private int level;


    /**
     * Receives the raw adapter position, not the level: positions 0 to 3 hold levels 1 to 4 and
     * position 4 holds level 0.
     */
    public interface OnChooseListener {

        void onItemClick(BaseQuickAdapter adapter, View view, int position);

    }



    public void setOnChooseListener(OnChooseListener onChooseListener) {
        this.onChooseListener = onChooseListener;
    }

    /**
     * Each constructor keeps the context so the adapter can look up colors through it.
     */
    public FightRDeviceSettingDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public FightRDeviceSettingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    public FightRDeviceSettingDialog(Context context, int themeResId, String s) {
        super(context, themeResId);
        this.mContext = context;
    }

    protected FightRDeviceSettingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }


    public FightRDeviceSettingDialog setCancelOutside(boolean isCancelOutSide) {
        setCanceledOnTouchOutside(isCancelOutSide);
        return this;
    }

    public FightRDeviceSettingDialog setCancel(boolean isCancel) {
        setCancelable(isCancel);
        return this;
    }


    /**
     * Has effect only if called before the first show, since initView reads the value when
     * onCreate builds the views.
     */
    public FightRDeviceSettingDialog setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_fight_r_device_setting_dialog);
        initView();

    }

    /**
     * Finds each view and passes it with screenHeight and fixed numbers to MyUtil, then wires the
     * close click and the level grid.
     */
    private void initView() {

        closeImg = findViewById(R.id.close_img);
        deviceSettingLayout = findViewById(R.id.device_setting_layout);
        MyUtil.setMarginLayoutParams(deviceSettingLayout, screenHeight, 1188, 768, 55, 0, 0, 33);
        closeImg.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(closeImg, screenHeight, 72, 72, 0, 0, 0, 0);

        deviceSettingTitle = findViewById(R.id.device_setting_title);
        MyUtil.setMarginLayoutParamsNoSize(deviceSettingTitle, screenHeight, 100, 0, 127, 0);
        deviceSettingTip = findViewById(R.id.device_setting_tip);
        MyUtil.setMarginLayoutParamsNoSize(deviceSettingTip, screenHeight, 80, 0, 127, 0);

        recyclerView = findViewById(R.id.recyclerView);
        // Four columns put levels 1 to 4 on the first row and the fifth entry, level 0, alone on
        // the second row.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        recyclerView.addItemDecoration(new SpaceItemDecoration(MyUtil.dip2px(mContext, 8), 4));
        MyUtil.setMarginLayoutParamsNoSize(recyclerView, screenHeight, 62, 0, 127, 127);
        fightFeelAdapter = new FightFeelAdapter(feelLevelList);
        recyclerView.setAdapter(fightFeelAdapter);
        // Cell taps come back to this dialog's onItemClick, which forwards them to the listener.
        fightFeelAdapter.setOnItemClickListener(this);


    }

    /**
     * Selects the entry matching level; for example, level 3 highlights position 2, while a value
     * outside 0 to 4 highlights nothing.
     */
    public void show(int level) {
        // Showing first makes onCreate run on the first call and create fightFeelAdapter;
        // notifying the adapter before that would find it null.
        super.show();
        this.level=level;
        // The five entries are built only once, so repeated calls keep the same list and only
        // reset the flags.
        if (feelLevelList.size()==0){
            FightFeelLevelBean fightFeelLevelBean0=new FightFeelLevelBean();
            fightFeelLevelBean0.level=1;
            FightFeelLevelBean fightFeelLevelBean1=new FightFeelLevelBean();
            fightFeelLevelBean1.level=2;

            FightFeelLevelBean fightFeelLevelBean2=new FightFeelLevelBean();
            fightFeelLevelBean2.level=3;

            FightFeelLevelBean fightFeelLevelBean3=new FightFeelLevelBean();
            fightFeelLevelBean3.level=4;
            FightFeelLevelBean fightFeelLevelBean4=new FightFeelLevelBean();
            fightFeelLevelBean4.level=0;

            feelLevelList.add(fightFeelLevelBean0);
            feelLevelList.add(fightFeelLevelBean1);
            feelLevelList.add(fightFeelLevelBean2);
            feelLevelList.add(fightFeelLevelBean3);
            feelLevelList.add(fightFeelLevelBean4);
        }

        // Every entry's flag is rewritten, which clears the previous selection; since the levels
        // are distinct, at most one entry stays selected.
        for (int i=0;i<feelLevelList.size();i++){
            if (feelLevelList.get(i).level==this.level){
                feelLevelList.get(i).isSelect=true;
            }else {
                feelLevelList.get(i).isSelect=false;
            }
        }

        fightFeelAdapter.notifyDataSetChanged();



    }

    /**
     * Shows without touching the list or the selection, so before any show(int) the grid is empty.
     */
    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.close_img:
                dismiss();
                break;

        }
    }

    /**
     * The selection is not changed here; the highlight moves only when show(int) runs again.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (onChooseListener != null) {
            onChooseListener.onItemClick(adapter,view,position);
        }
    }

    /**
     * An inner class, so that convert can read the outer dialog's mContext for colors.
     */
    public class FightFeelAdapter extends BaseQuickAdapter<FightFeelLevelBean, BaseViewHolder> {
        public FightFeelAdapter(List<FightFeelLevelBean> data) {
            super(R.layout.item_feel_level, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FightFeelLevelBean item) {
            RoundLinearLayout hitLevelBg = helper.getView(R.id.hit_level_bg);
            // Selected cells use colorFightNewText1 for both the stroke and the text; other cells
            // get a colorFightBg stroke and white text.
            if (item.isSelect){
                hitLevelBg.setStrokeColor(mContext.getResources().getColor(R.color.colorFightNewText1));
                helper.setTextColor(R.id.level,mContext.getResources().getColor(R.color.colorFightNewText1));
            }else {
                hitLevelBg.setStrokeColor(mContext.getResources().getColor(R.color.colorFightBg));
                helper.setTextColor(R.id.level,mContext.getResources().getColor(R.color.white));
            }
            // Level 0 gets a fixed label; any other level gets the prefix plus the number, so
            // level 2 shows 级别2.
            if (item.level==0){
                helper.setText(R.id.level,"关闭");
            }else {
                helper.setText(R.id.level,"级别"+item.level);
            }


        }
    }
}
