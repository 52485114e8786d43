/*
 * Network-notice dialog that inflates a fixed layout on creation, disables
 * cancel-on-outside-touch, and wires only its close view. A tap on close is passed to the
 * OnCloseListener and does not dismiss the dialog itself, so the listener decides what happens.
 * The isShow flag is simply held for callers through isShow and setShow. Nothing else in the class
 * reads or changes it.
 */
package com.mirozo.qzqfightoutside.widget.CustomDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mirozo.qzqfightoutside.R;

public class FightInternetDialog extends AlertDialog implements View.OnClickListener {

    private Context mContext;
    private int screenHeight;
    private ImageView dialogImg;
    private TextView close;
    private boolean isShow = false;
    private OnCloseListener onCloseListener;

    public FightInternetDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public FightInternetDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    protected FightInternetDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    public FightInternetDialog setScreenHeight(int height){
        this.screenHeight = height;
        return this;
    }
    /**
     * Before creation this is overridden, since onCreate always sets cancel-on-outside-touch to
     * false.
     */
    public FightInternetDialog setCancelOutside(boolean isTouchOutside){
        setCanceledOnTouchOutside(isTouchOutside);
        return this;
    }

    public FightInternetDialog setCancel(boolean isCancel){
        setCancelable(isCancel);
        return this;
    }

    /**
     * Without a listener a tap on close does nothing and the dialog stays open.
     */
    public FightInternetDialog setOnCloseListener(OnCloseListener listener){
        this.onCloseListener = listener;
        return this;
    }

    public boolean isShow() {
        return isShow;
    }

    /**
     * Only this setter changes the flag; showing or dismissing the dialog does not update it.
     */
    public void setShow(boolean show) {
        isShow = show;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_fight_internet_dialog);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        close = findViewById(R.id.close);
        close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                // The dialog is passed to the listener, which must call dismiss() on it if close
                // should close it.
                if (onCloseListener != null) {
                    onCloseListener.onCloseClick(this);
                }
                break;
        }
    }

    public interface OnCloseListener{
        void onCloseClick(Dialog dialog);
    }
}
