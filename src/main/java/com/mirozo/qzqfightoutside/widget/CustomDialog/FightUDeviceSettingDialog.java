/*
 * Shows a modal settings dialog with a four-column grid of five feel levels, 1 to 4 and then 0,
 * plus a voice on/off switch. show(int, boolean) fills the grid on its first call, highlights the
 * entry equal to the given level, and sets the switch to the given state. The views are found and
 * sized from screenHeight in onCreate, which runs on the first show, so setScreenHeight must come
 * before that. Cell taps and switch changes go unchanged to the two methods of OnChooseListener,
 * and the close image dismisses the dialog.
 */
package com.mirozo.qzqfightoutside.widget.CustomDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.mirozo.qzqfightoutside.widget.switchButton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class FightUDeviceSettingDialog extends AlertDialog implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener, SwitchButton.OnCheckedChangeListener {

    /**
     * Read in initView during onCreate; it stays zero if setScreenHeight was never called before
     * the first show.
     */
    private int screenHeight;
    private Context mContext;
    private ImageView closeImg;
    private LinearLayout settingInsideLayout;
    private RecyclerView recyclerView;
    /**
     * The adapter holds this same list, so the flag changes made in show(int, boolean) appear
     * after notifyDataSetChanged.
     */
    private List<FightFeelLevelBean> feelLevelList = new ArrayList<>();
    private FightFeelAdapter fightFeelAdapter;
    private OnChooseListener onChooseListener;
    private int level;
    /**
     * Found in initView, so it exists only after the first show; show(int, boolean) sets its state
     * after super.show().
     */
    private SwitchButton voiceSwitch;

    /**
     * onItemClick gets the raw adapter position, so position 4 stands for level 0 and positions 0
     * to 3 for levels 1 to 4; onCheckedChanged relays the voice switch.
     */
    public interface OnChooseListener {

        void onItemClick(BaseQuickAdapter adapter, View view, int position);
        void onCheckedChanged(SwitchButton view, boolean isChecked);

    }

    public void setOnChooseListener(OnChooseListener onChooseListener) {
        this.onChooseListener = onChooseListener;
    }

    /**
     * Each constructor keeps the context so the adapter can resolve colors through it.
     */
    public FightUDeviceSettingDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public FightUDeviceSettingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    public FightUDeviceSettingDialog(Context context, int themeResId, String s) {
        super(context, themeResId);
        this.mContext = context;
    }

    protected FightUDeviceSettingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }


    public FightUDeviceSettingDialog setCancelOutside(boolean isCancelOutSide) {
        setCanceledOnTouchOutside(isCancelOutSide);
        return this;
    }

    public FightUDeviceSettingDialog setCancel(boolean isCancel) {
        setCancelable(isCancel);
        return this;
    }


    /**
     * Takes effect only before the first show, since onCreate reads it once to size the views.
     */
    public FightUDeviceSettingDialog setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_fight_u_device_setting_dialog);
        initView();

    }

    private void initView() {

        closeImg = findViewById(R.id.close_img);
        closeImg.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(closeImg, screenHeight, 72, 72, 0, 8, 0, 10);
        settingInsideLayout = findViewById(R.id.setting_inside_layout);
        MyUtil.setMarginLayoutParams(settingInsideLayout, screenHeight, 894, 573, 0, 80, 0, 0);
        // Each padding is a value out of 1080 scaled by screenHeight with integer division; for
        // example, a height of 720 turns 70 into 70*720/1080 = 46.
        settingInsideLayout.setPadding(70*screenHeight/1080,70*screenHeight/1080,80*screenHeight/1080,80*screenHeight/1080);

        recyclerView = findViewById(R.id.recyclerView);
        // Four columns place levels 1 to 4 on the first row and the level 0 entry alone on the
        // second.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        recyclerView.addItemDecoration(new SpaceItemDecoration(MyUtil.dip2px(mContext, 8), 4));
        fightFeelAdapter = new FightFeelAdapter(feelLevelList);
        recyclerView.setAdapter(fightFeelAdapter);
        fightFeelAdapter.setOnItemClickListener(this);

        voiceSwitch=findViewById(R.id.voice_switch);
        // Switch changes come back to this dialog's onCheckedChanged, which forwards them.
        voiceSwitch.setOnCheckedChangeListener(this);

    }

    /**
     * Highlights the entry equal to level, so a level outside 0 to 4 leaves none highlighted, and
     * sets the voice switch to t_voiceSwitch.
     */
    public void show(int level,boolean t_voiceSwitch) {
        // Showing first runs onCreate on the first call, which creates fightFeelAdapter and finds
        // voiceSwitch; both are used below.
        super.show();
        this.level=level;
        // The entries are created only once; later calls reuse the list and only reset the flags.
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

        // Every flag is rewritten, so the previous selection is cleared; because the levels are
        // distinct, at most one stays true.
        for (int i=0;i<feelLevelList.size();i++){
            if (feelLevelList.get(i).level==this.level){
                feelLevelList.get(i).isSelect=true;
            }else {
                feelLevelList.get(i).isSelect=false;
            }
        }

        fightFeelAdapter.notifyDataSetChanged();
        // Sets the switch from the caller's value on each show, so the dialog keeps no voice state
        // of its own.
        voiceSwitch.setChecked(t_voiceSwitch);

    }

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
     * The highlight does not move here; it changes only when show(int, boolean) runs again.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (onChooseListener != null) {
            onChooseListener.onItemClick(adapter, view, position);
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        if (onChooseListener != null) {
            onChooseListener.onCheckedChanged(view, isChecked);
        }
    }

    /**
     * An inner class, so that convert can use the outer dialog's mContext for colors.
     */
    public class FightFeelAdapter extends BaseQuickAdapter<FightFeelLevelBean, BaseViewHolder> {
        public FightFeelAdapter(List<FightFeelLevelBean> data) {
            super(R.layout.item_feel_level, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FightFeelLevelBean item) {
            RoundLinearLayout hitLevelBg = helper.getView(R.id.hit_level_bg);
            // Selected cells get a colorFightNewText1 stroke and text; others get a colorFightBg
            // stroke and white text.
            if (item.isSelect) {
                hitLevelBg.setStrokeColor(mContext.getResources().getColor(R.color.colorFightNewText1));
                helper.setTextColor(R.id.level, mContext.getResources().getColor(R.color.colorFightNewText1));
            } else {
                hitLevelBg.setStrokeColor(mContext.getResources().getColor(R.color.colorFightBg));
                helper.setTextColor(R.id.level, mContext.getResources().getColor(R.color.white));
            }
            // Level 0 shows a fixed label; other levels show the prefix followed by the number, so
            // level 4 shows 级别4.
            if (item.level == 0) {
                helper.setText(R.id.level, "关闭");
            } else {
                helper.setText(R.id.level, "级别" + item.level);
            }


        }
    }

}
