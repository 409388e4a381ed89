/*
 * Turns a MediaPlayer error into a log line and an AudioPlayerListener.onPlayError call with type
 * "play error".
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.audio;

import android.media.MediaPlayer;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

public final class PlayErrorListener implements MediaPlayer.OnErrorListener {
    final AudioPlayer.AudioPlayerListener listener;

    public PlayErrorListener(AudioPlayer player, AudioPlayer.AudioPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        WLogger.e("WbAudioPlayer", "audioInfoPlayer error:" + what + "," + extra);
        // The message joins what and extra; for example, 1 and -5 give "1,-5".
        listener.onPlayError("play error", what + "," + extra);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call its
        // completion listener.
        return true;
    }
}
