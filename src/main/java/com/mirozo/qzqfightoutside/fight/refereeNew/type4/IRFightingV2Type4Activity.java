/*
 * Declares the same fighting-screen callbacks as the type1 interface, with two differences. The
 * list refresh methods take no team argument, so one list is assumed. An extra endFight(int isWin)
 * reports the fight's outcome. No implementation or call order is fixed here.
 */
package com.mirozo.qzqfightoutside.fight.refereeNew.type4;

import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.fight.bean.FightChatBean;

import java.util.List;

/**
 * @Description: Socket接口
 */
public interface IRFightingV2Type4Activity {

    void connectSuccess();

    void connectFailure();

    void socketDisconnect();

    void reConnectSuccess();

    void reConnectFail();

    void receiveEnd();

    void sendMsgFailure(String msg);

    void sendMsgInvalid(String msg);

    void onRefreshData(FightBean bean);

    void onRefreshDataError(Throwable e, String msg);

    void onRefreshDataFailure(int code, String msg);

    void refreshFightTime(String time);

    void refreshMeLocate(double lat, double lng);

    void refreshMap();

    void refreshList();

    void refreshOne(int position);

    void refreshListCalculate();

    void onVoicePlay(String userName, String content);

    void onVoiceComplete();

    void refreshFightChat(List<FightChatBean> list);

    void endFight(int isWin);

    void showToast(String msg);
}
