package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui;

import com.tencent.cloud.huiyansdkface.facelight.common.CloudFaceCountDownTimer;
import com.tencent.cloud.huiyansdkface.normal.thread.ThreadOperate;

final class AClosure13 extends CloudFaceCountDownTimer
{
    final FaceWillFragment fragment;

    AClosure13(final FaceWillFragment fragment, final long millisInFuture, final long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }
    
    @Override
    public final void onFinish() {
        if (this.fragment.recordWillVideo) {
            this.fragment.videoRecorder.stopRecordVideo();
        }
        ThreadOperate.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (AClosure13.this.fragment.finishCallback != null) {
                    AClosure13.this.fragment.finishCallback.onFinish(null, AClosure13.this.fragment.composedImage);
                }
            }
        });
    }
    
    @Override
    public final void onTick(final long n) {
    }
}
