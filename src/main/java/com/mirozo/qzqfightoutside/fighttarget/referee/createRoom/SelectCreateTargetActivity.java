/*
 * Shows three mode cards in a scaled, shadowed card pager. Tapping a card opens the room-creation
 * screen with that card's mode code and label, then closes this screen. Position 0 gives mode 0,
 * position 1 gives mode 4 and position 2 gives mode 5, and the creation screen remaps these codes
 * when web control is chosen.
 */
package com.mirozo.qzqfightoutside.fighttarget.referee.createRoom;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.BaseImmersiveActivity;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.widget.gallery.CardItem;
import com.mirozo.qzqfightoutside.widget.gallery.CardPagerAdapter;
import com.mirozo.qzqfightoutside.widget.gallery.ShadowTransformer;

public class SelectCreateTargetActivity extends BaseImmersiveActivity implements View.OnClickListener {

    private ViewPager mViewPager;
    private ShadowTransformer mCardShadowTransformer;
    private CardPagerAdapter mCardAdapter;

    private LinearLayout actionbarLayout;
    private ImageView actionbarBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_create_target);

        actionbarLayout = (LinearLayout) findViewById(R.id.actionbar_layout);
        setImmersiveLayout(actionbarLayout);
        actionbarBack = (ImageView) findViewById(R.id.actionbar_back);
        actionbarBack.setOnClickListener(this);
        init();
    }

    private void init() {

        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        mCardAdapter = new CardPagerAdapter();
        mCardAdapter.addCardItem(new CardItem(R.mipmap.target_type_select_1));
        mCardAdapter.addCardItem(new CardItem(R.mipmap.target_type_select_2));
        mCardAdapter.addCardItem(new CardItem(R.mipmap.target_type_select_3));
        mCardAdapter.setPadding(MyUtil.dip2px(this,15));

        int sH = MyUtil.getStatusBarHeight(this);
        // The side padding is 170/1080 of the screen width minus the card padding, so neighbouring
        // cards show at the edges. The top and bottom padding is 443/1920 of the height below the
        // status bar. Example: a 1920 px screen with a 60 px status bar gives 1860*443/1920 = 429
        // px.
        mViewPager.setPadding(screenWidth * 170 / 1080 - mCardAdapter.getPadding(), (screenHeight - sH) * 443 / 1920, screenWidth * 170 / 1080 - mCardAdapter.getPadding(), (screenHeight - sH) * 443 / 1920);

        mCardShadowTransformer = new ShadowTransformer(mViewPager, mCardAdapter);

        mViewPager.setAdapter(mCardAdapter);
        mViewPager.setPageTransformer(false, mCardShadowTransformer);
        // Keeps up to three pages on each side alive, which covers all three cards, so no card is
        // destroyed while swiping.
        mViewPager.setOffscreenPageLimit(3);
        mCardShadowTransformer.enableScaling(true);
        mCardAdapter.setOnItemClickListener(new CardPagerAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                if (position == 0) {
                    ActivityStartUtil.startCreateTargetRoomActivity(SelectCreateTargetActivity.this, 0, "自由射击");
                }  else if (position == 1) {
                    ActivityStartUtil.startCreateTargetRoomActivity(SelectCreateTargetActivity.this, 4, "顺序打靶(练习)");
                }  else if (position == 2){
                    ActivityStartUtil.startCreateTargetRoomActivity(SelectCreateTargetActivity.this, 5, "随机打靶(练习)");

                }
                // finish runs for every position, so this screen closes after any card tap.
                finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
        }
    }
}
