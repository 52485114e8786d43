/*
 * Records a voice clip while a view is pressed, using the same flow as VoiceIrregularTouch but
 * accepting a press anywhere on the view. ACTION_DOWN either requests the audio permission or
 * starts an AMR recorder that writes to a fixed cache file. It also starts a 60-second timer that
 * reports a volume level from 0 to 7 every 200 ms. Moving up cancels the take and moving back
 * resumes it. ACTION_UP stops the recorder and, unless the take was cancelled, too short or
 * already ended, passes the file path and seconds to the listener; isStop and isCanceled carry
 * that outcome between the touch cases, the timer and stopRecord.
 */
package com.mirozo.qzqfightoutside.fight.voice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mirozo.qzqfightoutside.widget.MyToast;

import java.io.File;

public class VoiceTouch implements View.OnTouchListener {
    private String TAG = VoiceTouch.class.getSimpleName();
    private Activity context;
    private String mSoundData;
    // 开始时间
    private Long mStartTime;
    // 是否放弃录制
    private boolean isCanceled;
    /**
     * True when there is no running take for ACTION_UP to stop: no permission, start failure, time
     * limit reached, or a take under one second.
     */
    private boolean isStop;
    private MediaRecorder mRecorder;
    /**
     * Press position used as the reference point for the slide-up gesture.
     */
    private float downY;
    private int duration;
    private CountDownTimer countDownTimer;
    private VoiceRecordListener listener;

    public VoiceTouch(Activity context, VoiceRecordListener listener) {
        this.context = context;
        mSoundData = getPath(context);
        this.listener = listener;
    }

    /**
     * Because the file name is fixed, this class and VoiceIrregularTouch write to the same cache
     * path.
     */
    public static String getPath(Context context) {
        return new File(context.getCacheDir(), "upload_voice.amr").getPath();
    }

    public void deleteVoice() {
        File file = new File(getPath(context));
        file.delete();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downY = event.getY();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if(ContextCompat.checkSelfPermission(
                            context, Manifest.permission.RECORD_AUDIO)
                            == PackageManager.PERMISSION_GRANTED){
                        actionDown();
                    }else{
                        // No recorder runs for this press, so isStop keeps ACTION_UP from calling
                        // stopRecord on it.
                        isStop = true;
                        ActivityCompat.requestPermissions(context,
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                1003);
                    }
                   }else{
                    actionDown();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float moveY = event.getY();
                // Example: pressed at y=600, a move to 450 (150 up) cancels and a move to 590 (10
                // up) resumes; anything from 20 to 100 px up keeps the current state.
                if (downY - moveY > 100) {
                    isCanceled = true;
                    listener.cancelRecord();
                }
                if (downY - moveY < 20) {
                    isCanceled = false;
                    listener.startRecord();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Cancelling the timer first keeps onFinish from stopping the same take again.
                cancelCountTime();
                // 如果因为时间不够，已经取消
                if (!isStop) {
                    stopRecord();
                    if (isCanceled) {
                        deleteVoice();
                    } else {
                        listener.recordSuccess(getPath(context), duration);
                    }
                }
                listener.actionCancel();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                cancelCountTime();
                // An interrupted gesture always discards the take and releases the recorder
                // without stopping it.
                if (mRecorder != null) {
                    mRecorder.release();
                    mRecorder = null;
                }
                isCanceled = true;
                deleteVoice();
                listener.actionCancel();
                break;
            }
        }
        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }

    private void actionDown(){
        isStop = false;
        isCanceled = false;
        mStartTime = System.currentTimeMillis();
        // Reusing a recorder needs reset() to bring it back to the idle state that configuration
        // requires.
        if (mRecorder != null) {
            mRecorder.reset();
        } else {
            mRecorder = new android.media.MediaRecorder();
        }
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setOutputFile(mSoundData);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        listener.startRecord();
        try {
            mRecorder.prepare();
            mRecorder.start();
            startCountTime();
        } catch (Exception e) {
            // After a failed prepare or start, isStop keeps ACTION_UP from stopping a recorder
            // that never ran.
            isStop = true;
            listener.recordError(e);
        }
    }

    public void startCountTime() {
        if (countDownTimer == null) {
            // The timer exists only between a successful start and the next release, cancel or
            // time-out.
            countDownTimer = new CountDownTimer(60000, 200) {
                @Override
                public void onTick(long millisUntilFinished) {
                    double ratio = 0;
                    try {
                        ratio = mRecorder.getMaxAmplitude();//最大的振幅
                    } catch (Exception e) {
                        listener.recordVolume(0);
                        return;
                    }
                    double db = 0;// 分贝
                    // Example: amplitude 5000 gives about 74 dB, reported as level 5; an amplitude
                    // below 100 gives under 40 dB and level 0.
                    if (ratio > 1)
                        db = 20 * Math.log10(ratio);
                    int volume = (int) db;
                    if (volume < 40) {
                        listener.recordVolume(0);
                    } else if (volume < 47) {
                        listener.recordVolume(1);
                    } else if (volume < 54) {
                        listener.recordVolume(2);
                    } else if (volume < 61) {
                        listener.recordVolume(3);
                    } else if (volume < 68) {
                        listener.recordVolume(4);
                    } else if (volume < 75) {
                        listener.recordVolume(5);
                    } else if (volume < 82) {
                        listener.recordVolume(6);
                    } else {
                        listener.recordVolume(7);
                    }
                }

                @Override
                public void onFinish() {
                    // Reaching 60 s ends the take here; the file stays, and recordTooLong is
                    // reported instead of recordSuccess.
                    isStop = true;
                    stopRecord();
                    listener.recordTooLong();
                    MyToast.showText(context, "时间过长");
                }
            };
            countDownTimer.start();
        }
    }

    public void cancelCountTime() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void stopRecord() {
        // A take shorter than 1000 ms is flagged as cancelled, so ACTION_UP deletes it instead of
        // reporting success.
        if (System.currentTimeMillis() - mStartTime < 1000) {
            isCanceled = true;
            isStop = true;
            listener.recordTooShort();
        }
        try {
            mRecorder.stop();
            mRecorder.reset();
            mRecorder.release();
            // Whole seconds only: 1999 ms yields 1.
            duration = Math.round((System.currentTimeMillis() - mStartTime) / 1000);
        } catch (Exception e) {
            // stop() throws when nothing valid was recorded; the take is then dropped and reported
            // as an error.
            isStop = true;
            isCanceled = true;
            mRecorder.release();
            listener.recordError(e);
        }
        if (mRecorder != null) {
            mRecorder = null;
        }
    }
    /**
     * recordVolume receives levels from 0 to 7, and recordSuccess receives the cache path and
     * whole seconds.
     */
    public interface VoiceRecordListener {
        void startRecord();

        void cancelRecord();

        void recordTooShort();

        void recordError(Exception e);

        void recordSuccess(String path, int duration);

        void actionCancel();

        void recordTooLong();

        void recordVolume(int volume);
    }
}
