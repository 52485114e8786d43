/*
 * Plain public-field holder for one map entry: id, name, fence text, type and a checked flag.
 */
package com.mirozo.qzqfightoutside.fight.fence.bean;

public class FenceBean {
    public int mapId;
    public String mapName;
    public String mapFence;
    public boolean isCheck;
    public int mapType;
}
