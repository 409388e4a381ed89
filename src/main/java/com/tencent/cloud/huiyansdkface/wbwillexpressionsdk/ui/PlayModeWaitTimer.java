/*
 * Countdown whose end closes play mode. It stops the video recording if recordWillVideo is set.
 * Then, on the UI thread, it passes a null audio and the fragment's composedImage to the finish
 * callback, if one is set. Ticks do nothing.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui;

import com.tencent.cloud.huiyansdkface.facelight.common.CloudFaceCountDownTimer;
import com.tencent.cloud.huiyansdkface.normal.thread.ThreadOperate;

final class PlayModeWaitTimer extends CloudFaceCountDownTimer
{
    final FaceWillFragment fragment;

    PlayModeWaitTimer(final FaceWillFragment fragment, final long millisInFuture, final long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }
    
    @Override
    public final void onFinish() {
        if (this.fragment.recordWillVideo) {
            this.fragment.videoRecorder.stopRecordVideo();
        }
        // composedImage and the callback are read when the posted runnable runs on the UI thread,
        // not at the moment the timer ends.
        ThreadOperate.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (PlayModeWaitTimer.this.fragment.finishCallback != null) {
                    PlayModeWaitTimer.this.fragment.finishCallback.onFinish(null, PlayModeWaitTimer.this.fragment.composedImage);
                }
            }
        });
    }
    
    @Override
    public final void onTick(final long millisUntilFinished) {
    }
}
