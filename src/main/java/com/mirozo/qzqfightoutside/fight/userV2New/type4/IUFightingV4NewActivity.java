/*
 * Declares the callbacks a type4 fight screen implements to receive connection, Bluetooth,
 * location, chat, air-drop, mortar, health and fight-timing updates. It mirrors the type1
 * interface but drops every team argument and the enemy mortar list, and has no die-count, role,
 * team or mortar-bomb callbacks.
 */
package com.mirozo.qzqfightoutside.fight.userV2New.type4;

import android.bluetooth.BluetoothDevice;

import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.fight.bean.FightChatBean;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirDropDetail;

import java.util.List;

public interface IUFightingV4NewActivity {
    void showToast(String msg);

    void sendMsgFailure(String msg);

    void sendMsgInvalid(String msg);

    void socketDisconnect();

    void connectSuccess();

    void connectFailure();

    void receiveClose();

    /**
     * Only the member's position is passed, not the team and position pair of the type1 view.
     */
    void refreshOne(int position);


    /**
     * With no team argument, the implementer alone decides which list to redraw.
     */
    void refreshList();

    void refreshListCalculate();

    void refreshFightTime(String fightTime);

    void endFight();

    void startFight();

    void refreshFightChat(List<FightChatBean> list);

    void refreshFightEnemyChat(List<FightChatBean> list);

    /**
     * The flag and the detail list are passed together; the signature does not say whether the
     * list may be empty when the flag is false.
     */
    void refreshAirDrop(boolean isDrop, List<LocationAcceptAirDropDetail> list);

    void refreshAirRaid(boolean isHave, long destroyTime);

    /**
     * Carries no mortar data at all, so any positions must come from somewhere other than this
     * call.
     */
    void refreshMortar();

    void refreshMyHp(int hp);
    void meForceOut();
    /**
     * Health and bleed arrive as plain ints, while refreshDie below carries no value.
     */
    void refreshBleed(int bleed);

    void refreshDie();


    void refreshMissionMsgCount(int count);

    void refreshGunMode(int type);

    void onRefreshDataFailure(String msg);

    void onRefreshData(FightBean fightBean);

    void refreshMeLocate(double lat, double lon);

    void onDirectionChanged(float direction);

    void refreshMap();
    void bleConnectResult(BluetoothDevice device);
    void bleDisConnect();

    void bleReconnectFailure();

    void bleState(int status);

    void receiveDelete();

    void onVoicePlay(String userName, String voiceTip);
    void onVoiceComplete();

    void reConnectSuccess();

    void reConnectFail();

    void tryFight();

    void endTryFight();

    void refreshHelmetArmor(boolean isOn,boolean isHit);
}
