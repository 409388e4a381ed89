/*
 * Turns the MediaPlayer completion event into a log line under the WbAudioPlayer tag and a call to
 * AudioPlayerListener.onPlayFinish. The listener must be non-null, since it is called without a
 * check.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio;

import android.media.MediaPlayer;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

public final class PlayCompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioPlayer.AudioPlayerListener listener;

    public PlayCompletionListener(AudioPlayer player, AudioPlayer.AudioPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        WLogger.d("WbAudioPlayer", "audioInfoPlayer completion");
        listener.onPlayFinish();
    }
}
