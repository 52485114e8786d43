package com.mirozo.qzqfightoutside.fight.userV2New.type1;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.fight.adapter.RoleItemAdapter;
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;
import com.mirozo.qzqfightoutside.fight.socketData.RoleData;
import com.mirozo.qzqfightoutside.nfc.BaseNfcActivity;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.widget.deciration.HorizontalItemDecoration;
import java.util.ArrayList;
import java.util.List;

/**
 * Landscape fight screen. The two nested adapters below draw the blue and red team member lists
 * with one shared item layout.
 */
public class UFightingV2HActivity extends BaseNfcActivity implements IUFightingV2Activity, View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    private UFightingV2Presenter presenter;
    private TextView userName;

    /**
     * Draws one blue-team member card. It differs from TeamRedAdapter only in the background
     * images.
     */
    private class TeamBlueAdapter extends BaseQuickAdapter<FightMemberBean, BaseViewHolder> {

        public TeamBlueAdapter(List<FightMemberBean> data) {
            super(R.layout.fight_member_item_horizontal_type0, data);
        }

        /**
         * Every view in the card is set on each bind, because a recycled holder otherwise keeps
         * the previous member's state.
         */
        @Override
        protected void convert(BaseViewHolder helper, FightMemberBean memberBean) {

            LinearLayout member_layout = helper.getView(R.id.fight_member_layout);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) member_layout.getLayoutParams();
            // The card size follows a 1080-high design of 495x180 and scales with screenHeight.
            // For example, a height of 720 gives 720*495/1080 = 330 wide and 330*180/495 = 120
            // high. Multiplying before dividing keeps integer truncation to the last step. The
            // cast needs the item root to be a direct child of the RecyclerView.
            layoutParams.width = screenHeight * 495 / 1080;
            layoutParams.height = layoutParams.width * 180 / 495;
            member_layout.setLayoutParams(layoutParams);

            // The card whose user matches the presenter's user id gets the "_me" background.
            if (memberBean.user == presenter.getUserId()) {
                member_layout.setBackgroundResource(R.mipmap.horizontal_fight_team_list_item_blue_me);
            } else {
                member_layout.setBackgroundResource(R.mipmap.horizontal_fight_team_list_item_blue);
            }
            helper
                    .setText(R.id.user_name, memberBean.userName)
                    .setText(R.id.ble_name, "设备:" + memberBean.bleName);
            // The die count appears only when fightTypeId is 11. In this holder, setGone's flag
            // means visible, so true shows the count and false removes it from the layout. A null
            // fight bean hides it.
            if (presenter.getFightBean() != null && presenter.getFightBean().fightTypeId == 11) {
                helper.setGone(R.id.die_count, true);
                helper.setText(R.id.die_count, "阵亡: " + memberBean.dieCount);
            } else {
                helper.setGone(R.id.die_count, false);
            }

            //用户头像在设备上的边框位置与大小调节，根据屏幕大小
            FrameLayout image_layout = helper.getView(R.id.image_layout);
            // The avatar frame and photo are placed from design values scaled by screenHeight, so
            // they track the card size set above.
            MyUtil.setMarginLayoutParams(image_layout, screenHeight, 162, 180, 0, 0, 0, 8);
            FrameLayout image_user_layout = helper.getView(R.id.image_user_layout);
            MyUtil.setMarginLayoutParams(image_user_layout, screenHeight, 126, 123, 27, 0, 18, 0);

            //用户头像显示
            ImageView imageView = helper.getView(R.id.user_img);
            MyUtil.setImageWithErrorEmpty(getApplicationContext(), memberBean.userPhoto, imageView, R.mipmap.ic_avator_square, R.mipmap.ic_avator_square);

            //角色显示
            final List<String> roles = new ArrayList<>();
            final RecyclerView role_recycler = helper.getView(R.id.role_recycler);
            role_recycler.setLayoutManager(new StaggeredGridLayoutManager(1, LinearLayoutManager.HORIZONTAL));
            // Recycled rows already carry a decoration, and adding one per bind would stack the
            // spacing.
            if (role_recycler.getItemDecorationCount() == 0) {
                role_recycler.addItemDecoration(new HorizontalItemDecoration(MyUtil.dip2px(mContext, 2), roles, false));
            }
            // The adapter receives the roles list while it is still empty. The loop below fills
            // that same list.
            RoleItemAdapter roleItemAdapter = new RoleItemAdapter(roles);
            role_recycler.setAdapter(roleItemAdapter);
            // A null role list leaves no chips. Role strings matching none of the four constants
            // are skipped, and chips follow the order of memberBean.role, including repeats.
            if(memberBean.role!=null){
                for (String role : memberBean.role) {
                    if (TextUtils.equals(role, RoleData.VIP)) {
                        roles.add("首领");
                    }
                    if (TextUtils.equals(role, RoleData.GUNNER)) {
                        roles.add("炮兵");
                    }
                    if (TextUtils.equals(role, RoleData.MEDIC)) {
                        roles.add("医疗兵");
                    }
                    if (TextUtils.equals(role, RoleData.COMMANDER)) {
                        roles.add("指挥官");
                    }
                }
            }

            // Needed because roles was filled after setAdapter, so the adapter has to be told
            // about the new entries.
            roleItemAdapter.notifyDataSetChanged();

            /**
             * 是否被淘汰，user 有外框
             */
            if (memberBean.out == 0) {
                // Any out value other than 0 shows the frame. The bar below switches to style6
                // only when out is exactly 1.
                helper.setVisible(R.id.user_img_out, false);
            } else {
                helper.setVisible(R.id.user_img_out, true);
            }

            ProgressBar pb = helper.getView(R.id.my_blood);
            // The hp bands are >90 style5, 71–90 style4, 41–70 style3, 11–40 style2 and 1–10
            // style1, and every band uses style6 when out is 1. At 0 the die image shows with
            // style0 whatever out is. A negative hp matches no branch, so neither the drawable nor
            // the die image is touched for that bind.
            pb.setProgress(memberBean.hp);
            //用户血条以及图片死亡情况显示
            if (memberBean.hp > 90) {
                helper.setVisible(R.id.user_img_die, false);
                if (memberBean.out == 1) {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style5));
                }
            } else if (memberBean.hp > 70 && memberBean.hp <= 90) {
                helper.setVisible(R.id.user_img_die, false);
                if (memberBean.out == 1) {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style4));
                }
            } else if (memberBean.hp > 40 && memberBean.hp <= 70) {
                helper.setVisible(R.id.user_img_die, false);
                if (memberBean.out == 1) {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style3));
                }
            } else if (memberBean.hp > 10 && memberBean.hp <= 40) {
                helper.setVisible(R.id.user_img_die, false);
                if (memberBean.out == 1) {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style2));
                }
            } else if (memberBean.hp > 0 && memberBean.hp <= 10) {
                helper.setVisible(R.id.user_img_die, false);
                if (memberBean.out == 1) {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style1));
                }
            } else if (memberBean.hp == 0) {
                // Only this branch shows the die image. Every other matched band hides it again
                // for recycled rows.
                helper.setVisible(R.id.user_img_die, true);
                pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));
            }
        }
    }

    /**
     * Draws one red-team member card with the same sizing, role, out and hp rules as
     * TeamBlueAdapter, using the red backgrounds.
     */
    private class TeamRedAdapter extends BaseQuickAdapter<FightMemberBean, BaseViewHolder> {

        public TeamRedAdapter(List<FightMemberBean> data) {
            super(R.layout.fight_member_item_horizontal_type0, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FightMemberBean memberBean) {

            LinearLayout member_layout = helper.getView(R.id.fight_member_layout);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) member_layout.getLayoutParams();
            // Same 495x180 sizing on a 1080-high design as the blue cards, so both lists line up.
            layoutParams.width = screenHeight * 495 / 1080;
            layoutParams.height = layoutParams.width * 180 / 495;
            member_layout.setLayoutParams(layoutParams);

            if (memberBean.user == presenter.getUserId()) {
                member_layout.setBackgroundResource(R.mipmap.horizontal_fight_team_list_item_red_me);
            } else {
                member_layout.setBackgroundResource(R.mipmap.horizontal_fight_team_list_item_red);
            }
            helper
                    .setText(R.id.user_name, memberBean.userName)
                    .setText(R.id.ble_name, "设备:" + memberBean.bleName);
            // As in the blue list, the die count shows only for fightTypeId 11, and setGone(true)
            // means visible.
            if (presenter.getFightBean() != null && presenter.getFightBean().fightTypeId == 11) {
                helper.setGone(R.id.die_count, true);
                helper.setText(R.id.die_count, "阵亡: " + memberBean.dieCount);
            } else {
                helper.setGone(R.id.die_count, false);
            }

            //用户头像在设备上的边框位置与大小调节，根据屏幕大小
            FrameLayout image_layout = helper.getView(R.id.image_layout);
            MyUtil.setMarginLayoutParams(image_layout, screenHeight, 162, 180, 0, 0, 0, 8);
            FrameLayout image_user_layout = helper.getView(R.id.image_user_layout);
            MyUtil.setMarginLayoutParams(image_user_layout, screenHeight, 126, 123, 27, 0, 18, 0);

            //用户头像显示
            ImageView imageView = helper.getView(R.id.user_img);
            MyUtil.setImageWithErrorEmpty(getApplicationContext(), memberBean.userPhoto, imageView, R.mipmap.ic_avator_square, R.mipmap.ic_avator_square);

            //角色显示
            final List<String> roles = new ArrayList<>();
            final RecyclerView role_recycler = helper.getView(R.id.role_recycler);
            role_recycler.setLayoutManager(new StaggeredGridLayoutManager(1, LinearLayoutManager.HORIZONTAL));
            // Keeps the role spacing from stacking on recycled rows.
            if (role_recycler.getItemDecorationCount() == 0) {
                role_recycler.addItemDecoration(new HorizontalItemDecoration(MyUtil.dip2px(mContext, 2), roles, false));
            }
            RoleItemAdapter roleItemAdapter = new RoleItemAdapter(roles);
            role_recycler.setAdapter(roleItemAdapter);
            if(memberBean.role!=null){
                for (String role : memberBean.role) {
                    if (TextUtils.equals(role, RoleData.VIP)) {
                        roles.add("首领");
                    }
                    if (TextUtils.equals(role, RoleData.GUNNER)) {
                        roles.add("炮兵");
                    }
                    if (TextUtils.equals(role, RoleData.MEDIC)) {
                        roles.add("医疗兵");
                    }
                    if (TextUtils.equals(role, RoleData.COMMANDER)) {
                        roles.add("指挥官");
                    }
                }
            }

            // The roles list was filled after setAdapter, so the adapter is notified here.
            roleItemAdapter.notifyDataSetChanged();

            /**
             * 是否被淘汰，user 有外框
             */
            if (memberBean.out == 0) {
                helper.setVisible(R.id.user_img_out, false);
            } else {
                helper.setVisible(R.id.user_img_out, true);
            }

            ProgressBar pb = helper.getView(R.id.my_blood);
            // Red cards use the same hp bands and out rule as the blue ones. A negative hp leaves
            // the drawable and die image as they were.
            pb.setProgress(memberBean.hp);
            //用户血条以及图片死亡情况显示
            if (memberBean.hp > 90) {
                helper.setVisible(R.id.user_img_die, false);
                if (memberBean.out == 1) {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style5));
                }
            } else if (memberBean.hp > 70 && memberBean.hp <= 90) {
                helper.setVisible(R.id.user_img_die, false);
                if (memberBean.out == 1) {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style4));
                }
            } else if (memberBean.hp > 40 && memberBean.hp <= 70) {
                helper.setVisible(R.id.user_img_die, false);
                if (memberBean.out == 1) {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style3));
                }
            } else if (memberBean.hp > 10 && memberBean.hp <= 40) {
                helper.setVisible(R.id.user_img_die, false);
                if (memberBean.out == 1) {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style2));
                }
            } else if (memberBean.hp > 0 && memberBean.hp <= 10) {
                helper.setVisible(R.id.user_img_die, false);
                if (memberBean.out == 1) {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style6));
                } else {
                    pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style1));
                }
            } else if (memberBean.hp == 0) {
                helper.setVisible(R.id.user_img_die, true);
                pb.setProgressDrawable(resource.getDrawable(R.drawable.progressbar_style0));
            }
        }
    }

}
