/*
 * Plays queued voice clips one after another through a single MediaPlayer, each from a URL (with
 * optional request headers) or from a raw resource. The head of voiceList is the clip in progress.
 * playVoice prepares it synchronously and drops entries that fail, onPrepared starts playback, and
 * onCompletion removes the finished head and moves on, calling onComplete once the list is empty.
 * Each addVoice appends to the list and starts from the head when the player reports it is not
 * playing.
 */
package com.mirozo.qzqfightoutside.fight.voice;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 播放语音队列
 */

public class VoiceImpl implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    /**
     * One player for this object's life, given its listeners in initMediaPlayer and reset before
     * each clip.
     */
    public MediaPlayer mediaPlayer;
    private Context context;
    /**
     * Pending clips; index 0 stays in the list while it plays and is removed by onCompletion or
     * when it fails.
     */
    private List<VoiceData> voiceList = new ArrayList<>();
    private OnVoicePlayState onVoicePlayState;
    private boolean isPlaying = false;

    public VoiceImpl(Context context, OnVoicePlayState onVoicePlayState) {
        this.onVoicePlayState = onVoicePlayState;
        this.context = context;
        initMediaPlayer();
    }

    public void initMediaPlayer() {
        if (null == mediaPlayer) {
            mediaPlayer = new MediaPlayer();
            //STREAM_MUSIC，音乐回放即媒体音量
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        }
    }

    /**
     * 播放地址语音
     *
     * @param userName 用户Id
     * @param url      地址
     * @param headers  请求头
     */
    public void addVoice(String userName, String url, Map<String, String> headers) {
        VoiceData voiceData = new VoiceData(userName, null, url, 0);
        voiceData.setHeaders(headers);
        voiceList.add(voiceData);

        // While a clip plays, the new entry waits until onCompletion reaches it.
        if (!mediaPlayer.isPlaying()) playVoice();
    }

    public void addVoice(String userName, String url) {
        VoiceData voiceData = new VoiceData(userName, null, url, 0);
        voiceList.add(voiceData);

        if (!mediaPlayer.isPlaying()) playVoice();
    }

    /**
     * 主要提示语音
     */
    public void addVoice(String voiceTip, int rawId) {
        // userName and path are null, so playVoice takes the raw-resource branch; a rawId of 0
        // makes the entry fail and be dropped.
        VoiceData voiceData = new VoiceData(null, voiceTip, null, rawId);
        voiceList.add(voiceData);

        if (!mediaPlayer.isPlaying()) playVoice();
    }

    /**
     * 销毁
     */
    public void onDestroy() {
        // The player is released but not set to null, so initMediaPlayer will not create a new
        // one.
        if (null != mediaPlayer) mediaPlayer.release();

        voiceList.clear();
    }

    /**
     * 重置
     */
    public void resetPlayer() {
        // Drops pending clips without stopping the player, so a clip already playing ends in
        // onCompletion, which finds the list empty and does nothing.
        isPlaying = false;
        voiceList.clear();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }


    /**
     * Skips past failed entries: with [bad, bad, good], two entries are removed and the third
     * plays.
     */
    private void playVoice() {
        if (voiceList.size() > 0) {
            if (!playVoice(voiceList.get(0))) {
                voiceList.remove(0);
                playVoice();
            }
        }
    }

    /**
     * 播放指定语音，失败返回false
     */
    private boolean playVoice(VoiceData data) {
        // Reset returns the player to idle so a new data source can be set after the previous
        // clip.
        mediaPlayer.reset();
        try {
            if (data.raw == 0 && TextUtils.isEmpty(data.path)) {
                isPlaying = false;
                return false;
            }

            // A raw of 0 marks a path entry, and headers need the Uri-and-Context form of
            // setDataSource.
            if (data.raw == 0) {
                isPlaying = true;
                if (data.headers != null) {
                    Uri uri = Uri.parse(data.path);
                    mediaPlayer.setDataSource(context, uri, data.headers);
                } else {
                    mediaPlayer.setDataSource(data.path);
                }
            } else if (TextUtils.isEmpty(data.path)){
                isPlaying = true;
                AssetFileDescriptor afd = context.getResources().openRawResourceFd(data.raw);
                try {
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    // Closing the descriptor right after setDataSource is allowed, because the
                    // player keeps its own access to it.
                    afd.close();
                }
            }

            // Blocks until the clip is ready; playback begins in onPrepared.
            mediaPlayer.prepare();
            onVoicePlayState.onPlay(data.userName, data.voiceTip);
            return true;
        } catch (IOException e) {
            isPlaying = false;
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            isPlaying = false;
            e.printStackTrace();
        } catch (SecurityException e) {
            isPlaying = false;
            e.printStackTrace();
        } catch (IllegalStateException e) {
            isPlaying = false;
            e.printStackTrace();
        }
        // Any of the caught exceptions makes the caller drop this entry and try the next one.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Removes the finished head, drops a failing next entry, and lets playVoice continue with
        // the rest.
        if (voiceList.size() > 0) {
            voiceList.remove(0);

            if (voiceList.size() > 0) {
                isPlaying = true;
                if (!playVoice(voiceList.get(0))) {
                    voiceList.remove(0);
                    playVoice();
                }
            } else {
                isPlaying = false;
                onVoicePlayState.onComplete();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.start();
    }

    /**
     * onPlay gets userName for URL clips and voiceTip for raw clips, with the other one null.
     */
    public interface OnVoicePlayState {

        void onPlay(String userName, String voiceTip);

        void onComplete();
    }

    public class VoiceData {
        public String userName;
        public String voiceTip;
        public String path;
        public int raw;
        public Map<String, String> headers;

        public VoiceData(String userName, String voiceTip, String path, int raw) {
            this.userName = userName;
            this.voiceTip = voiceTip;
            this.path = path;
            this.raw = raw;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }
    }
}
