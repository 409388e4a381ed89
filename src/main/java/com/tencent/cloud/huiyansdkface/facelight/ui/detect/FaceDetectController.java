package com.tencent.cloud.huiyansdkface.facelight.ui.detect;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

/**
 * The part of face detection that watches the find-face timeout.
 */
public class FaceDetectController {
    static final String TAG = "FaceDetectController";

    public final VerifyStatus verifyStatus = new VerifyStatus();

    private TimeoutCountDownTimer findFaceTimer;

    // Starts the find-face timeout; when it runs out before onFaceFound, the status becomes 7
    public void startFindFaceTimeout(long timeoutMillis) {
        WLogger.d(TAG, "start findface timeoutCdt:" + timeoutMillis);
        cancelFindFaceTimeout();
        findFaceTimer = new TimeoutCountDownTimer(this, timeoutMillis, timeoutMillis);
        findFaceTimer.start();
    }

    public void onFaceFound() {
        cancelFindFaceTimeout();
    }

    private void cancelFindFaceTimeout() {
        if (findFaceTimer != null) {
            findFaceTimer.cancel();
            findFaceTimer = null;
        }
    }

    public static class VerifyStatus {
        private int status;

        public int getStatus() {
            return status;
        }

        public void updateStatus(int status) {
            this.status = status;
        }
    }
}
