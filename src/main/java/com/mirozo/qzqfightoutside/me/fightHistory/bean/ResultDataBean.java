/*
 * Groups one fight's summary, its players and its environment events.
 */
package com.mirozo.qzqfightoutside.me.fightHistory.bean;

import java.util.List;

public class ResultDataBean {
    public ResultDataFightBean fight;
    public List<ResultDataPlayerBean> players;
    public List<ResultDataEnvironmentBean> environment;
}
