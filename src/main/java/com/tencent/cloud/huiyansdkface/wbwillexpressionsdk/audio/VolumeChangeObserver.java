/*
 * streamType is the state the methods share: checkSpeaker sets it, and getCurrentVolume and
 * setVolume act on whichever stream it names at the time, so checkSpeaker has to run first when
 * the speakerphone matters. The receiver copies the stream type when it is built and filters by
 * that copy, while its report reads the observer's current stream.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

/**
 * Reads and sets the playing stream's volume as a fraction of its maximum, and tells the listener
 * when the volume changes while its receiver is registered.
 */
public class VolumeChangeObserver {
    public interface VolumeChangeListener {
        void onVolumeCheckChanged(float volume);
    }

    public final Context context;
    public final AudioManager audioManager;
    /**
     * STREAM_MUSIC until checkSpeaker finds the speakerphone on.
     */
    public int streamType = AudioManager.STREAM_MUSIC;
    public VolumeChangeListener listener;
    public VolumeBroadcastReceiver receiver;
    public boolean registered;

    public VolumeChangeObserver(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    // Whether sound goes out through the speakerphone; then the question plays on the voice call stream
    public boolean checkSpeaker() {
        boolean speaker = audioManager.isSpeakerphoneOn();
        streamType = speaker ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
        WLogger.d("VolumeChangeObserver", "checkSpeaker:" + speaker);
        return speaker;
    }

    public float getCurrentVolume() {
        int max = audioManager.getStreamMaxVolume(streamType);
        // For example, index 7 of a maximum of 15 gives about 0.467; a maximum of 0 or less
        // returns 0 rather than dividing.
        return max <= 0 ? 0f : (float) audioManager.getStreamVolume(streamType) / max;
    }

    public void setVolume(float volume) {
        // Converts the fraction back to an index; for example, 0.5 of 15 rounds 7.5 up to 8. Flags
        // 0 show no volume panel.
        int index = Math.round(volume * audioManager.getStreamMaxVolume(streamType));
        WLogger.d("VolumeChangeObserver", "setVolume:" + volume + "," + index);
        audioManager.setStreamVolume(streamType, index, 0);
    }

    public static class VolumeBroadcastReceiver extends BroadcastReceiver {
        final VolumeChangeObserver observer;
        final int streamType;

        public VolumeBroadcastReceiver(VolumeChangeObserver observer, int streamType) {
            this.observer = observer;
            this.streamType = streamType;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores other broadcasts and other streams. An intent without the stream extra
            // yields -1, which is neither stream that checkSpeaker picks.
            if (!"android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())
                    || intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) != streamType) {
                return;
            }
            if (observer.listener != null) {
                observer.listener.onVolumeCheckChanged(observer.getCurrentVolume());
            }
        }
    }
}
