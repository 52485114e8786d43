/*
 * Game-over style dialog whose background, title and button sizes are scaled from a screen height
 * passed in through setScreenHeight. onCreate inflates the layout, turns off
 * cancel-on-outside-touch and then runs initView, which reads screenHeight once and sizes each
 * view through MyUtil with fixed numeric arguments. Because of that order, setScreenHeight must be
 * called before the dialog is created, or scaling uses 0. Its single button only dismisses the
 * dialog.
 */
package com.mirozo.qzqfightoutside.widget.CustomDialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.utils.MyUtil;

public class FightDieDialog extends AlertDialog implements View.OnClickListener {

    private Context mContext;
    private int screenHeight;
    private RelativeLayout dieBg;
    private TextView dieTitle;
    private ImageView dieBtn;
    private String titleNoPlayer;

    public FightDieDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public FightDieDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    /**
     * A non-null titleNoPlayer replaces the layout's title text in initView, while null keeps the
     * layout's own text.
     */
    public FightDieDialog(Context context, int themeResId, String titleNoPlayer) {
        super(context, themeResId);
        this.mContext = context;
        this.titleNoPlayer = titleNoPlayer;
    }

    protected FightDieDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    public FightDieDialog setScreenHeight(int height){
        this.screenHeight = height;
        return this;
    }
    /**
     * Before creation this is overridden, because onCreate always calls
     * setCanceledOnTouchOutside(false); it only takes effect if called after the dialog has been
     * created.
     */
    public FightDieDialog setCancelOutside(boolean isTouchOutside){
        setCanceledOnTouchOutside(isTouchOutside);
        return this;
    }

    public FightDieDialog setCancel(boolean isCancel){
        setCancelable(isCancel);
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_fight_die_dialog);
        setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * Each view is found first and then resized with the stored screenHeight, so a later
     * setScreenHeight call does not resize views already laid out.
     */
    private void initView() {
        dieBg = findViewById(R.id.die_bg);
        MyUtil.setViewGroupLayout(dieBg, screenHeight, 1044, 613);
        dieTitle = findViewById(R.id.die_title);
        if (titleNoPlayer != null) {
            dieTitle.setText(titleNoPlayer);
        }
        MyUtil.setMarginLayoutParamsNoSize(dieTitle, screenHeight, 210, 0, 0, 0);
        dieBtn = findViewById(R.id.die_btn);
        dieBtn.setOnClickListener(this);
        MyUtil.setMarginLayoutParams(dieBtn, screenHeight, 333, 120, 0,100, 0, 0);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Dismisses without any callback, so callers that need to react must attach a dismiss
            // listener.
            case R.id.die_btn:
                this.dismiss();
                break;
        }
    }
}
