package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui;

import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.BooleanCallback;

final class AClosure12 implements BooleanCallback
{
    final FaceWillFragment fragment;

    AClosure12(final FaceWillFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onStop(final boolean b) {
        if (!b) {
            this.fragment.reportAudioStartError();
        }
    }
}
