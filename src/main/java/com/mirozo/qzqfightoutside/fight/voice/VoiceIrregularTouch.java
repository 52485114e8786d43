/*
 * Turns a press-and-hold on a view with an irregularly shaped bitmap background into a microphone
 * recording, and ignores presses that land on transparent pixels. ACTION_DOWN checks the hit, then
 * the audio permission, then starts an AMR recorder and a 60-second timer. The timer polls the
 * amplitude every 200 ms and reports a level from 0 to 7. Sliding up marks the take as cancelled,
 * and ACTION_UP stops it and then either deletes the file or reports its path and length. The
 * flags isStop and isCanceled are set by several methods and decide what ACTION_UP does.
 */
package com.mirozo.qzqfightoutside.fight.voice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mirozo.qzqfightoutside.widget.MyToast;

import java.io.File;

/**
 * 不规则录音，判断是否可以点击
 */
public class VoiceIrregularTouch implements View.OnTouchListener {
    private String TAG = VoiceIrregularTouch.class.getSimpleName();
    private Activity context;
    private String mSoundData;
    // 开始时间
    private Long mStartTime;
    // 是否放弃录制
    private boolean isCanceled;
    /**
     * Set once the take has ended or never started (permission requested, start failed, too short,
     * timed out), so that ACTION_UP does not stop the recorder again.
     */
    private boolean isStop;
    private MediaRecorder mRecorder;
    /**
     * Y of the press, compared with later moves to detect the slide-up cancel gesture.
     */
    private float downY;
    private int duration;
    private CountDownTimer countDownTimer;
    private VoiceRecordListener listener;
    private Bitmap bitmap;
    /**
     * -1 means the background bitmap and view size have not been captured yet; judgeCanTouch fills
     * them on the first press and reuses them after that.
     */
    private int width = -1;
    private int height = -1;

    public VoiceIrregularTouch(Activity context, VoiceRecordListener listener) {
        this.context = context;
        mSoundData = getPath(context);
        this.listener = listener;
    }

    /**
     * Every recording goes to this one cache file, so each new take overwrites the last one and
     * deleteVoice removes whatever take is there.
     */
    public static String getPath(Context context) {
        return new File(context.getCacheDir(), "upload_voice.amr").getPath();
    }

    public void deleteVoice() {
        File file = new File(getPath(context));
        file.delete();
    }

    // 点击位置落在背景图透明像素上时不响应
    private boolean judgeCanTouch(View view, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (width == -1 || height == -1) {
            bitmap = ((BitmapDrawable) view.getBackground().getCurrent()).getBitmap();
            width = view.getWidth();
            height = view.getHeight();
        }
        if (bitmap == null || x < 0 || y < 0 || x >= width || y >= height) {
            return false;
        } else {
            int pixel = bitmap.getPixel(x, y);
            if (pixel == 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Returning false leaves the press unconsumed by this listener, so a tap on a
                // transparent corner starts nothing.
                if(!judgeCanTouch(view, event)){
                    return false;
                }
                downY = event.getY();
                // Below API 23 the permission is granted at install, so recording starts directly.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(
                            context, Manifest.permission.RECORD_AUDIO)
                            == PackageManager.PERMISSION_GRANTED) {
                        actionDown();
                    } else {
                        // isStop makes the matching ACTION_UP skip stopRecord, because no recorder
                        // was started for this press.
                        isStop = true;
                        ActivityCompat.requestPermissions(context,
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                1003);
                    }
                } else {
                    actionDown();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float moveY = event.getY();
                // Sliding more than 100 px above the press point cancels, and coming back within
                // 20 px resumes; between 20 and 100 px the previous choice stays. Example: down at
                // y=500 and a move to 380 gives 120 and cancels; a move to 490 gives 10 and
                // resumes.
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
                // The timer is stopped first so that onFinish cannot fire during or after this
                // stop.
                cancelCountTime();
                // 如果因为时间不够，已经取消
                if (!isStop) {
                    // stopRecord may itself set isCanceled for a take under one second, so the
                    // branch below is checked after it runs.
                    stopRecord();
                    if (isCanceled) {
                        deleteVoice();
                    } else {
                        listener.recordSuccess(getPath(context), duration);
                    }
                }
                // Sent on every release, whether the take was kept, dropped or never started.
                listener.actionCancel();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                cancelCountTime();
                // The recorder is released without stop(), and the partial file is removed.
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
        return true;// 如果下一层有touch事件，return false
    }

    private void actionDown() {
        isStop = false;
        isCanceled = false;
        mStartTime = System.currentTimeMillis();
        // A kept recorder is brought back to idle with reset() before it is configured again.
        // MediaRecorder needs the source, then the format, then the file and encoder, before
        // prepare and start.
        if (mRecorder != null) {
            mRecorder.reset();
        } else {
            mRecorder = new android.media.MediaRecorder();
        }
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setOutputFile(mSoundData);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // startRecord is reported before prepare, so on a failure the listener receives
        // startRecord followed by recordError.
        listener.startRecord();
        try {
            mRecorder.prepare();
            mRecorder.start();
            startCountTime();
        } catch (Exception e) {
            isStop = true;
            listener.recordError(e);
        }
    }

    public void startCountTime() {
        if (countDownTimer == null) {
            // 60 s limit with a 200 ms tick; the null check keeps a second press from starting a
            // second timer.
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
                    // Amplitudes of 0 or 1 stay at 0 dB; others map to 20·log10 and are split into
                    // 7 dB steps from 40 up. Example: amplitude 1000 gives 60 dB, which is under
                    // 61 and reports level 3.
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
                    // isStop is set before stopping so that the later ACTION_UP does not stop or
                    // report the take a second time.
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
        // Under one second the take is marked cancelled and too short, but the recorder is still
        // stopped and released below.
        if (System.currentTimeMillis() - mStartTime < 1000) {
            isCanceled = true;
            isStop = true;
            listener.recordTooShort();
        }
        try {
            mRecorder.stop();
            mRecorder.reset();
            mRecorder.release();
            // Integer division happens before rounding, so 2700 ms gives 2.
            duration = Math.round((System.currentTimeMillis() - mStartTime) / 1000);
        } catch (Exception e) {
            isStop = true;
            isCanceled = true;
            mRecorder.release();
            listener.recordError(e);
        }
        // Whether stop succeeded or threw, the released recorder is dropped so that the next press
        // builds a new one.
        if (mRecorder != null) {
            mRecorder = null;
        }
    }

    /**
     * recordVolume receives a level from 0 to 7, and recordSuccess receives the file path and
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
