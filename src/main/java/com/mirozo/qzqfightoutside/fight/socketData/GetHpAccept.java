/*
 * Extends CloseData with a member bean, an int type and a GetHpAcceptExtra payload.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

import com.mirozo.qzqfightoutside.fight.bean.FightMemberBean;

public class GetHpAccept extends CloseData {
    public FightMemberBean bean;
    public int type;
    public GetHpAcceptExtra extra;
}
