/*
 * Empty event whose type alone is the signal; it carries no data.
 */
package com.mirozo.qzqfightoutside.eventbus;

public class ClubMapChange {
    public ClubMapChange() {
    }
}
