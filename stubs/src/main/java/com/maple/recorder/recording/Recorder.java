// Stand-in for MsRecorder's Recorder: starts and stops one take; a stopped recorder can start again (the file is rewritten).
package com.maple.recorder.recording;

public interface Recorder {
    void startRecording();

    void stopRecording();
}
