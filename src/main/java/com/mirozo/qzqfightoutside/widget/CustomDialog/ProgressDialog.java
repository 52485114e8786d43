/*
 * Shows a download dialog with a title, a progress bar and a percentage label, and touching
 * outside it does not close it. show(String) calls show() first so that onCreate has found the
 * views, then sets the title from the map name and resets the progress to 0. After that,
 * setProgress updates the bar and the label together.
 */
package com.mirozo.qzqfightoutside.widget.CustomDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mirozo.qzqfightoutside.R;

public class ProgressDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Kept from each constructor; not read elsewhere in this class.
     */
    private Context mContext;
    private ProgressBar downloadProgress;
    private TextView downloadProgressText;
    private TextView downloadTitle;

    public ProgressDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public ProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    public ProgressDialog(Context context, int themeResId, String s) {
        super(context, themeResId);
        this.mContext = context;
    }

    protected ProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }



    public ProgressDialog setCancelOutside(boolean isCancelOutSide) {
        setCanceledOnTouchOutside(isCancelOutSide);
        return this;
    }

    public ProgressDialog setCancel(boolean isCancel) {
        setCancelable(isCancel);
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_progress_dialog);
        // Runs in onCreate at the first show, so it replaces any earlier setCancelOutside(true).
        setCanceledOnTouchOutside(false);

        initView();

    }

    private void initView() {
       downloadTitle=findViewById(R.id.download_title);
       downloadProgress=findViewById(R.id.download_progress);
       downloadProgressText=findViewById(R.id.download_progress_text);

    }

    /**
     * Needs the dialog to have been shown once, since the views are found in onCreate; the value
     * goes to the bar and to the label, so 42 shows 42%.
     */
    public void setProgress(int progress){
        downloadProgress.setProgress(progress);
        downloadProgressText.setText(progress+"%");
    }

    /**
     * Wraps the map name in fixed text, so a name X gives 正在下载X地图, and restarts the bar and label
     * at 0 for each new download.
     */
    public void show(String mapName) {
        show();
        downloadTitle.setText("正在下载"+mapName+"地图");
        downloadProgress.setProgress(0);
        downloadProgressText.setText("0%");
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


}
