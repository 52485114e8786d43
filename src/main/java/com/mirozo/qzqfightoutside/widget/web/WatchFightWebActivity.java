package com.mirozo.qzqfightoutside.widget.web;

import android.os.Bundle;

import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;

/**
 * Live view of a fight: the watch-fight web page for the "fight_id" extra.
 */
public class WatchFightWebActivity extends RotationWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // RotationWebActivity loads the "url" extra, so it is filled in from the fight id first.
        int fightId = getIntent().getIntExtra("fight_id", 0);
        getIntent().putExtra("url", RetrofitHttpTask.getWatchFightUrl(fightId));
        getIntent().putExtra("title", "观战");
        super.onCreate(savedInstanceState);
    }
}
