// Stand-in for MsRecorder's MsRecorder: records the microphone through android.media.AudioRecord into a WAV file.
package com.maple.recorder.recording;

import android.media.AudioRecord;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class MsRecorder {
    private static final String TAG = "MsRecorder";

    private MsRecorder() {
    }

    public static Recorder wav(File file, AudioRecordConfig config, PullTransport pullTransport) {
        return new WavRecorder(file, config, pullTransport);
    }

    /**
     * Each take rewrites the file: a 44-byte RIFF/WAVE header, then PCM read on a background thread.
     * stopRecording waits for that thread, which fills in the header sizes, so the file is complete
     * when it returns. When AudioRecord can't start the file stays a valid WAV with no samples.
     */
    private static final class WavRecorder implements Recorder {
        private final File file;
        private final AudioRecordConfig config;
        private final PullTransport pullTransport;
        private volatile boolean recording;
        private Thread thread;

        WavRecorder(File file, AudioRecordConfig config, PullTransport pullTransport) {
            this.file = file;
            this.config = config;
            this.pullTransport = pullTransport;
        }

        /**
         * Only start and stop are offered here; MsRecorder's recorder also has pauseRecording and
         * resumeRecording.
         */
        @Override
        public synchronized void startRecording() {
            if (thread != null) {
                return;
            }
            recording = true;
            thread = new Thread(this::record, "MsRecorder");
            thread.start();
        }

        @Override
        public synchronized void stopRecording() {
            recording = false;
            if (thread == null) {
                return;
            }
            try {
                thread.join(3000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }

        private void record() {
            RandomAccessFile out;
            try {
                out = new RandomAccessFile(file, "rw");
                out.setLength(0);
                out.write(header(0));
            } catch (IOException e) {
                Log.e(TAG, "cannot write " + file, e);
                return;
            }
            long dataBytes = 0;
            AudioRecord audioRecord = null;
            try {
                int frameBytes = config.channels() * config.bitsPerSample() / 8;
                int bufferSize = AudioRecord.getMinBufferSize(config.sampleRateInHz(), config.channelMask(), config.audioEncoding());
                bufferSize = Math.max(bufferSize, config.sampleRateInHz() / 10 * frameBytes);
                audioRecord = new AudioRecord(config.audioSource(), config.sampleRateInHz(), config.channelMask(),
                        config.audioEncoding(), bufferSize);
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    throw new IllegalStateException("AudioRecord not initialized");
                }
                audioRecord.startRecording();
                byte[] buffer = new byte[bufferSize];
                long bytesPerSecond = (long) config.sampleRateInHz() * frameBytes;
                long startNanos = System.nanoTime();
                while (recording) {
                    // A real microphone blocks in read(); a read that returns at once is held to real time.
                    long aheadMillis = dataBytes * 1000 / bytesPerSecond - (System.nanoTime() - startNanos) / 1000000;
                    if (aheadMillis > 0) {
                        Thread.sleep(aheadMillis);
                        continue;
                    }
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read < 0) {
                        throw new IllegalStateException("AudioRecord.read returned " + read);
                    }
                    read -= read % frameBytes;
                    if (read == 0) {
                        Thread.sleep(10);
                        continue;
                    }
                    out.write(buffer, 0, read);
                    dataBytes += read;
                    if (pullTransport != null) {
                        pullTransport.onChunkPulled(new AudioChunk(buffer, read));
                    }
                }
            } catch (Exception | LinkageError e) {
                Log.w(TAG, "recording stopped: " + e);
            } finally {
                if (audioRecord != null) {
                    try {
                        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                            audioRecord.stop();
                        }
                    } catch (RuntimeException ignored) {
                        // already stopped
                    }
                    audioRecord.release();
                }
                try {
                    out.seek(0);
                    out.write(header(dataBytes));
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "cannot finish " + file, e);
                }
            }
        }

        private byte[] header(long dataBytes) {
            int channels = config.channels();
            int bits = config.bitsPerSample();
            int rate = config.sampleRateInHz();
            byte[] h = new byte[44];
            ascii(h, 0, "RIFF");
            int32(h, 4, 36 + dataBytes);
            ascii(h, 8, "WAVE");
            ascii(h, 12, "fmt ");
            int32(h, 16, 16);
            int16(h, 20, 1);
            int16(h, 22, channels);
            int32(h, 24, rate);
            int32(h, 28, (long) rate * channels * bits / 8);
            int16(h, 32, channels * bits / 8);
            int16(h, 34, bits);
            ascii(h, 36, "data");
            int32(h, 40, dataBytes);
            return h;
        }

        private static void ascii(byte[] b, int at, String s) {
            for (int i = 0; i < 4; i++) {
                b[at + i] = (byte) s.charAt(i);
            }
        }

        private static void int16(byte[] b, int at, int v) {
            b[at] = (byte) v;
            b[at + 1] = (byte) (v >> 8);
        }

        private static void int32(byte[] b, int at, long v) {
            for (int i = 0; i < 4; i++) {
                b[at + i] = (byte) (v >> (8 * i));
            }
        }
    }
}
