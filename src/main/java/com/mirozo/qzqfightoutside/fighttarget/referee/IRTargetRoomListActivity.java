/*
 * Callbacks the presenter uses to tell the list screen about socket state and list refreshes.
 */
package com.mirozo.qzqfightoutside.fighttarget.referee;

public interface IRTargetRoomListActivity {
    void connectSuccess();

    void connectFailure();

    void reConnectSuccess();

    void reConnectFail();

    void socketDisconnect();

    void refreshList();
}
