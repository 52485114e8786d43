/*
 * Builds the dialog once, in the constructor, and reuses it for each showDialog call. The rows
 * come from dataList, a list that the adapter also holds. notifyData changes that list in place,
 * so the adapter sees the new rows without being replaced. A row tap first dismisses the dialog
 * and then calls the caller's callback with the adapter position. Tapping the cancel row or
 * touching outside the dialog only dismisses it.
 */
package com.mirozo.qzqfightoutside.widget.bottomDialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirozo.qzqfightoutside.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Menu sliding up from the bottom: one row per BottomDialogBean and a 取消 row. A tap on a row
 * closes the menu and is passed to OnBottomItemClick. setTag/getTag keep values by key for the
 * caller, such as the item the menu was opened for.
 */
public class BottomDialog {

    public interface OnBottomItemClick {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    private Activity activity;
    private OnBottomItemClick onBottomItemClick;
    private Dialog dialog;
    private BottomAdapter adapter;
    /**
     * The adapter is given this same list object, so the list must be changed in place and never
     * reassigned.
     */
    private List<BottomDialogBean> dataList = new ArrayList<>();
    /**
     * The tags are kept for the whole life of this dialog object and are never cleared here. A key
     * set again replaces the value it held before.
     */
    private Map<String, Object> tags = new HashMap<>();

    public BottomDialog(Activity activity, OnBottomItemClick onBottomItemClick) {
        this.activity = activity;
        this.onBottomItemClick = onBottomItemClick;
        // The dialog and its views exist from construction on, so notifyData can be called before
        // the first showDialog.
        initDialog();
    }

    private void initDialog() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // This grey background shows through the 6 dp top margin of the cancel row, which reads as
        // a separator bar.
        layout.setBackgroundColor(0xFFEEEEEE);

        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new BottomAdapter(dataList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The dialog is closed before the callback runs. The position is an index into the
                // list last passed to notifyData.
                dialog.dismiss();
                if (onBottomItemClick != null) {
                    onBottomItemClick.onItemClick(adapter, view, position);
                }
            }
        });
        layout.addView(recyclerView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancel = new TextView(activity);
        cancel.setText("取消");
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextColor(0xFF333333);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cancel.setBackgroundColor(Color.WHITE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(50));
        cancelParams.topMargin = dp(6);
        layout.addView(cancel, cancelParams);

        dialog = new Dialog(activity);
        // Android requires window features to be requested before setContentView; asking
        // afterwards throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background drops the default dialog frame, so the content can
            // span the full width at the bottom.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Replaces the rows shown.
     */
    public void notifyData(List<BottomDialogBean> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    public void showDialog() {
        // Showing a dialog for an activity that is finishing can throw a window token error, so
        // nothing is shown then.
        if (!activity.isFinishing()) {
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null) {
                // The window size is set again once the dialog is showing, so the menu spans the
                // full screen width each time it opens.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    public void setTag(String key, Object value) {
        tags.put(key, value);
    }

    public Object getTag(String key) {
        return tags.get(key);
    }

    private int dp(float value) {
        // Converts dp to px, rounding half up; for example 50 dp at density 2.75 is 137.5 + 0.5,
        // which gives 138 px.
        return (int) (value * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    private class BottomAdapter extends BaseQuickAdapter<BottomDialogBean, BaseViewHolder> {
        BottomAdapter(List<BottomDialogBean> data) {
            super(R.layout.item_bottom_dialog, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BottomDialogBean item) {
            helper.setText(R.id.bottom_dialog_name, item.name);
            helper.setText(R.id.bottom_dialog_desc, item.desc);
            // Whether the second line is shown depends only on whether desc is empty.
            helper.setGone(R.id.bottom_dialog_desc, !TextUtils.isEmpty(item.desc));
        }
    }
}
