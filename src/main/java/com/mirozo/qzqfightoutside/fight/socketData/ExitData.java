/*
 * CloseData plus a team string, so it also inherits the fight number.
 */
package com.mirozo.qzqfightoutside.fight.socketData;

public class ExitData extends CloseData {
    public String team;
}
