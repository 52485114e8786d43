package com.mirozo.qzqfightoutside.fight.userV2New.type1;

/**
 * Single callback for the result screen; only the MVP's user id and team are passed.
 */
public interface IUFightResultActivity {
    void receiveMvp(int userId, String team);
}
