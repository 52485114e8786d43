/*
 * Lets a user place up to 26 lettered points on a club fight map image and then upload them.
 * onCreate reads the map and fight-type ids from the intent, binds the views and fetches the map.
 * The fetched photo is shown, and any saved points are redrawn as labels. Each tap on the square
 * map frame stores its position as a fraction of the screen height and draws a lettered circle
 * there. Delete removes the newest point, and save sends all points as three parallel arrays.
 */
package com.mirozo.qzqfightoutside.fight.map;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.ActivityCollector;
import com.mirozo.qzqfightoutside.base.BaseActivity;
import com.mirozo.qzqfightoutside.eventbus.ClubMapChange;
import com.mirozo.qzqfightoutside.fight.bean.ClubMapBean;
import com.mirozo.qzqfightoutside.fight.bean.ClubMapPoint;
import com.mirozo.qzqfightoutside.http.HttpResultData.BaseResultBean;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.CustomImageView.MapImageView;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.roundView.RoundTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the shared click listener for the back, save, delete and help buttons.
 */
public class ClubEditFightMapActivity extends BaseActivity implements View.OnClickListener {

    private SharePreferenceUtil sharePreferenceUtil;
    /**
     * Both ids come from intent extras and default to 0 when absent; fightTypeId is sent with both
     * the fetch and the upload.
     */
    private int clubMapId;
    private int fightTypeId;
    private FrameLayout effectiveMap;//有效区域的画布
    private MapImageView mapImg;//地图图片
    private LinearLayout selectLayout;//选点
    private RoundTextView selectCount;//选中的点
    private TextView deleteBtn;//删除按钮
    private TextView mapHelp;//帮助
    private ImageView actionbarBack;
    private Button actionbarSave;
    /**
     * Grows and shrinks with dataList: each new or reloaded point appends its label view here, and
     * delete drops the last entry.
     */
    private List<ViewData> viewList = new ArrayList<ViewData>();//view
    /**
     * Points in placement order, which the letters and upload arrays also follow; the server's
     * list replaces it when the map loads with saved points.
     */
    private List<ClubMapPoint> dataList = new ArrayList<ClubMapPoint>();//选择的点

    /**
     * Null until the map fetch succeeds; save refuses to upload without it because the map id is
     * read from it.
     */
    private ClubMapBean clubMapBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features and fullscreen flags are set before setContentView, because Android
        // requires window features to be requested before content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
        setContentView(R.layout.activity_edit_club_fight_map);

        sharePreferenceUtil = SharePreferenceUtil.getInstance(this);

        clubMapId = getIntent().getIntExtra("club_map_id", 0);
        fightTypeId = getIntent().getIntExtra("fight_type_id", 0);

        // Views must be bound before refreshData, because its callbacks draw into mapImg,
        // selectLayout and effectiveMap.
        initView();
        refreshData();

    }

    private void initView(){
        effectiveMap = (FrameLayout) findViewById(R.id.effective_map);
        actionbarBack = (ImageView) findViewById(R.id.actionbar_back);
        actionbarSave = (Button) findViewById(R.id.actionbar_save);
        mapImg = (MapImageView) findViewById(R.id.map_img);
        selectLayout = (LinearLayout) findViewById(R.id.select_layout);
        selectCount = (RoundTextView) findViewById(R.id.select_count);
        deleteBtn = (TextView) findViewById(R.id.delete_btn);
        mapHelp = (TextView) findViewById(R.id.map_help);
        setMapView(effectiveMap);//设置地图的框是正方形的，尺寸为屏幕的最小边
        mapImg.setXyScale(screenHeight / screenWidth);//根据屏幕的宽高比重新调整图片的缩放

        actionbarSave.setOnClickListener(this);
        actionbarBack.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        mapHelp.setOnClickListener(this);


        // Only ACTION_DOWN adds a point, so one tap gives one point even though move and up events
        // also arrive; returning true consumes the gesture so those later events keep coming here.
        effectiveMap.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Sizes 0 through 25 may still add a point, so the cap is 26 points; a 27th
                    // tap only shows the warning.
                    if (dataList.size() > 25) {
                        MyToast.showText(ClubEditFightMapActivity.this, "最多只能标记26个点");
                    } else {
                        // The first point makes the count and delete row visible.
                        selectLayout.setVisibility(View.VISIBLE);
                        setPointView(event.getX(), event.getY());
                    }
                }
                return true;
            }
        });





    }

    /**
     * Fetches the map with the stored user id, token and the two intent ids. Each callback first
     * checks that this activity is still registered with ActivityCollector and returns if not, so
     * a late response never touches the views of a closed screen.
     */
    private void refreshData(){
        RetrofitHttpTask.getClubMap(
                sharePreferenceUtil.getUserId(),
                sharePreferenceUtil.getToken(),
                clubMapId, fightTypeId,
                new RetrofitHttpTask.OnResponseListener<ClubMapBean>() {
                    @Override
                    public void onSuccess(ClubMapBean clubMapBean) {
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        ClubEditFightMapActivity.this.clubMapBean = clubMapBean;
                        MyUtil.setImageMap(
                                getApplicationContext(),
                                ClubEditFightMapActivity.this.clubMapBean.mapPhoto,
                                mapImg);

                        // When saved points exist, dataList becomes the server's own list, so
                        // later taps append to it, and each stored point is redrawn from its
                        // fractions.
                        if(ClubEditFightMapActivity.this.clubMapBean.mapPoints != null &&
                                ClubEditFightMapActivity.this.clubMapBean.mapPoints.size() > 0){
                            dataList = ClubEditFightMapActivity.this.clubMapBean.mapPoints;
                            selectLayout.setVisibility(View.VISIBLE);
                            selectCount.setText(""+dataList.size());
                            for(int i=0;i<dataList.size();i++){
                                setPointViewExist(dataList.get(i).lat,dataList.get(i).lng,dataList.get(i).pointName);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e, String errorMsg) {
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        MyToast.showText(ClubEditFightMapActivity.this, errorMsg);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (!ActivityCollector.isActivityExist(nowClass)) {
                            return;
                        }
                        MyToast.showText(ClubEditFightMapActivity.this, msg);
                    }
                });
    }


    /**
     * Redraws a stored point by reversing setPointView: each fraction is multiplied back by
     * screenHeight, so lat "0.25" with screenHeight 1080 gives a left margin of 270 px. It adds
     * only to viewList because the point is already in dataList.
     */
    private void setPointViewExist(String lat,String lng,String pointName){
        float x = Float.parseFloat(lat) * screenHeight;
        float y = Float.parseFloat(lng) * screenHeight;
        TextView pointView = new TextView(this);
        pointView.setText(pointName);
        pointView.setTextSize(9);
        pointView.setGravity(Gravity.CENTER);
        pointView.setBackgroundResource(R.drawable.solid_circle_0);
        // The label side is screenHeight/19 in whole pixels, e.g. 1080/19 = 56; the margins place
        // the label's top-left corner, not its centre, at the point.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenHeight/19, screenHeight/19);
        layoutParams.setMargins((int)x, (int)y, 0, 0);
        pointView.setLayoutParams(layoutParams);

        effectiveMap.addView(pointView);

        ViewData viewData = new ViewData();
        viewData.labelView = pointView;
        viewData.pointName = pointName;
        viewData.lat = lat;
        viewData.lng = lng;
        viewList.add(viewData);


    }


    //设置选点指示View
    private void setPointView(final float x,final float y){
        // The name comes from a decimal character code: the first point passes "65" and the 26th
        // passes "90", the ASCII codes of A and Z. Because the code depends on the current size,
        // deleting the last point frees its letter for the next tap.
        String pointName = MyUtil.asciiToString(""+(dataList.size() + 65));
        // Touch x and y are relative to effectiveMap, so dividing by its side gives fractions from
        // 0 to 1; a tap at x 540 on a 1080 frame is stored as "0.5". lat holds the horizontal
        // fraction and lng the vertical one.
        String lat = ""+ x/screenHeight;//这里用相对值
        String lng = ""+ y/screenHeight;


        ClubMapPoint clubMapPoint = new ClubMapPoint(pointName,lat,lng);
        dataList.add(clubMapPoint);
        selectCount.setText("" + dataList.size());



        TextView pointView = new TextView(this);
        pointView.setText(pointName);
        pointView.setTextSize(9);
        pointView.setGravity(Gravity.CENTER);
        pointView.setBackgroundResource(R.drawable.solid_circle_0);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenHeight/19, screenHeight/19);
        // The raw touch position equals the fraction times screenHeight, so new labels and
        // reloaded labels land in the same place.
        layoutParams.setMargins((int)x, (int)y, 0, 0);
        pointView.setLayoutParams(layoutParams);


        effectiveMap.addView(pointView);

        ViewData viewData = new ViewData();
        viewData.labelView = pointView;
        viewData.pointName = pointName;
        viewData.lat = lat;
        viewData.lng = lng;
        viewList.add(viewData);


    }



    /**
     * Inherits pointName, lat and lng from ClubMapPoint and adds the view that shows the point on
     * the map.
     */
    public class ViewData extends ClubMapPoint{
        public View labelView;//选点


    }


    //设置框的尺寸
    private void setMapView(View v){
        // Stored coordinates are divided by screenHeight, so they match the frame only while it is
        // exactly screenHeight on each side.
        v.setLayoutParams(new LinearLayout.LayoutParams(screenHeight, screenHeight));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionbar_back:
                finish();
                break;

            case R.id.actionbar_save:


                // The map id sent on upload comes from clubMapBean, so save is refused until the
                // fetch has succeeded.
                if (clubMapBean == null) {
                    MyToast.showText(this, "地图数据未加载");
                    break;
                }
                if(dataList.size() > 0) {
                    // Splits the points into three arrays that share one index, so entry i of each
                    // array describes the same point in placement order.
                    String[] pointNameArr = new String[dataList.size()];
                    String[] latArr = new String[dataList.size()];
                    String[] lngArr = new String[dataList.size()];
                    for (int i = 0; i < dataList.size(); i++) {
                        pointNameArr[i] = dataList.get(i).pointName;
                        latArr[i] = dataList.get(i).lat;
                        lngArr[i] = dataList.get(i).lng;
                    }
                    RetrofitHttpTask.uploadClubMapPoint(
                            sharePreferenceUtil.getUserId(),
                            sharePreferenceUtil.getToken(),
                            clubMapBean.mapId,
                            pointNameArr,
                            latArr,
                            lngArr,
                            fightTypeId, new RetrofitHttpTask.OnResponseListener<BaseResultBean>() {
                                @Override
                                public void onSuccess(BaseResultBean baseResultBean) {
                                    if (!ActivityCollector.isActivityExist(nowClass)) {
                                        return;
                                    }
                                    MyToast.showText(ClubEditFightMapActivity.this, "保存成功");
                                    // Posts ClubMapChange on the default EventBus so subscribers
                                    // can reload the map before this screen closes.
                                    EventBus.getDefault().post(new ClubMapChange());//更新数据
                                    finish();
                                }

                                @Override
                                public void onError(Throwable e, String errorMsg) {
                                    if (!ActivityCollector.isActivityExist(nowClass)) {
                                        return;
                                    }
                                    MyToast.showText(ClubEditFightMapActivity.this, errorMsg);
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    if (!ActivityCollector.isActivityExist(nowClass)) {
                                        return;
                                    }
                                    MyToast.showText(ClubEditFightMapActivity.this, msg);
                                }
                            });
                } else {
                    MyToast.showText(this, "没有选择坐标");
                }

            break;

            case R.id.delete_btn:
                // Delete removes only the newest point, dropping its label record, its view and
                // its data, so the letters stay contiguous.
                if(viewList.size() > 0){
                    viewList.remove(viewList.size() - 1);
                }
                if(dataList.size() > 0){
                    // This runs before the list shrinks, so size minus one still indexes the
                    // newest point; labels are treated as effectiveMap children in placement
                    // order.
                    effectiveMap.removeViewAt(dataList.size() - 1);
                    dataList.remove(dataList.size() - 1);
                    selectCount.setText(""+dataList.size());
                }

                // Hides the count and delete row once no points are left, just as the first tap
                // showed it.
                if(dataList.size() == 0){
                    selectLayout.setVisibility(View.GONE);
                }

            break;
            case R.id.map_help:
                // Shows the edit_point_help text in a dialog whose only button closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(resource.getString(R.string.edit_point_help));
                builder.setTitle("帮助");
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
                break;
        }
    }



}
