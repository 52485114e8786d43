/*
 * Same callbacks as the plain detail screen plus receiveStart, which UFightTargetPresenter calls
 * with each decoded Start message; this is the only listener that gets Start.
 */
package com.mirozo.qzqfightoutside.fighttarget.user;

import com.mirozo.qzqfightoutside.fighttarget.socketData.ShotAccept;
import com.mirozo.qzqfightoutside.fighttarget.socketData.StartGetAccept;

public interface IUTargetRoomDetailType2Activity {
    void connectSuccess();

    void connectFailure();

    void reConnectSuccess();

    void reConnectFail();

    void receiveShot(ShotAccept shotAccept);

    void receiveStart(StartGetAccept startAccept);

    void receiveUnbind();

    void socketDisconnect();
}
