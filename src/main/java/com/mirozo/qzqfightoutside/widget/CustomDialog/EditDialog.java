/*
 * Text-entry dialog whose view is inflated and wired in the constructor, so init can fill it right
 * away, before the dialog is shown. init sets the title, hint, input type, starting text, an
 * optional character limit and the callback, then focuses the field and posts a delayed request
 * for the soft keyboard. As the user types, onTextChanged refreshes the counter and recolors it
 * when over the limit. The confirm button shows a toast while over the limit and otherwise passes
 * the text to the callback without dismissing, and cancel() hides the keyboard before the normal
 * cancel.
 */
package com.mirozo.qzqfightoutside.widget.CustomDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.widget.MyToast;

public class EditDialog extends AlertDialog implements View.OnClickListener, TextWatcher {

    private TextView titleView;
    private TextView nowNumView;
    private TextView maxNumView;
    private EditText contentView;
    private TextView cancelBtn;
    private TextView sureBtn;

    private Context context;
    private OnEditDialogCallBack callBack;
    private InputMethodManager imm;
    /**
     * Created on the constructing thread's looper and used only to delay the keyboard request in
     * init.
     */
    private Handler handler;

    private View view;
    /**
     * A limit of 0 means no limit: the counter views are hidden and both the color update and the
     * confirm check are skipped.
     */
    private int maxNum;

    public interface OnEditDialogCallBack {
        void onSure(DialogInterface d, String content);
    }

    public EditDialog(final Context context, LayoutInflater inflater) {
        super(context);
        this.context = context;
        this.handler = new Handler();
        this.imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Inflated with a null parent and handed to AlertDialog.setView below, so the views exist
        // as soon as the constructor returns.
        view = inflater.inflate(R.layout.view_edit_dialog, null);
        titleView = view.findViewById(R.id.title);
        maxNumView = view.findViewById(R.id.max_num);
        nowNumView = view.findViewById(R.id.now_num);
        contentView = view.findViewById(R.id.content);
        sureBtn = view.findViewById(R.id.sure_btn);
        cancelBtn = view.findViewById(R.id.cancel_btn);

        contentView.addTextChangedListener(this);
        sureBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        setView(view);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Returns this for chaining, e.g. new EditDialog(ctx, inflater).init(...).show().
     */
    public EditDialog init(String title, String content, String hint, int inputType, int maxNum, OnEditDialogCallBack callBack) {
        this.maxNum = maxNum;
        this.callBack = callBack;
        if(maxNum == 0) {
            nowNumView.setVisibility(View.GONE);
            maxNumView.setVisibility(View.GONE);
        } else {
            nowNumView.setVisibility(View.VISIBLE);
            maxNumView.setVisibility(View.VISIBLE);
            maxNumView.setText("/" + maxNum);
            if(TextUtils.isEmpty(content)) {
                nowNumView.setText("0");
            } else {
                // For content "hello" and maxNum 10 the counter reads "5" next to "/10"; the
                // setText below also fires onTextChanged, which writes the same count again.
                nowNumView.setText(content.length() + "");
            }
        }
        titleView.setText(title);
        contentView.setHint(hint);
        contentView.setInputType(inputType);
        contentView.setSingleLine(false);

        contentView.setCursorVisible(true);// 设置输入框中的光标可见
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.requestFocus();// 获取光标
        // The keyboard is requested 100 ms later on the handler rather than at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(contentView, 0);
            }
        }, 100);

        contentView.setText(content);
        if(!TextUtils.isEmpty(content)){
            // Puts the cursor after the last character; e.g. for "hello" the selection is 5, which
            // is within the text just set.
            contentView.setSelection(content.length()); // 设置光标移动到最后
        }
        return this;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void cancel() {
        // The keyboard is hidden first, while the field still has its window token, and only then
        // does the dialog cancel.
        imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
        super.cancel();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // With maxNum 10, typing an 11th character turns the counter colorTheme, and deleting back
        // to 10 restores colorTextTips.
        if(maxNum != 0) {
            nowNumView.setText(s.length() + "");
            if (s.length() > maxNum) {
                nowNumView.setTextColor(context.getResources().getColor(R.color.colorTheme));
            } else {
                nowNumView.setTextColor(context.getResources().getColor(R.color.colorTextTips));
            }
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                cancel();
                break;
            case R.id.sure_btn:
                // Uses the same length test as the counter, so text past the limit is refused with
                // a toast and the dialog stays open; on success the callback receives the dialog
                // and must dismiss it if needed.
                if(maxNum != 0 && contentView.getText().toString().length() > maxNum) {
                    MyToast.showText(context, context.getResources().getString(R.string.overflow_words));
                } else {
                    if (callBack != null) {
                        callBack.onSure(this, contentView.getText().toString());
                    }
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
