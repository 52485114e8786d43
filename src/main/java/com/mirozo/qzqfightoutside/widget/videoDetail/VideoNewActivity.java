/*
 * Sets up a VideoView with a MediaController in onCreate and starts the path taken from the
 * intent. Playback pauses when the activity pauses, and the player is released in onDestroy.
 */
package com.mirozo.qzqfightoutside.widget.videoDetail;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.BaseActivity;
import com.mirozo.qzqfightoutside.widget.MyToast;

/**
 * Plays the video at the "video_path" extra (a local path or a web address) with the standard
 * play/pause/seek controls, starting at once.
 */
public class VideoNewActivity extends BaseActivity {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_new);
        videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                MyToast.showText(VideoNewActivity.this, "视频播放失败");
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and calls no completion listener; the toast is the only sign.
                return true;
            }
        });
        String path = getIntent().getStringExtra("video_path");
        // Without the extra nothing is loaded and the screen stays empty.
        if (path != null) {
            videoView.setVideoPath(path);
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the player before the activity is torn down.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
