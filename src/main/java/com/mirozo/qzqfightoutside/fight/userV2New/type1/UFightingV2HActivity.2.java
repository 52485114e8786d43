package com.mirozo.qzqfightoutside.fight.userV2New.type1;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mirozo.qzqfightoutside.QRcode.bean.BleQRcodeBean;
import com.mirozo.qzqfightoutside.QRcode.bean.HpQRcodeBean;
import com.mirozo.qzqfightoutside.QRcode.bean.ReviveQRcodeBean;
import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;
import com.mirozo.qzqfightoutside.fight.blestate.BleStateBean;
import com.mirozo.qzqfightoutside.fight.socketData.GetHpAccept;
import com.mirozo.qzqfightoutside.fight.socketData.HealAccept;
import com.mirozo.qzqfightoutside.fight.socketData.HealData;
import com.mirozo.qzqfightoutside.fight.socketData.HpUpAccept;
import com.mirozo.qzqfightoutside.fight.socketData.HpUpData;
import com.mirozo.qzqfightoutside.fight.socketData.PasswordData;
import com.mirozo.qzqfightoutside.fight.socketData.RebornData;
import com.mirozo.qzqfightoutside.nfc.BaseNfcActivity;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;
import com.mirozo.qzqfightoutside.socket.data.SocketBean;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;

import java.lang.reflect.Type;

/**
 * Fight screen for this player type. NFC or QR codes trigger hp, helmet, armor, revive and
 * teammate-heal requests over the socket, and the results are pushed to the BLE device and the
 * member list.
 */
public class UFightingV2HActivity extends BaseNfcActivity
        implements IUFightingV2Activity, View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Owns the fight state, the socket and the BLE queue. Every handler here reads the player
     * through it.
     */
    private UFightingV2Presenter presenter;
    /**
     * One dialog shared by all requests, so a second request restarts the same timer.
     */
    private WaitDialogUtil waitDialogUtil;
    // 阵亡数
    private TextView dieCountText;
    // 密码按钮
    private ImageView password;

    /**
     * NFC获取血量
     */
    private void getHp(final HpQRcodeBean message) {
        // Shows a wait dialog with a 5-second timeout. Every socket callback cancels the timer, so
        // the timeout toast only appears when no reply arrives.
        waitDialogUtil.showDialogWithTime("补血中...", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2HActivity.this,"超时，请重试");
            }
        });
        PasswordData data = new PasswordData();
        // The "Password" command is shared with helmet, armor and match-end codes; only the
        // password value tells them apart. Here the reply is read as GetHpAccept.
        data.cmd = "Password";
        data.fight = presenter.getFight();
        data.user = presenter.getUserId();
        data.password = message.password;
        presenter.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String parameter) {
                Type type = new TypeToken<SocketBean<GetHpAccept>>() {}.getType();
                SocketBean<GetHpAccept> socketBean = new Gson().fromJson(parameter, type);

                // Store the new hp and hpCount before building the BLE message, because
                // BleStateBean.getHp reads them back from the player together with the existing
                // gunDamage and hitDamage.
                presenter.getFightBean().player.hp = socketBean.data.bean.hp;
                presenter.getFightBean().player.hpCount = socketBean.data.bean.hpCount;

                presenter.sendBleMsgDelay(BleStateBean.getHp(
                        presenter.getFightBean().player.hp,
                        presenter.getFightBean().player.hpCount,
                        presenter.getFightBean().player.gunDamage,
                        presenter.getFightBean().player.hitDamage));

                refreshMyHp(socketBean.data.bean.hp);

                presenter.setFightChatList(2, "使用NFC"+socketBean.data.extra.name+" 生命值" + socketBean.data.bean.hp);
                presenter.refreshListHp(presenter.getUserId(), socketBean.data.bean.hp, presenter.getFightBean().player.team);

                MyToast.showText(UFightingV2HActivity.this, "补血成功");
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String parameter) {
                // Shows the server's failure text as it is.
                MyToast.showText(UFightingV2HActivity.this, parameter);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String parameter) {
                MyToast.showText(UFightingV2HActivity.this, "对局已结束");
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * NFC获取装备 , 头盔
     */
    private void getHelmet(final HpQRcodeBean bean) {
        // The fight bean is read again inside the reply callback, so this returns early when it
        // has not been loaded.
        if (presenter.getFightBean() == null){
            MyToast.showText(UFightingV2HActivity.this,"使用失败，请刷新数据");
            return;
        }
        // Equipment can only be used while the fight state is 2.
        if (presenter.getFightStateValue() != 2){
            MyToast.showText(UFightingV2HActivity.this,"开战中才可使用");
            return;
        }
        // Codes from another organization are rejected before any request is sent.
        if (bean.organization!=presenter.getOrganization()){
            MyToast.showText(UFightingV2HActivity.this,"非可用头盔");
            return;
        }

        waitDialogUtil.showDialogWithTime("获取头盔中...", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2HActivity.this,"超时，请重试");
            }
        });
        PasswordData data = new PasswordData();
        data.cmd = "Password";
        data.fight = presenter.getFight();
        data.user = presenter.getUserId();
        data.password = bean.password;
        presenter.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String parameter) {
                Type type = new TypeToken<SocketBean<GetHpAccept>>() {}.getType();
                SocketBean<GetHpAccept> socketBean = new Gson().fromJson(parameter, type);

                presenter.sendBleMsgDelay(BleStateBean.getHelmet(
                        socketBean.data.bean.helmetLevel,
                        socketBean.data.bean.helmetDurability,
                        socketBean.data.bean.helmetPoints,
                        socketBean.data.bean.helmetBombHurt,
                        socketBean.data.bean.equipsCount
                ));

                // Replaces the whole local player with the server's copy, so every player field,
                // not just the helmet ones, now follows the server. The BLE message above is built
                // from the reply, so it does not depend on this order, but refreshHelmetArmor
                // below must run after it.
                presenter.getFightBean().player = socketBean.data.bean;

                refreshHelmetArmor(true, false);

                // Only levels 1 to 3 add a chat line; any other level adds none, but the toast and
                // player update still happen.
                switch (presenter.getFightBean().player.helmetLevel) {
                    case 1:
                        presenter.setFightChatList(2, "使用NFC 一级盔");
                        break;
                    case 2:
                        presenter.setFightChatList(2, "使用NFC 二级盔");
                        break;
                    case 3:
                        presenter.setFightChatList(2, "使用NFC 三级盔");
                        break;
                }
                MyToast.showText(UFightingV2HActivity.this, "获取头盔成功");
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String parameter) {
                MyToast.showText(UFightingV2HActivity.this, parameter);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String parameter) {
                MyToast.showText(UFightingV2HActivity.this, "对局已结束");
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * 获取护甲
     */
    private void getArmor(final HpQRcodeBean bean) {
        if (presenter.getFightBean() == null){
            MyToast.showText(UFightingV2HActivity.this,"使用失败，请刷新数据");
            return;
        }
        if (presenter.getFightStateValue() != 2){
            MyToast.showText(UFightingV2HActivity.this,"开战中才可使用");
            return;
        }
        if (bean.organization!=presenter.getOrganization()){
            MyToast.showText(UFightingV2HActivity.this,"非可用护甲");
            return;
        }

        waitDialogUtil.showDialogWithTime("获取护甲中...", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2HActivity.this,"超时，请重试");
            }
        });
        PasswordData data = new PasswordData();
        data.cmd = "Password";
        data.fight = presenter.getFight();
        data.user = presenter.getUserId();
        data.password = bean.password;
        presenter.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String parameter) {
                Type type = new TypeToken<SocketBean<GetHpAccept>>() {}.getType();
                SocketBean<GetHpAccept> socketBean = new Gson().fromJson(parameter, type);

                presenter.sendBleMsgDelay(BleStateBean.getArmor(
                        socketBean.data.bean.armorLevel,
                        socketBean.data.bean.armorDurability,
                        socketBean.data.bean.armorPoints,
                        socketBean.data.bean.armorBombHurt,
                        socketBean.data.bean.equipsCount
                ));

                // Replaces the whole local player with the server's copy. The BLE message above is
                // built from the reply itself, and refreshHelmetArmor below reads the new values.
                presenter.getFightBean().player = socketBean.data.bean;

                switch (presenter.getFightBean().player.armorLevel) {
                    case 1:
                        presenter.setFightChatList(2, "使用NFC 一级甲");
                        break;
                    case 2:
                        presenter.setFightChatList(2, "使用NFC 二级甲");
                        break;
                    case 3:
                        presenter.setFightChatList(2, "使用NFC 三级甲");
                        break;
                }

                refreshHelmetArmor(false, true);
                MyToast.showText(UFightingV2HActivity.this, "获取护甲成功");
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String parameter) {
                MyToast.showText(UFightingV2HActivity.this, parameter);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String parameter) {
                MyToast.showText(UFightingV2HActivity.this, "对局已结束");
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * NFC复活生命值
     */
    private void reviveHp(ReviveQRcodeBean bean) {
        // Checks run in a fixed order, organization, team, death and then fight state, so the
        // player sees the first failing reason. No request is sent unless all pass.
        if (bean.organization!=presenter.getOrganization()){
            MyToast.showText(UFightingV2HActivity.this,"复活失败，该复活码不可用于此单位");
            return;
        }

        // TextUtils.equals treats two nulls as equal, so a code without a team still matches a
        // player without a team.
        if (!TextUtils.equals(presenter.getFightBean().player.team,bean.team)){
            MyToast.showText(UFightingV2HActivity.this,"复活失败，该复活码属于敌方");
            return;
        }

        // Revival is only allowed at exactly 0 hp.
        if (presenter.getFightBean().player.hp != 0){
            MyToast.showText(UFightingV2HActivity.this,"未阵亡，不可用");
            return;
        }

        // State 2 is the fighting state, the same value the helmet and armor checks require.
        if (presenter.getFightStateValue() != 2){
            MyToast.showText(UFightingV2HActivity.this,"开战后才可以复活");
            return;
        }

        waitDialogUtil.showDialogWithTime("", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2HActivity.this, "超时，请重试");
            }
        });

        RebornData rebornData = new RebornData();
        rebornData.cmd = "Reborn";
        rebornData.user = presenter.getUserId();
        rebornData.fight = presenter.getFight();
        // Fixed life value sent with the request. The hp actually shown comes from the server
        // reply, not from this number.
        rebornData.life = 100;
        rebornData.team = presenter.getFightBean().player.team;

        presenter.sendSocketMsg(rebornData, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String parameter) {
                // Cancel the timer before parsing, so the timeout toast cannot fire while the
                // reply is being handled.
                waitDialogUtil.cancelTimer();
                Type type = new TypeToken<SocketBean<FightMemberBean>>() {}.getType();
                SocketBean<FightMemberBean> data = new Gson().fromJson(parameter, type);
                // The reply carries the full member record, which replaces the local player. The
                // hp, die count and BLE values below all read from it.
                presenter.getFightBean().player = data.data;
                refreshMyHp(presenter.getFightBean().player.hp);
                dieCountText.setText("阵亡:" + presenter.getFightBean().player.dieCount);

                presenter.refreshListHpDc(presenter.getUserId(), presenter.getFightBean().player.hp,presenter.getFightBean().player.dieCount, presenter.getFightBean().player.team);
                // The revived state is queued before V2_START_FIGHT, so the device has its hp and
                // damage values when fighting resumes.
                presenter.sendBleMsgDelay(BleStateBean.reviveHp(
                        presenter.getFightBean().player.hp,
                        presenter.getFightBean().player.hpCount,
                        presenter.getFightBean().player.gunDamage,
                        presenter.getFightBean().player.hitDamage));
                presenter.sendBleMsgDelay(BleStateBean.V2_START_FIGHT);
            }

            @Override
            public void sendMsgFailure(String parameter) {
                waitDialogUtil.cancelTimer();
                MyToast.showText(UFightingV2HActivity.this,parameter);
            }

            @Override
            public void sendMsgInvalid(String parameter) {
                waitDialogUtil.cancelTimer();
                MyToast.showText(UFightingV2HActivity.this, "对局已结束");
            }
        });
    }

    /**
     * 医护兵 给队友补血
     */
    public void hpUpTeamMate(BleQRcodeBean message) {
        waitDialogUtil.showDialogWithTime("医疗中...", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2HActivity.this,"超时，请重试");
            }
        });
        final HpUpData data = new HpUpData();
        data.cmd = "HpUp";
        data.fight = presenter.getFight();
        data.user = presenter.getUserId();
        // The teammate is identified only by the BLE name from the scanned code.
        data.targetBleName = message.bleName;
        // Fixed heal amount of 50 sent to the server. The target's resulting hp comes back in the
        // reply.
        data.hpUp = 50;
        presenter.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String parameter) {
                Type type = new TypeToken<SocketBean<HpUpAccept>>() {}.getType();
                SocketBean<HpUpAccept> data = new Gson().fromJson(parameter, type);
                // Refreshes the target's row using the user and team from the reply, not the local
                // player.
                presenter.refreshListHp(data.data.targetUser, data.data.hp, data.data.team);
                MyToast.showText(UFightingV2HActivity.this,"医疗成功");
                presenter.setFightChatList(2, " 医疗成功");
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String parameter) {
                MyToast.showText(UFightingV2HActivity.this,parameter);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String parameter) {
                MyToast.showText(UFightingV2HActivity.this,"对局已结束");
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * 急救包 给队友补血
     */
    public void healTeamMate(BleQRcodeBean message) {
        waitDialogUtil.showDialogWithTime("救援中...", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2HActivity.this,"超时，请重试");
            }
        });
        final HealData data = new HealData();
        data.cmd = "Heal";
        data.fight = presenter.getFight();
        data.user = presenter.getUserId();
        // Unlike HpUp, no amount is sent; the server decides the result and returns the target's
        // hp.
        data.targetBleName = message.bleName;
        presenter.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String parameter) {
                Type type = new TypeToken<SocketBean<HealAccept>>() {}.getType();
                SocketBean<HealAccept> data = new Gson().fromJson(parameter, type);
                presenter.refreshListHp(data.data.targetUser, data.data.hp, data.data.team);
                MyToast.showText(UFightingV2HActivity.this,"救援成功");
                presenter.setFightChatList(2, " 为队友止血");
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String parameter) {
                MyToast.showText(UFightingV2HActivity.this,parameter);
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String parameter) {
                MyToast.showText(UFightingV2HActivity.this,"对局已结束");
                waitDialogUtil.cancelTimer();
            }
        });
    }

    /**
     * 密码结束
     */
    private void endByPassword(String password) {
        waitDialogUtil.showDialogWithTime("发送密码中...", 5, new WaitDialogUtil.TimerFinishCallBack() {
            @Override
            public void onFinish() {
                MyToast.showText(UFightingV2HActivity.this,"超时，请重试");
            }
        });
        PasswordData data = new PasswordData();
        data.cmd = "Password";
        data.fight = presenter.getFight();
        data.user = presenter.getUserId();
        data.password = password;
        presenter.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
            @Override
            public void sendMsgSuccess(String parameter) {
                // On success only the wait dialog is closed. Any result of ending the match
                // arrives some other way.
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgFailure(String parameter) {
                // Any failure is shown as a wrong password, whatever text the server returned.
                MyToast.showText(UFightingV2HActivity.this, "密码错误");
                waitDialogUtil.cancelTimer();
            }

            @Override
            public void sendMsgInvalid(String parameter) {
                MyToast.showText(UFightingV2HActivity.this,"对局已结束");
                waitDialogUtil.cancelTimer();
            }
        });
    }
}
