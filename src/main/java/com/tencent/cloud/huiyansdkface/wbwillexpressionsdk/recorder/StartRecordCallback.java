/*
 * Turns a Boolean task result into a BooleanCallback call and, only on success, sets the
 * recorder's isRecordingVideo flag, which VideoFrameEncodeTask needs before it encodes anything.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.recorder;

import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.BooleanCallback;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.util.ThreadUtils;

public final class StartRecordCallback implements ThreadUtils.ResultCallback {
    final BooleanCallback callback;
    final WbVideoAudioRecorder recorder;

    public StartRecordCallback(WbVideoAudioRecorder wbVideoAudioRecorder, BooleanCallback booleanCallback) {
        this.recorder = wbVideoAudioRecorder;
        this.callback = booleanCallback;
    }

    public final void onResult(Object obj) {
        // obj must be a non-null Boolean; null throws NullPointerException and any other type
        // throws ClassCastException. On success the callback fires before the flag is set.
        if (((Boolean) obj).booleanValue()) {
            this.callback.onResult(true);
            this.recorder.isRecordingVideo = true;
            return;
        }
        this.callback.onResult(false);
    }
}
