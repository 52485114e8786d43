/*
 * Lets WebSocketService register presenters that receive the WebSocketResponse callbacks it passes
 * on.
 */
package com.mirozo.qzqfightoutside.fight.serviceNew;

import com.mirozo.qzqfightoutside.webSocket.WebSocketImpl;

public interface IWebSocketPresenter extends WebSocketImpl.WebSocketResponse {
}
