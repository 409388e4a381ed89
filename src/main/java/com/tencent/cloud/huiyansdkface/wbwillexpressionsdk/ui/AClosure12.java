package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui;

import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.callback.BooleanCallback;

final class AClosure12 implements BooleanCallback
{
    final FaceWillFragment fragment;

    AClosure12(final FaceWillFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onResult(final boolean b) {
        if (!b) {
            this.fragment.onCheckFailed();
        }
    }
}
