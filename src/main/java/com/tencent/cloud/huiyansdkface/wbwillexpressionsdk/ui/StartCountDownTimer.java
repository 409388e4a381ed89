/*
 * Fixed 3.5 s start countdown on the will screen. When it ends, it cancels and clears the
 * fragment's tickTimer if one is present, hides the countdown layout, and then starts the question
 * audio and its animation.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui;

import android.view.View;

import com.tencent.cloud.huiyansdkface.facelight.common.CloudFaceCountDownTimer;

final class StartCountDownTimer
        extends CloudFaceCountDownTimer
{
    final FaceWillFragment fragment;

    StartCountDownTimer(final FaceWillFragment fragment) {
        // 3500 ms in total with a 3000 ms tick interval; onTick is empty, so only the finish has
        // an effect.
        super(3500L, 3000L);
        this.fragment = fragment;
    }
    
    @Override
    public final void onFinish() {
        if (this.fragment.tickTimer != null) {
            this.fragment.tickTimer.cancel();
            this.fragment.tickTimer = null;
        }
        this.fragment.countDownLayout.setVisibility(View.GONE);
        FaceWillFragment.startPlayAudioAndShowAni(this.fragment);
    }
    
    @Override
    public final void onTick(final long millisUntilFinished) {
    }
}
