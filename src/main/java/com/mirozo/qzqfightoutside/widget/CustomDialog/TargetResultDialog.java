/*
 * Shows a modal result panel for a target-range group. The caller hands a GroupScoreBean to
 * show(GroupScoreBean). On the first display, onCreate inflates the layout, finds the views and
 * fills them; on later displays, setData refills the same views from the new bean. The fluent
 * setters return the dialog so options can be chained before showing. Button taps go to an
 * optional OnBtnListener, which receives the dialog and decides what to do with it.
 */
package com.mirozo.qzqfightoutside.widget.CustomDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.fighttarget.bean.GroupScoreBean;
import com.mirozo.qzqfightoutside.utils.MyUtil;

public class TargetResultDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Set in onCreate. It tells show(GroupScoreBean) whether the views exist yet, because before
     * that point setData would dereference null views.
     */
    private boolean isCreate;
    private Context mContext;
    private GroupScoreBean bean;  // 靶场小组总成绩Bean

    private LinearLayout dialogLayout;
    private ImageView userImg;
    private TextView userName;
    private TextView groupType;
    private TextView shotCount, shotTime, shotGrade, shotExp;
    private ImageView againBtn, exitBtn, shareBtn;
    private OnBtnListener onBtnListener;


    /**
     * The setting applies at once, but onCreate forces touch-outside cancelling off. A value set
     * before the first show is therefore overwritten; call this after showing to make it hold.
     */
    public TargetResultDialog setCancelOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    public TargetResultDialog setCancel(boolean cancel) {
        setCancelable(cancel);
        return this;
    }

    public TargetResultDialog setOnBtnListener(OnBtnListener onBtnListener) {
        this.onBtnListener = onBtnListener;
        return this;
    }

    /**
     * 传递成绩
     * @param bean
     */
    public void show(GroupScoreBean bean) {
        // The bean must be stored before show(), because on the first display onCreate calls
        // initView, which calls setData and reads this field.
        this.bean = bean;
        if (isCreate)
            setData();
        show();
    }

    /**
     * Precondition: bean and bean.group are non-null and the views have been found. The average is
     * the start-to-stop distance from MyUtil divided by the hit count, then by 1000, and labelled
     * in seconds. For example, a distance of 60000 with 4 hits gives 15000, then 15 seconds per
     * hit.
     */
    private void setData() {
        MyUtil.setAvatar(mContext.getApplicationContext(), bean.group.userPhoto, userImg);
        userName.setText(bean.group.userName);
        groupType.setText(bean.group.groupType);
        shotCount.setText(bean.count + "次");
        shotTime.setText(MyUtil.getDistanceTime(MyUtil.getTimeDistance(bean.group.startTime, bean.group.stopTime)));
        // With zero hits the miss text is shown, so the average below never divides by zero.
        if (bean.count == 0) {
            shotGrade.setText("未击中");
        } else {
            double sec = MyUtil.getTimeDistance(bean.group.startTime, bean.group.stopTime) / bean.count;
            shotGrade.setText(MyUtil.getTwoDecimal(sec / 1000) + "秒击中一次");
        }
        shotExp.setText(bean.score + "");
    }

    /**
     * 设置弹窗布局的大小
     */
    public TargetResultDialog setImageSize(int w, int h) {
        // dialogLayout is only found in onCreate, so this works only after the dialog has been
        // shown once.
        ViewGroup.LayoutParams params = dialogLayout.getLayoutParams();
        params.width = w;
        params.height = h;
        dialogLayout.setLayoutParams(params);
        return this;
    }

    public TargetResultDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public TargetResultDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    public TargetResultDialog(Context context, int themeResId, String msg) {
        super(context, themeResId);
        this.mContext = context;
    }

    protected TargetResultDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.isCreate = true;
        setContentView(R.layout.view_target_result_dialog);
        // This runs after any earlier setCancelOutside call, so the outside-touch setting is false
        // at creation whatever was set before.
        setCanceledOnTouchOutside(false);  //获取焦点后点击其他的地方不消失

        initView();
    }

    private void initView() {
        dialogLayout = (LinearLayout) findViewById(R.id.dialog_layout);

        userImg = (ImageView) findViewById(R.id.user_img);
        userName = (TextView) findViewById(R.id.user_name);
        groupType = (TextView) findViewById(R.id.group_type);

        shotCount = (TextView) findViewById(R.id.shot_count);
        shotTime = (TextView) findViewById(R.id.shot_time);
        shotGrade = (TextView) findViewById(R.id.shot_grade);
        shotExp = (TextView) findViewById(R.id.shot_exp);

        againBtn = (ImageView) findViewById(R.id.again_btn);
        exitBtn = (ImageView) findViewById(R.id.exit_btn);
        shareBtn = (ImageView) findViewById(R.id.share_btn);

        againBtn.setOnClickListener(this);
        exitBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);

        // Fills the views on first creation, using the bean stored by show(GroupScoreBean).
        setData();
    }

    @Override
    public void onClick(View v) {
        // Each button only notifies the listener and nothing here dismisses the dialog. Taps do
        // nothing while no listener is set.
        switch (v.getId()) {
            case R.id.share_btn:
                if (onBtnListener != null)
                    onBtnListener.onShareClick(this);
                break;
            case R.id.again_btn:
                if (onBtnListener != null)
                    onBtnListener.onAgainClick(this);
                break;
            case R.id.exit_btn:
                if (onBtnListener != null)
                    onBtnListener.onExitClick(this);
                break;
        }
    }


    /**
     * Callbacks for the three result buttons. Each one receives this dialog, so the handler can
     * dismiss it.
     */
    public interface OnBtnListener {
        void onShareClick(Dialog dialog);

        void onAgainClick(Dialog dialog);

        void onExitClick(Dialog dialog);
    }


}
