/*
 * Lets SocketService register presenters that receive the SocketResponse callbacks it passes on.
 */
package com.mirozo.qzqfightoutside.fight.serviceNew;

import com.mirozo.qzqfightoutside.socket.SocketImpl;

public interface ISocketPresenter extends SocketImpl.SocketResponse {
}
