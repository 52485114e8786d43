package com.mirozo.qzqfightoutside.fight.userV2New.type1;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.fight.bean.FightChatBean;
import com.mirozo.qzqfightoutside.fight.blestate.BleStateBean;
import com.mirozo.qzqfightoutside.fight.socketData.GetHpAccept;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirDropDetail;
import com.mirozo.qzqfightoutside.fight.socketData.PasswordData;
import com.mirozo.qzqfightoutside.nfc.BaseNfcActivity;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.socket.data.SocketBean;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.roundView.RoundTextView;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Fight screen that lists air drops, the player's chat, enemy activity and roles. It forwards
 * air-drop pickups to the server through the presenter.
 */
public class UFightingV2HActivity extends BaseNfcActivity implements IUFightingV2Activity, View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {
    private TextView userName;
    private ImageView password;
    private WaitDialogUtil waitDialogUtil;

    //拾取空投
    private AirDropAdapter airDropAdapter;
    private UFightingV2Presenter presenter;

    /**
     * Picks up an air-drop armor by sending its password to the server. It needs a loaded fight
     * bean and a fight state value of 2, and shows a toast and sends nothing otherwise.
     */
    private void getAirDropArmor(BaseQuickAdapter adapter, String password) {
        if (presenter.getFightBean() == null) {
            MyToast.showText(UFightingV2HActivity.this, "使用失败，请刷新数据");
            return;
        }
        if (presenter.getFightStateValue() != 2) {
            MyToast.showText(UFightingV2HActivity.this, "开战中才可使用");
            return;
        }
        // The dialog is shown before the send so that every callback below has a timer to cancel.
        // If no callback arrives within 5, only the timeout toast appears.
        waitDialogUtil.showDialogWithTime("获取护甲中...", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2HActivity.this, "超时，请重试");
            }
        });
        PasswordData passwordData = new PasswordData();
        passwordData.cmd = "Password";
        passwordData.fight = presenter.getFight();
        passwordData.user = presenter.getUserId();
        passwordData.password = password;
        // The server reply is parsed as SocketBean<GetHpAccept>. Every outcome, success, failure
        // or invalid, cancels the wait timer.
        presenter.sendSocketMsg(passwordData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                Type type = new TypeToken<SocketBean<GetHpAccept>>() {
                }.getType();
                // The player is replaced with the server's bean, so the reply's armor values, not
                // the tapped drop's level, decide what is sent over Bluetooth, logged and shown.
                SocketBean<GetHpAccept> socketBean = new Gson().fromJson(msg, type);
                //蓝牙发送
                presenter.sendBleMsgDelay(BleStateBean.getArmor(socketBean.data.bean.armorLevel, socketBean.data.bean.armorDurability, socketBean.data.bean.armorPoints, socketBean.data.bean.armorBombHurt, socketBean.data.bean.equipsCount));
                //游戏存储
                presenter.getFightBean().player = socketBean.data.bean;
                //添加战斗消息
                switch (presenter.getFightBean().player.armorLevel) {
                    case 1:
                        presenter.setFightChatList(2, "使用空投 一级甲");
                        break;
                    case 2:
                        presenter.setFightChatList(2, "使用空投 二级甲");
                        break;
                    case 3:
                        presenter.setFightChatList(2, "使用空投 三级甲");
                        break;
                }
                //更新控件
                refreshHelmetArmor(false, true);
                MyToast.showText(UFightingV2HActivity.this, "获取护甲成功");
                // Every list entry carrying the used password is removed, so the picked drop
                // leaves the list.
                List list = adapter.getData();
                for (int i = 0; i < list.size(); i++) {
                    if (TextUtils.equals(((LocationAcceptAirDropDetail) list.get(i)).password, password)) {
                        adapter.remove(i);
                    }
                }
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String msg) {
                MyToast.showText(UFightingV2HActivity.this, msg);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String msg) {
                // An invalid reply is reported as the match having ended, whatever text the server
                // sent.
                MyToast.showText(UFightingV2HActivity.this, "对局已结束");
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * Same flow as getAirDropArmor, but for helmets. It uses the helmet fields, the helmet chat
     * lines and refreshes only the helmet display.
     */
    private void getAirDropHelmet(BaseQuickAdapter adapter, String password) {
        if (presenter.getFightBean() == null) {
            MyToast.showText(UFightingV2HActivity.this, "使用失败，请刷新数据");
            return;
        }
        if (presenter.getFightStateValue() != 2) {
            MyToast.showText(this, "开战中才可使用");
            return;
        }
        waitDialogUtil.showDialogWithTime("获取头盔中...", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2HActivity.this, "超时，请重试");
            }
        });
        PasswordData passwordData = new PasswordData();
        passwordData.cmd = "Password";
        passwordData.fight = presenter.getFight();
        passwordData.user = presenter.getUserId();
        passwordData.password = password;
        presenter.sendSocketMsg(passwordData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String msg) {
                Type type = new TypeToken<SocketBean<GetHpAccept>>() {
                }.getType();
                SocketBean<GetHpAccept> socketBean = new Gson().fromJson(msg, type);
                //蓝牙发送
                presenter.sendBleMsgDelay(BleStateBean.getHelmet(socketBean.data.bean.helmetLevel, socketBean.data.bean.helmetDurability, socketBean.data.bean.helmetPoints, socketBean.data.bean.helmetBombHurt, socketBean.data.bean.equipsCount));
                //游戏存储
                presenter.getFightBean().player = socketBean.data.bean;
                //添加战斗消息
                switch (presenter.getFightBean().player.helmetLevel) {
                    case 1:
                        presenter.setFightChatList(2, "使用空投 一级盔");
                        break;
                    case 2:
                        presenter.setFightChatList(2, "使用空投 二级盔");
                        break;
                    case 3:
                        presenter.setFightChatList(2, "使用空投 三级盔");
                        break;
                }
                //更新控件
                refreshHelmetArmor(true, false);
                MyToast.showText(UFightingV2HActivity.this, "获取头盔成功");
                List list = adapter.getData();
                for (int i = 0; i < list.size(); i++) {
                    if (TextUtils.equals(((LocationAcceptAirDropDetail) list.get(i)).password, password)) {
                        adapter.remove(i);
                    }
                }
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String msg) {
                MyToast.showText(UFightingV2HActivity.this, msg);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String msg) {
                MyToast.showText(UFightingV2HActivity.this, "对局已结束");
                waitDialogUtil.cancelTimer();
            }
        });
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Only taps on the air-drop list are handled. The pick rule matches the yellow highlight
        // in AirDropAdapter, so keep the two in step: a higher level can always be picked, the
        // same level only while current durability is below full, and a lower level never.
        if (adapter == airDropAdapter) {
            LocationAcceptAirDropDetail data = (LocationAcceptAirDropDetail) adapter.getData().get(position);
            if (TextUtils.equals(data.type, "armor")) {
                if (data.level > presenter.getFightBean().player.armorLevel) {
                    getAirDropArmor(adapter, data.password);
                } else if (data.level == presenter.getFightBean().player.armorLevel) {
                    if (presenter.getFightBean().player.armorDurability < presenter.getFightBean().player.armorFullDurability) {
                        getAirDropArmor(adapter, data.password);
                    } else {
                        MyToast.showText(UFightingV2HActivity.this, "相同护甲不可拾取");
                    }
                } else {
                    MyToast.showText(UFightingV2HActivity.this, "已拥有更高级的护甲");
                }
            }
            // Types other than "armor" and "helmet" are ignored on tap.
            if (TextUtils.equals(data.type, "helmet")) {
                if (data.level > presenter.getFightBean().player.helmetLevel) {
                    getAirDropHelmet(adapter, data.password);
                } else if (data.level == presenter.getFightBean().player.helmetLevel) {
                    if (presenter.getFightBean().player.helmetDurability < presenter.getFightBean().player.helmetFullDurability) {
                        getAirDropHelmet(adapter, data.password);
                    } else {
                        MyToast.showText(UFightingV2HActivity.this, "相同头盔不可拾取");
                    }
                } else {
                    MyToast.showText(UFightingV2HActivity.this, "已拥有更高级的头盔");
                }
            }
        }
    }

    @Override
    public void sendMsgInvalid(String msg) {
    }

    /**
     * 战斗聊天
     */
    private class FightChatAdapter extends BaseQuickAdapter<FightChatBean, BaseViewHolder> {

        public FightChatAdapter(List<FightChatBean> data) {
            super(R.layout.item_fight_chat_detail, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FightChatBean item) {
            //绑定时间
            helper.setText(R.id.time, item.time);
            //绑定内容
            helper.setText(R.id.content, item.content);
        }
    }

    /**
     * 角色显示
     */
    public class RoleAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public RoleAdapter(List<String> data) {
            super(R.layout.item_fight_role, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            RoundTextView imageView = helper.getView(R.id.role_img);
            imageView.setText(item);
        }
    }

    /**
     * 敌人动态
     */
    private class FightEnemyChatAdapter extends BaseQuickAdapter<FightChatBean, BaseViewHolder> {
        public FightEnemyChatAdapter(List<FightChatBean> data) {
            super(R.layout.item_fight_enemy_chat_detail, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, FightChatBean item) {
            helper.setText(R.id.time, item.time);
            helper.setText(R.id.user, item.userName);
            helper.setText(R.id.content, item.content);
            // Types 3 and 5 color the user name in opposite team colors. For type 3, a "红队" player
            // sees colorFightNewText2 and a "蓝队" player sees colorFightNewText1; type 5 swaps
            // them. Any other type or team sets no color here.
            if (item.type == 3) {
                if (TextUtils.equals(presenter.getFightBean().player.team, "红队")) {
                    helper.setTextColor(R.id.user, resource.getColor(R.color.colorFightNewText2));
                } else if (TextUtils.equals(presenter.getFightBean().player.team, "蓝队")) {
                    helper.setTextColor(R.id.user, resource.getColor(R.color.colorFightNewText1));
                }
            } else if (item.type == 5) {
                if (TextUtils.equals(presenter.getFightBean().player.team, "红队")) {
                    helper.setTextColor(R.id.user, resource.getColor(R.color.colorFightNewText1));
                } else if (TextUtils.equals(presenter.getFightBean().player.team, "蓝队")) {
                    helper.setTextColor(R.id.user, resource.getColor(R.color.colorFightNewText2));
                }
            }
        }
    }

    /**
     * 拾取空投
     */
    private class AirDropAdapter extends BaseQuickAdapter<LocationAcceptAirDropDetail, BaseViewHolder> {
        public AirDropAdapter(List<LocationAcceptAirDropDetail> data) {
            super(R.layout.item_fight_air_drop_detail, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, LocationAcceptAirDropDetail item) {
            // The raw type string is the fallback name. It is overwritten below for "armor" and
            // "helmet", so any other type shows it unchanged.
            helper.setText(R.id.air_drop_name, item.type);
            LinearLayout linearLayout = helper.getView(R.id.air_drop_layout);
            // The cast requires air_drop_layout to be the item's root view directly inside a
            // RecyclerView; otherwise it throws ClassCastException.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) linearLayout.getLayoutParams();
            // Sizes scale from screenHeight against a 1080 reference, using integer division. For
            // example, at screenHeight 720 the card is 720 * 302 / 1080 = 201 px wide.
            layoutParams.width = screenHeight * 302 / 1080;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            linearLayout.setLayoutParams(layoutParams);

            ImageView imageView = helper.getView(R.id.air_drop_img);
            LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            imageParams.width = screenHeight * 96 / 1080;
            // Keeps the 96:102 image ratio. At screenHeight 720 the width is 64 px, so the height
            // is 64 * 102 / 96 = 68 px.
            imageParams.height = imageParams.width * 102 / 96;
            imageView.setLayoutParams(imageParams);
            if (TextUtils.equals(item.type, "armor")) {
                if (item.level == 1) {
                    imageView.setImageResource(R.mipmap.horizontal_fight_drop_armor_1);
                    helper.setText(R.id.air_drop_name, "一级甲");
                } else if (item.level == 2) {
                    imageView.setImageResource(R.mipmap.horizontal_fight_drop_armor_2);
                    helper.setText(R.id.air_drop_name, "二级甲");
                } else if (item.level == 3) {
                    imageView.setImageResource(R.mipmap.horizontal_fight_drop_armor_3);
                    helper.setText(R.id.air_drop_name, "三级甲");
                } else {
                    imageView.setImageResource(R.mipmap.horizontal_fight_drop_armor_1);
                    helper.setText(R.id.air_drop_name, "一级甲");
                }
                //若甲等级比现有高，背景显黄
                if (item.level > presenter.getFightBean().player.armorLevel) {
                    // The yellow card means the drop can be picked under the rule in onItemClick.
                    // The image backing is the same yellow with alpha C8 (200 of 255).
                    linearLayout.setBackgroundColor(Color.parseColor("#EEC61B"));
                    imageView.setBackgroundColor(Color.parseColor("#C8EEC61B"));
                } else if (item.level == presenter.getFightBean().player.armorLevel) {//若甲等级与现有相同，查看耐久，若当前耐久不是满耐，背景显黄
                    if (presenter.getFightBean().player.armorDurability < presenter.getFightBean().player.armorFullDurability) {
                        linearLayout.setBackgroundColor(Color.parseColor("#EEC61B"));
                        imageView.setBackgroundColor(Color.parseColor("#C8EEC61B"));
                    } else {
                        // Not pickable: translucent white, alpha A6 on the card and 80 on the
                        // image.
                        linearLayout.setBackgroundColor(Color.parseColor("#A6FFFFFF"));
                        imageView.setBackgroundColor(Color.parseColor("#80FFFFFF"));
                    }
                } else {//若甲等级比现有低，背景不显黄
                    linearLayout.setBackgroundColor(Color.parseColor("#A6FFFFFF"));
                    imageView.setBackgroundColor(Color.parseColor("#80FFFFFF"));
                }
            } else if (TextUtils.equals(item.type, "helmet")) {
                if (item.level == 1) {
                    imageView.setImageResource(R.mipmap.horizontal_fight_drop_helmet_1);
                    helper.setText(R.id.air_drop_name, "一级盔");
                } else if (item.level == 2) {
                    imageView.setImageResource(R.mipmap.horizontal_fight_drop_helmet_2);
                    helper.setText(R.id.air_drop_name, "二级盔");
                } else if (item.level == 3) {
                    imageView.setImageResource(R.mipmap.horizontal_fight_drop_helmet_3);
                    helper.setText(R.id.air_drop_name, "三级盔");
                } else {
                    imageView.setImageResource(R.mipmap.horizontal_fight_drop_helmet_1);
                    helper.setText(R.id.air_drop_name, "一级盔");
                }
                //若盔等级比现有高，背景显黄
                if (item.level > presenter.getFightBean().player.helmetLevel) {
                    linearLayout.setBackgroundColor(Color.parseColor("#EEC61B"));
                    imageView.setBackgroundColor(Color.parseColor("#C8EEC61B"));
                } else if (item.level == presenter.getFightBean().player.helmetLevel) {//若盔等级与现有相同，查看耐久，若当前耐久不是满耐，背景显黄
                    if (presenter.getFightBean().player.helmetDurability < presenter.getFightBean().player.helmetFullDurability) {
                        linearLayout.setBackgroundColor(Color.parseColor("#EEC61B"));
                        imageView.setBackgroundColor(Color.parseColor("#C8EEC61B"));
                    } else {
                        linearLayout.setBackgroundColor(Color.parseColor("#A6FFFFFF"));
                        imageView.setBackgroundColor(Color.parseColor("#80FFFFFF"));
                    }
                } else {//若盔等级比现有低，背景不显黄
                    linearLayout.setBackgroundColor(Color.parseColor("#A6FFFFFF"));
                    imageView.setBackgroundColor(Color.parseColor("#80FFFFFF"));
                }
            }
        }
    }
}
