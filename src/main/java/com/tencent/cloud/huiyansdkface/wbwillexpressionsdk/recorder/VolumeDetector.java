package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.recorder;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

/**
 * The state of the answer's voice detection; WbVideoAudioRecorder feeds it the PCM volume.
 */
public final class VolumeDetector {
    // Frames in one detection window, and how many of them must be quiet for the window to be mute
    public static int checkInterval = 6;
    public static int muteFrameThreshold = 5;

    public interface MuteListener {
        void onStop(int reason);

        void onMuteChanged(boolean isMute);
    }

    public final double volumeThreshold;
    public final long muteTimeout;
    public final long maxDuration;
    public final MuteListener muteListener;

    public long startTime;
    public boolean stopped;
    public int frameCount;
    public int quietFrames;
    public boolean isMute;
    public long muteStartTime;
    public boolean resetMuteStart;
    public boolean hasSound;

    public VolumeDetector(double volumeThreshold, long muteTimeout, long maxDuration, MuteListener muteListener) {
        this.volumeThreshold = volumeThreshold;
        this.muteTimeout = muteTimeout;
        this.maxDuration = maxDuration;
        this.muteListener = muteListener;
    }

    public void stop(int reason) {
        WLogger.d("VolumeDetector", "stop:" + reason);
        stopped = true;
        if (muteListener != null) {
            muteListener.onStop(reason);
        }
    }

    // Counts start from zero again and the mute time restarts with the next mute window
    public void reset() {
        frameCount = 0;
        quietFrames = 0;
        hasSound = false;
        resetMuteStart = true;
    }
}
