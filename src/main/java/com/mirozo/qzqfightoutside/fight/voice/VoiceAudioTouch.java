/*
 * Turns a press-and-hold on a view into a WAV voice recording in the cache directory. ACTION_DOWN
 * checks the RECORD_AUDIO permission, and actionDown then starts a reused recorder and a 60 s
 * countdown that maps the latest chunk peak to a volume level from 0 to 7 every 200 ms. Sliding up
 * past 100 px marks the take cancelled, and returning to within 20 px clears that. ACTION_UP stops
 * recording and either deletes the file or reports its path and whole seconds. The isStop and
 * isCanceled flags carry decisions from the down event, the timer and stopRecord to the up event,
 * and results go to the VoiceRecordListener.
 */
package com.mirozo.qzqfightoutside.fight.voice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.maple.recorder.recording.AudioChunk;
import com.maple.recorder.recording.AudioRecordConfig;
import com.maple.recorder.recording.MsRecorder;
import com.maple.recorder.recording.PullTransport;
import com.maple.recorder.recording.Recorder;
import com.mirozo.qzqfightoutside.widget.MyToast;

import java.io.File;

/**
 * 语音格式 .wav
 */
public class VoiceAudioTouch implements View.OnTouchListener {

    private String TAG = "VoiceTouch";
    private Activity context;
    private VoiceRecordListener listener;
    private float downY;                      //y坐标语音
    private boolean isCanceled;               //是否取消录音
    /**
     * Set in actionDown; stopRecord reads it, so a take must have started first.
     */
    private Long mStartTime;
    /**
     * Whole seconds of the last take, passed to recordSuccess.
     */
    private int duration;

    private CountDownTimer countDownTimer;
    /**
     * Built on the first take and reused, always writing to the same file.
     */
    private Recorder recorder;
    /**
     * Latest peak from the recorder callback, sampled by the timer and zeroed by stopRecord.
     */
    private int maxAmplitude;//分贝大小
    /**
     * Tells ACTION_UP to skip stopping and reporting: permission missing, take under one second,
     * or the 60 s limit reached.
     */
    private boolean isStop;

    /**
     * 获取保存的语音文件
     */
    public static File getFile(Context context) {
        // The same fixed cache file that VoiceAudioIrregularTouch writes, so each take replaces
        // the last path used.
        File soundFile;
        soundFile = new File(context.getCacheDir(),
                "upload_voice.wav");
        return soundFile;
    }

    /**
     * 获取保存的语音路径
     */
    public static String getPath(Context context) {
        return getFile(context).getPath();
    }


    public void deleteVoice() {
        File file = new File(getPath(context));
        file.delete();
    }

    public VoiceAudioTouch(Activity context, VoiceRecordListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Starting point for the slide distance measured in ACTION_MOVE.
                downY = event.getY();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //检测是否有录音权限
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                            == PackageManager.PERMISSION_GRANTED) {
                        //有，开始录音
                        actionDown();
                    } else {
                        //没有，申请权限
                        isStop = true;
                        // isStop makes the next ACTION_UP only call actionCancel; the grant
                        // arrives in the activity under request code 1003 and needs a new press.
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.RECORD_AUDIO},
                                1003);
                    }
                } else {
                    actionDown();
                }

                break;
            }
            case MotionEvent.ACTION_UP: {
                // Cancels and nulls the timer first, so ticks stop and the next take builds a new
                // one.
                cancelCountTime();

                if (!isStop) {
                    // Must run before isCanceled is checked, because it flags takes under 1000 ms
                    // as cancelled so their file is deleted.
                    stopRecord();

                    if (isCanceled) {
                        deleteVoice();
                    } else {
                        listener.recordSuccess(getPath(context), duration);
                    }
                }
                // Runs on every release so the listener can reset its UI.
                listener.actionCancel();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // A press at y=400 that moves to y=250 (150 px) cancels; moving to y=390 (10 px)
                // resumes. Distances from 20 to 100 px leave the state as it is.
                float nowY = event.getY();
                //当手指上滑距离超过100时，提示取消
                if (downY - nowY > 100) {
                    isCanceled = true;
                    listener.cancelRecord();
                }
                //当手指上滑距离小于20时，提示正在说话
                if (downY - nowY < 20) {
                    isCanceled = false;
                    listener.startRecord();
                }
                break;
            }
            // Stops the countdown and the recorder, marks the take cancelled and tells the listener
            // to reset; no file is deleted here.
            case MotionEvent.ACTION_CANCEL: {
                cancelCountTime();
                // Null when no take has ever started, for example after a refused permission.
                if (recorder != null) {
                    recorder.stopRecording();
                }

                isCanceled = true;
                listener.actionCancel();
                break;
            }
        }
        return true;
    }

    /**
     * Resets both flags and the start time for the new take.
     */
    private void actionDown() {
        isStop = false;
        isCanceled = false;
        mStartTime = System.currentTimeMillis();
        if (recorder == null) {
            recorder = MsRecorder.wav(getFile(context), new AudioRecordConfig(),
                    new PullTransport.Default()
                            .setOnAudioChunkPulledListener(new PullTransport.OnAudioChunkPulledListener() {
                                @Override
                                public void onAudioChunkPulled(AudioChunk audioChunk) {
                                    Log.e("数据监听", "amplitude: " + audioChunk.maxAmplitude());
                                    // Only the most recent chunk's peak is kept.
                                    maxAmplitude = (int) audioChunk.maxAmplitude();
                                }
                            }));
        }
        recorder.startRecording();

        // Creates a timer only if the last one was nulled by cancelCountTime.
        startCountTime();
    }

    public void startCountTime() {
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(60000L, 200) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Seven-wide bands from 40 upward: a peak of 65 is at least 61 but below 68,
                    // which gives level 4, and anything below 40 is level 0.
                    if (maxAmplitude < 40)
                        listener.recordVolume(0);
                    else if (maxAmplitude < 47)
                        listener.recordVolume(1);
                    else if (maxAmplitude < 54)
                        listener.recordVolume(2);
                    else if (maxAmplitude < 61)
                        listener.recordVolume(3);
                    else if (maxAmplitude < 68)
                        listener.recordVolume(4);
                    else if (maxAmplitude < 75)
                        listener.recordVolume(5);
                    else if (maxAmplitude < 82)
                        listener.recordVolume(6);
                    else
                        listener.recordVolume(7);
                }

                @Override
                public void onFinish() {
                    // isStop goes up first so the later ACTION_UP neither stops again nor reports
                    // success.
                    isStop = true;
                    stopRecord();
                    listener.recordTooLong();
                    MyToast.showText(context, "时间过长");
                }
            }.start();
        }
    }

    public void cancelCountTime() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void stopRecord() {
        // Under one second counts as too short; the take is cancelled and ACTION_UP deletes it.
        if (System.currentTimeMillis() - mStartTime < 1000) {
            isCanceled = true;
            isStop = true;
            listener.recordTooShort();
        }
        // Long division truncates first: 1999 ms gives 1.
        duration = Math.round((System.currentTimeMillis() - mStartTime) / 1000);

        recorder.stopRecording();

        maxAmplitude = 0;
    }

    /**
     * Receives every UI event of a take; this class never calls recordError.
     */
    public interface VoiceRecordListener {

        void actionCancel();

        void startRecord();

        void cancelRecord();

        void recordSuccess(String fileName, int length);

        void recordVolume(int volume);

        void recordTooShort();

        void recordTooLong();

        void recordError(Exception e);
    }

}
