// Stand-in for MsRecorder's AudioRecordConfig: the default is the microphone, mono, 16-bit PCM at 44100 Hz.
package com.maple.recorder.recording;

import android.media.AudioFormat;
import android.media.MediaRecorder;

/**
 * The source, encoding, channel mask and rate are fixed in this stub and cannot be set, whereas
 * MsRecorder's class also has a constructor that takes all four.
 */
public class AudioRecordConfig {
    private final int audioSource = MediaRecorder.AudioSource.MIC;
    private final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    private final int channelMask = AudioFormat.CHANNEL_IN_MONO;
    private final int sampleRateInHz = 44100;

    public int audioSource() {
        return audioSource;
    }

    public int audioEncoding() {
        return audioEncoding;
    }

    public int channelMask() {
        return channelMask;
    }

    public int sampleRateInHz() {
        return sampleRateInHz;
    }

    public int channels() {
        return channelMask == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
    }

    public int bitsPerSample() {
        return 16;
    }
}
