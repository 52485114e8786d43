/*
 * Connection callbacks plus refreshList, which UFightTargetPresenter calls on Unbind and
 * ChangeGroup messages and from refreshGroupList.
 */
package com.mirozo.qzqfightoutside.fighttarget.user;

public interface IUTargetRoomListActivity {

    void connectSuccess();

    void connectFailure();

    void reConnectSuccess();

    void reConnectFail();

    void socketDisconnect();

    void refreshList();
}
