/*
 * Shows one club map in landscape full screen and lets the user pick a spawn point on it,
 * returning that point's name to the caller. The map id comes from the "club_map_id" extra and is
 * fetched over the network. The map image fills a square container whose side equals the screen
 * height, and each map point becomes a small round label placed by its fractional coordinates.
 * Tapping a label opens a confirmation dialog; confirming writes the label text into the launching
 * intent as "club_map_name" and finishes with RESULT_OK. A help dialog opens on every creation.
 */
package com.mirozo.qzqfightoutside.fight.map;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.ActivityCollector;
import com.mirozo.qzqfightoutside.base.BaseActivity;
import com.mirozo.qzqfightoutside.fight.bean.ClubMapBean;
import com.mirozo.qzqfightoutside.fight.bean.ClubMapPoint;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.CustomDialog.CustomDialog;
import com.mirozo.qzqfightoutside.widget.CustomImageView.MapImageView;
import com.mirozo.qzqfightoutside.widget.MyToast;

import java.util.ArrayList;
import java.util.List;

public class SelectFightMapPointActivity extends BaseActivity implements View.OnClickListener {
    private Intent intent;

    private List<ClubMapPoint> dataList = new ArrayList<>();
    private ClubMapBean clubMapBean;

    private ImageView actionbarBack;
    private FrameLayout effectiveMap;
    private MapImageView mapImg;

    private int clubMapId;

    private SharePreferenceUtil sharePreferenceUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_select_fight_map_point);
        // Kept in a field because this same Intent object is later handed back through setResult,
        // so the result also still carries the original "club_map_id" extra.
        intent = getIntent();
        // A missing extra gives 0, and the request is still sent with id 0.
        clubMapId = intent.getIntExtra("club_map_id", 0);
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        initView();
        refreshData();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(resource.getString(R.string.select_point_help));
        builder.setTitle("帮助");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    private void initView(){
        actionbarBack = (ImageView) findViewById(R.id.actionbar_back);
        effectiveMap = (FrameLayout) findViewById(R.id.effective_map);
        mapImg = (MapImageView) findViewById(R.id.map_img);
        mapImg.setXyScale(screenHeight/screenWidth);
        actionbarBack.setOnClickListener(this);
        setMapView(effectiveMap);
    }

    private void refreshData() {
        RetrofitHttpTask.getClubMap(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(),
                clubMapId, 0,
                new RetrofitHttpTask.OnResponseListener<ClubMapBean>() {
                    @Override
                    public void onSuccess(ClubMapBean clubMapBean) {
                        // The response can arrive after the screen has closed, so view work is
                        // skipped unless the activity is still registered.
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        SelectFightMapPointActivity.this.clubMapBean = clubMapBean;
                        // On a repeat load, the old labels are cleared before new ones are added
                        // so points are not drawn twice.
                        if (dataList.size() > 0) {
                            dataList.clear();
                            removeAllViews();
                        }
                        MyUtil.setImageMap(getApplicationContext(), clubMapBean.mapPhoto, mapImg);
                        if (SelectFightMapPointActivity.this.clubMapBean.mapPoints != null &&
                                SelectFightMapPointActivity.this.clubMapBean.mapPoints.size() > 0) {
                            // dataList now refers to the bean's own point list rather than holding
                            // a copy of it.
                            dataList = SelectFightMapPointActivity.this.clubMapBean.mapPoints;
                            for (int i = 0; i < dataList.size(); i++) {
                                // point coordinates are fractions of the square map side
                                float marginLeft = Float.parseFloat(dataList.get(i).lat)*screenHeight;
                                // lat becomes the left margin and lng the top margin, both scaled
                                // by screenHeight because the map is square. For example, lat
                                // "0.25" on a 1080 px tall screen gives a 270 px left margin. A
                                // non-numeric string makes parseFloat throw.
                                float marginTop = Float.parseFloat(dataList.get(i).lng)*screenHeight;
                                setPointView(marginLeft, marginTop, dataList.get( i).pointName);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e, String s) {
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        MyToast.showText(SelectFightMapPointActivity.this, s);
                    }

                    @Override
                    public void onFailure(int errorCode, String s) {
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        MyToast.showText(SelectFightMapPointActivity.this, s);
                    }
                });
    }

    private  void setPointView(final float x, final float y, final String pointName) {
        final TextView textView = new TextView(this);
        textView.setText(pointName);
        textView.setTextSize(9);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.solid_circle_0);
        // Each label is a square of screenHeight/19 pixels; for example, 1080/19 truncates to 56
        // px.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenHeight/19, screenHeight/19);
        // Only left and top margins are set, so the label's top-left corner sits on the point and
        // the label extends right and down from it.
        layoutParams.setMargins((int)x, (int)y, 0, 0);
        textView.setLayoutParams(layoutParams);
        effectiveMap.addView(textView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomDialog dialog = new CustomDialog(SelectFightMapPointActivity.this, R.style.dialog);
                // The prompt quotes the label's text, which is the point name set above.
                dialog.setTitle("确认出生点")
                        .setContent("是否选择“" + textView.getText().toString() + "点”作为出生点")
                        .setPositiveButton("确定", new CustomDialog.OnPositiveListener() {
                            @Override
                            public void onPositiveClick(Dialog dialog) {
                                dialog.cancel();
                                // The caller reads the chosen point from "club_map_name"; the
                                // label text is the only data returned.
                                intent.putExtra("club_map_name", textView.getText().toString());
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }).setNegativeButton("取消", new CustomDialog.OnNegativeListener() {
                            @Override
                            public void onNegativeClick(Dialog dialog) {
                            }
                        }).show();
                // Applied after show(), so tapping outside the dialog dismisses it without
                // choosing a point.
                dialog.setCancelOutside(true);
            }
        });
    }

    private void removeAllViews(){
        effectiveMap.removeAllViews();
    }

    /**
     * The params are LinearLayout ones, so the container's parent must be a LinearLayout. The
     * container becomes a screenHeight by screenHeight square, which matches the scaling used for
     * point margins.
     */
    private void setMapView(View view) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)screenHeight, (int)screenHeight);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is registered with this listener, so that is the only case handled.
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();break;
        }
    }
}
