/*
 * Declares the callbacks a fighting screen receives: socket connect, disconnect and reconnect
 * outcomes, message send failures, fight data refresh results, timer and location updates,
 * per-team list refreshes, voice playback start and end, chat list updates and toast requests. The
 * interface fixes no call order; each implementer decides how each event is shown.
 */
package com.mirozo.qzqfightoutside.fight.refereeNew.type1;

import com.mirozo.qzqfightoutside.fight.bean.FightBean;
import com.mirozo.qzqfightoutside.fight.bean.FightChatBean;

import java.util.List;

/**
 * @Description: Socket接口
 */
public interface IRFightingV2Activity {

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

    /**
     * The team whose list is refreshed is passed through as it is.
     */
    void refreshList(String team);

    /**
     * Redraws only the row at position within the given team's list, unlike refreshList, which
     * redraws the whole list.
     */
    void refreshOne(String team, int position);

    void refreshListCalculate(String team);

    void onVoicePlay(String userName, String content);

    void onVoiceComplete();

    void refreshFightChat(List<FightChatBean> list);

    void showToast(String msg);
}
