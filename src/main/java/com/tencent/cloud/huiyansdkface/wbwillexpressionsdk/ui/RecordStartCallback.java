package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui;

import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.BooleanCallback;

final class RecordStartCallback implements BooleanCallback
{
    final FaceWillFragment fragment;

    RecordStartCallback(final FaceWillFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onStop(final boolean b) {
        if (!b) {
            this.fragment.reportAudioStartError();
        }
    }
}
