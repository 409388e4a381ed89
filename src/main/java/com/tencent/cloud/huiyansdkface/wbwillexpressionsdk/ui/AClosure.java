package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui;

import android.view.View;

import com.tencent.cloud.huiyansdkface.facelight.common.CloudFaceCountDownTimer;

final class AClosure
        extends CloudFaceCountDownTimer
{
    final FaceWillFragment fragment;

    AClosure(final FaceWillFragment fragment) {
        super(3500L, 3000L);
        this.fragment = fragment;
    }
    
    @Override
    public final void onFinish() {
        if (this.fragment.tickTimer != null) {
            this.fragment.tickTimer.cancel();
            FaceWillFragment.access$6400(this.fragment);
        }
        this.fragment.countDownLayout.setVisibility(View.GONE);
        FaceWillFragment.access$6700(this.fragment);
    }
    
    @Override
    public final void onTick(final long n) {
    }
}
