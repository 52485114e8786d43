/*
 * A club's map with its name, photo, point list and a selection flag.
 */
package com.mirozo.qzqfightoutside.fight.bean;

import java.util.List;

public class ClubMapBean {

    public int mapId;
    public String mapName;
    public String mapPhoto;
    public int club;
    public List<ClubMapPoint> mapPoints;
    public boolean isCheck;
}
