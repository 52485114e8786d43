/*
 * Declares the callbacks a type1 fight screen implements so a caller can push connection,
 * Bluetooth, location, chat, air-drop, mortar, health and fight-timing updates into it. List
 * refreshes are scoped by a team string, and the interface itself imposes no order of calls.
 */
package com.mirozo.qzqfightoutside.fight.userV2New.type1;

import android.bluetooth.BluetoothDevice;

import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.fight.bean.FightChatBean;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptAirDropDetail;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptMortar;

import java.util.List;

public interface IUFightingV2Activity {
    void showToast(String msg);

    //发送消息
    void sendMsgFailure(String msg);

    void sendMsgInvalid(String msg);

    void socketDisconnect();

    void connectSuccess();

    void connectFailure();

    void receiveClose();

    /**
     * Takes the team and the member's position in that team's list; the type4 counterpart takes
     * only the position.
     */
    void refreshOne(String team, int position);

    void receiveDelete();

    /**
     * The team whose list is refreshed is passed here; the type4 refreshList takes no argument.
     */
    void refreshList(String team);

    /**
     * Like refreshList, this takes the team whose list is recalculated; the type4 version takes no
     * argument.
     */
    void refreshListCalculate(String team);

    void refreshFightTime(String fightTime);

    void endFight();

    void startFight();

    void refreshFightChat(List<FightChatBean> list);

    void refreshFightEnemyChat(List<FightChatBean> list);

    void refreshAirDrop(boolean isDrop, List<LocationAcceptAirDropDetail> list);

    void refreshAirRaid(boolean isHave, long destroyTime);

    /**
     * Enemy mortar positions arrive as a list here, whereas the type4 refreshMortar passes
     * nothing.
     */
    void refreshEnemyMortar(List<LocationAcceptMortar> list);

    void refreshMyHp(int hp);
    void meForceOut();
    void refreshBleed(int bleed);

    void refreshDie();


    void refreshMissionMsgCount(int count);
    /**
     * refreshDieCount and refreshMortarBomb have no counterpart in the type4 interface, nor do
     * refreshRole and receiveTeam further down.
     */
    void refreshDieCount(int count);
    void refreshGunMode(int type);
    void refreshMortarBomb();

    void onRefreshDataFailure(String msg);

    void onRefreshData(FightBean fightBean);


    void refreshMeLocate(double lat, double lon);

    void onDirectionChanged(float direction);

    void refreshMap();
    void refreshRole(List<String> roles);
    void bleConnectResult(BluetoothDevice device);
    void bleDisConnect();

    void bleReconnectFailure();

    void bleState(int status);

    void receiveTeam(String team);

    void onVoicePlay(String userName, String voiceTip);
    void onVoiceComplete();

    void reConnectSuccess();

    void reConnectFail();

    void tryFight();

    void endTryFight();

    /**
     * Two separate flags are passed, one for whether the helmet armor is on and one for whether it
     * was hit.
     */
    void refreshHelmetArmor(boolean isOn,boolean isHit);
}
