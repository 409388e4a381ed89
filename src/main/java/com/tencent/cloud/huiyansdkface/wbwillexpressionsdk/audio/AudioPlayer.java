/*
 * AudioPlayerListener names the prepare and play events; PlayCompletionListener and
 * PlayErrorListener report into it as onPlayFinish and onPlayError.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio;

import android.media.MediaPlayer;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

/**
 * Holds the MediaPlayer of the question audio; the will fragment sets it up and starts it.
 */
public class AudioPlayer {
    public MediaPlayer mediaPlayer;

    public interface AudioPlayerListener {
        void onPrepareError(String type, String msg);

        void onPrepared(int duration);

        void onPlayError(String type, String msg);

        void onPlayStart();

        void onPlayFinish();
    }

    /**
     * Returns at once when there is no player, so a second call does nothing once the first has
     * set the field to null.
     */
    public void release() {
        if (mediaPlayer == null) {
            return;
        }
        WLogger.d("WbAudioPlayer", "release audioInfoPlayer");
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaPlayer.release();
        mediaPlayer = null;
    }
}
