/*
 * Counts down a fixed time for face detection and, when it runs out, logs and sets the shared
 * controller's verifyStatus to status 7; ticks do nothing, so only the end has an effect.
 */
package com.tencent.cloud.huiyansdkface.facelight.ui.detect;

import com.tencent.cloud.huiyansdkface.facelight.common.CloudFaceCountDownTimer;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

class TimeoutCountDownTimer extends CloudFaceCountDownTimer {

    final FaceDetectController controller;

    TimeoutCountDownTimer(FaceDetectController controller, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.controller = controller;
    }

    /**
     * Intermediate ticks are deliberately ignored.
     */
    @Override
    public void onTick(long millisUntilFinished) {
    }

    // No face was found before the timeout ran out.
    @Override
    public void onFinish() {
        WLogger.d(FaceDetectController.TAG, "findface timeoutCdt end!");
        this.controller.verifyStatus.updateStatus(7);
    }
}
