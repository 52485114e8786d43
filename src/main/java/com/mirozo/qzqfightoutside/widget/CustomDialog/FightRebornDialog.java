/*
 * Shows a modal revive prompt with three tappable choices, scan, pay and decline. Each choice is
 * reported to OnTypeListener as TYPE_SCAN, TYPE_PAY or TYPE_CANCEL, together with the dialog. The
 * pay label is rebuilt from price on every show, so setRebornPrice takes effect at the next show.
 * The views are sized from screenHeight when onCreate runs on the first show, and only the scan
 * choice dismisses the dialog itself.
 */
package com.mirozo.qzqfightoutside.widget.CustomDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.utils.MyUtil;

public class FightRebornDialog extends AlertDialog implements View.OnClickListener {

    /**
     * These codes are passed to onTypeClick; TYPE_CANCEL comes from the no_reborn view.
     */
    public static final int TYPE_CANCEL = 0;
    public static final int TYPE_SCAN = 1;
    public static final int TYPE_PAY = 2;

    private Context mContext;
    private int screenHeight;
    private RelativeLayout rebornBg;
    private TextView rebornTitle;
    private ImageView scanReborn, noReborn;
    private View rebornLine;
    private TextView payReborn;
    private OnTypeListener onTypeListener;
    /**
     * Stays 1 if setRebornPrice is never called.
     */
    private float price=1;

    /**
     * Receives the dialog so the handler can dismiss it after pay or decline, since those two
     * choices leave it open.
     */
    public interface OnTypeListener {
        void onTypeClick(Dialog dialog, int type);
    }

    public FightRebornDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public FightRebornDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    public FightRebornDialog(Context context, int themeResId, String s) {
        super(context, themeResId);
        this.mContext = context;
    }

    protected FightRebornDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }


    /**
     * Must be called before the first show, because initView reads it during onCreate.
     */
    public FightRebornDialog setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
        return this;
    }

    public FightRebornDialog setCancelOutside(boolean isCancelOutSide) {
        setCanceledOnTouchOutside(isCancelOutSide);
        return this;
    }

    public FightRebornDialog setCancel(boolean isCancel) {
        setCancelable(isCancel);
        return this;
    }


    public FightRebornDialog setRebornPrice(float price){
        this.price=price;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_fight_reborn_dialog);
        // Because onCreate runs at the first show, this replaces any earlier
        // setCancelOutside(true) call.
        setCanceledOnTouchOutside(false);

        initView();

    }

    private void initView() {
        rebornBg = findViewById(R.id.reborn_bg);
        MyUtil.setViewGroupLayout(rebornBg, screenHeight, 1044, 613);
        rebornTitle = findViewById(R.id.reborn_title);
        MyUtil.setMarginLayoutParamsNoSize(rebornTitle, screenHeight, 210, 0, 0, 0);
        scanReborn = findViewById(R.id.scan_reborn);
        MyUtil.setMarginLayoutParams(scanReborn, screenHeight, 393, 119, 0, 130, 0, 0);
        rebornLine = findViewById(R.id.reborn_line);
        MyUtil.setMarginLayoutParams(rebornLine, screenHeight, 409, 3, 0, 128, 0, 0);
        // Unlike the views around it, payReborn is not passed to MyUtil here.
        payReborn = findViewById(R.id.pay_reborn);
        noReborn = findViewById(R.id.no_reborn);
        MyUtil.setMarginLayoutParams(noReborn, screenHeight, 266, 51, 0, 54, 0, 0);

        scanReborn.setOnClickListener(this);
        payReborn.setOnClickListener(this);
        noReborn.setOnClickListener(this);


    }

    public FightRebornDialog setOnTypeListener(OnTypeListener onTypeListener) {
        this.onTypeListener = onTypeListener;
        return this;
    }

    @Override
    public void show() {
        // super.show() must come first so that onCreate has found payReborn; the float is
        // concatenated as is, so a price of 1 gives 支付1.0元立即复活.
        super.show();
       payReborn.setText("支付"+price+"元立即复活");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_reborn:
                if (onTypeListener != null) {
                    onTypeListener.onTypeClick(this,TYPE_SCAN);
                }
                // Only the scan branch dismisses, and it notifies the listener before the dialog
                // closes.
                dismiss();
                break;
            case R.id.pay_reborn:
                if (onTypeListener != null) {
                    onTypeListener.onTypeClick(this,TYPE_PAY);
                }
                break;
            case R.id.no_reborn:
                if (onTypeListener != null) {
                    onTypeListener.onTypeClick(this,TYPE_CANCEL);
                }
                break;
        }
    }
}
