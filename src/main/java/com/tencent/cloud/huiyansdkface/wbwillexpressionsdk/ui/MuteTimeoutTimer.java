/*
 * Countdown that, if it runs to its end, treats the answer as silent. It logs and tracks a
 * mute-timeout event, cancels the fragment's video recording and, when a finish callback is set,
 * reports error code 41102 through onRestart. Ticks do nothing, and the length of the countdown
 * comes from whoever creates it.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui;

import com.tencent.cloud.huiyansdkface.facelight.common.CloudFaceCountDownTimer;
import com.tencent.cloud.huiyansdkface.facelight.common.KycWaSDK;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

final class MuteTimeoutTimer extends CloudFaceCountDownTimer
{
    final FaceWillFragment fragment;

    MuteTimeoutTimer(final FaceWillFragment fragment, final long millisInFuture, final long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }
    
    @Override
    public final void onTick(final long millisUntilFinished) {
    }
    
    @Override
    public final void onFinish() {
        WLogger.i("FaceWillFragment", "muteCtd finished!answer mute timeout！");
        KycWaSDK.getInstance().trackCustomKVEvent(this.fragment.appContext, "willservice_answer_mute_timeout", null, null);
        // The recording is cancelled whether or not a finish callback exists, so it ends even when
        // nobody is told.
        this.fragment.videoRecorder.cancelRecord();
        if (this.fragment.finishCallback != null) {
            final WbFaceInnerError wbFaceInnerError = new WbFaceInnerError();
            wbFaceInnerError.domain = "WBFaceErrorDomainNativeProcess";
            wbFaceInnerError.code = "41102";
            wbFaceInnerError.desc = "没有检测到麦克风声音";
            wbFaceInnerError.reason = "MUTE last 5s,voice detect timeout!";
            this.fragment.finishCallback.onRestart(wbFaceInnerError);
        }
    }
}
