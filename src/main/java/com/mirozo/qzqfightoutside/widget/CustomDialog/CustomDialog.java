/*
 * Confirmation dialog whose setters only store the title, body text, tip, button labels, listeners
 * and a body height cap, returning the dialog for chaining. The stored values reach the screen
 * only in onCreate, where the layout is inflated and initView copies them into the views, so those
 * setters must be called before the dialog is first created. The two cancel setters are the
 * exception and apply at once. Button taps arrive at onClick: the positive button only calls its
 * listener, while the negative button calls its listener and then dismisses.
 */
package com.mirozo.qzqfightoutside.widget.CustomDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mirozo.qzqfightoutside.R;

/**
 * 自定义Dialog
 */

public class CustomDialog extends AlertDialog implements View.OnClickListener {
    private Context mContext;
    private TextView contentTxt;
    private TextView contentTip;
    private TextView titleTxt;
    private TextView submitTxt;
    private TextView cancelTxt;
    private View btnLine;

    private String positiveName;
    private String negativeName;
    private String title;
    private String tip;
    /**
     * Cap in pixels passed to TextView.setMaxHeight; 0, the default, or any negative value leaves
     * the body height uncapped.
     */
    private int contentMaxHeight;

    private CharSequence content;
    /**
     * When true, the body is set as spannable text with a link movement method, so clickable spans
     * inside it respond to taps.
     */
    private boolean isSpan;

    private OnPositiveListener positiveListener;
    private OnNegativeListener negativeListener;

    public CustomDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    /**
     * Stores the body up front, the same as calling setContent(content) afterwards, with isSpan
     * left false.
     */
    public CustomDialog(Context context, int themeResId, CharSequence content) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
    }

    protected CustomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    public CustomDialog setTitle(String title){
        this.title = title;
        return this;
    }

    public CustomDialog setContent(CharSequence content){
        this.content = content;
        return this;
    }

    public CustomDialog setContent(CharSequence content,boolean isSpan) {
        this.content = content;
        this.isSpan = isSpan;
        return this;
    }

    public CustomDialog setContentTip(String tip){
        this.tip = tip;
        return this;
    }

    public CustomDialog setCancelOutside(boolean isTouchOutside){
        setCanceledOnTouchOutside(isTouchOutside);
        return this;
    }

    public CustomDialog setCancel(boolean isCancel){
        setCancelable(isCancel);
        return this;
    }

    public CustomDialog setContentMaxHeight(int height){
        this.contentMaxHeight = height;
        return this;
    }

    /**
     * onClick does not dismiss after the positive listener runs, so the listener must close the
     * dialog itself if it should go away.
     */
    public CustomDialog setPositiveButton(String buttonName, OnPositiveListener listener){
        this.positiveName = buttonName;
        this.positiveListener = listener;
        return this;
    }

    /**
     * A null or empty name turns this into a single-button dialog, because initView then hides the
     * cancel button and its divider.
     */
    public CustomDialog setNegativeButton(String buttonName, OnNegativeListener listener){
        this.negativeName = buttonName;
        this.negativeListener = listener;
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_custom_dialog);
        initView();
    }

    /**
     * Must run after setContentView, since every findViewById here looks inside the inflated
     * view_custom_dialog layout.
     */
    private void initView(){
        contentTxt = (TextView)findViewById(R.id.content);
        contentTip = (TextView)findViewById(R.id.content_tip);
        titleTxt = (TextView)findViewById(R.id.title);
        submitTxt = (TextView)findViewById(R.id.submit);
        submitTxt.setOnClickListener(this);
        cancelTxt = (TextView)findViewById(R.id.cancel);
        cancelTxt.setOnClickListener(this);
        btnLine = findViewById(R.id.btn_line);
        // Plain setText is used by default; the spannable branch also installs LinkMovementMethod,
        // without which links in the text would not react to touch.
        if(!isSpan) {
            contentTxt.setText(content);
        } else {
            contentTxt.setText(content, TextView.BufferType.SPANNABLE);
            contentTxt.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if(contentMaxHeight > 0) {
            contentTxt.setMaxHeight(contentMaxHeight);
        }
        // An empty label keeps whatever text the layout gives the submit button.
        if(!TextUtils.isEmpty(positiveName)) {
            submitTxt.setText(positiveName);
        }
        // With no negative label both the cancel button and btn_line are hidden, so no stray
        // divider stays next to the lone submit button.
        if(!TextUtils.isEmpty(negativeName)) {
            cancelTxt.setText(negativeName);
        } else {
            btnLine.setVisibility(View.GONE);
            cancelTxt.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
        }
        // The tip view is only made visible here, when a non-empty tip was set.
        if(!TextUtils.isEmpty(tip)) {
            contentTip.setVisibility(View.VISIBLE);
            contentTip.setText(tip);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // No dismiss here: the dialog stays open unless the positive listener closes it.
            case R.id.submit:
                if(positiveListener!=null){
                    positiveListener.onPositiveClick(this);
                }
                break;
            // The listener runs before dismiss(), so it still sees the dialog open; dismissal
            // happens even when no listener was set.
            case R.id.cancel:
                if(negativeListener!=null){
                    negativeListener.onNegativeClick(this);
                }
                dismiss();
                break;
        }
    }

    public interface OnPositiveListener{
        void onPositiveClick(Dialog dialog);
    }

    public interface OnNegativeListener{
        void onNegativeClick(Dialog dialog);
    }

}
