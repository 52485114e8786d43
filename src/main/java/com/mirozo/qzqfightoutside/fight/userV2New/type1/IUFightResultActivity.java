package com.mirozo.qzqfightoutside.fight.userV2New.type1;

/**
 * Single callback for the result screen; only an int tag and a token string are passed.
 */
public interface IUFightResultActivity {
    void receiveMvp(int tag, String token);
}
