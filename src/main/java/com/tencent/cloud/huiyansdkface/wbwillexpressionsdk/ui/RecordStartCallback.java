/*
 * Result of starting the recording: false makes the fragment report an audio start error through
 * reportAudioStartError, and true is ignored.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui;

import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.BooleanCallback;

final class RecordStartCallback implements BooleanCallback
{
    final FaceWillFragment fragment;

    RecordStartCallback(final FaceWillFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onResult(final boolean started) {
        if (!started) {
            this.fragment.reportAudioStartError();
        }
    }
}
