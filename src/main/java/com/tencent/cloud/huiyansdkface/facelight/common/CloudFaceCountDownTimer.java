/*
 * Adapts Android's CountDownTimer so subclasses override two abstract methods: the inner anonymous
 * timer forwards each onTick and onFinish to them, and start and cancel go straight to that inner
 * timer.
 */
package com.tencent.cloud.huiyansdkface.facelight.common;

import android.os.CountDownTimer;

/**
 * A count-down on the creating thread's looper: onTick every countDownInterval, onFinish at the end.
 */
public abstract class CloudFaceCountDownTimer {
    private final CountDownTimer timer;

    public CloudFaceCountDownTimer(long millisInFuture, long countDownInterval) {
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                CloudFaceCountDownTimer.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                CloudFaceCountDownTimer.this.onFinish();
            }
        };
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * Returns this so a subclass can be built and started in one expression.
     */
    public final CloudFaceCountDownTimer start() {
        timer.start();
        return this;
    }

    public final void cancel() {
        timer.cancel();
    }
}
