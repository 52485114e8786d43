/*
 * Callbacks that UFightTargetPresenter invokes on a registered detail screen for connection state
 * changes, each decoded Shot message and each Unbind message.
 */
package com.mirozo.qzqfightoutside.fighttarget.user;

import com.mirozo.qzqfightoutside.fighttarget.socketData.ShotAccept;

public interface IUTargetRoomDetailActivity {

    void connectSuccess();

    void connectFailure();

    void reConnectSuccess();

    void reConnectFail();

    void receiveShot(ShotAccept shotAccept);

    void receiveUnbind();

    void socketDisconnect();
}
