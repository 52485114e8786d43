// Stand-in for MsRecorder's AudioChunk: one block of 16-bit PCM samples read from the microphone.
package com.maple.recorder.recording;

public final class AudioChunk {
    private final short[] samples;

    AudioChunk(byte[] pcm16le, int length) {
        samples = new short[length / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) ((pcm16le[2 * i] & 0xff) | (pcm16le[2 * i + 1] << 8));
        }
    }

    /**
     * Loudest sample of the block in decibels, 20 * log10(|peak|): 0 for silence, about 90 at full scale
     * (the callers map 40..82 to volume levels 0..7).
     */
    public double maxAmplitude() {
        int peak = 0;
        for (short sample : samples) {
            peak = Math.max(peak, Math.abs((int) sample));
        }
        return peak == 0 ? 0 : 20 * Math.log10(peak);
    }
}
