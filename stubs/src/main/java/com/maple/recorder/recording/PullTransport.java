// Stand-in for MsRecorder's PullTransport: hands each block pulled from AudioRecord to a listener on the main thread.
package com.maple.recorder.recording;

import android.os.Handler;
import android.os.Looper;

public interface PullTransport {

    /** Called by the recorder's thread for every block read. */
    void onChunkPulled(AudioChunk chunk);

    interface OnAudioChunkPulledListener {
        void onAudioChunkPulled(AudioChunk audioChunk);
    }

    class Default implements PullTransport {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private OnAudioChunkPulledListener onAudioChunkPulledListener;

        public Default setOnAudioChunkPulledListener(OnAudioChunkPulledListener listener) {
            this.onAudioChunkPulledListener = listener;
            return this;
        }

        @Override
        public void onChunkPulled(final AudioChunk chunk) {
            final OnAudioChunkPulledListener listener = onAudioChunkPulledListener;
            if (listener != null) {
                handler.post(() -> listener.onAudioChunkPulled(chunk));
            }
        }
    }
}
