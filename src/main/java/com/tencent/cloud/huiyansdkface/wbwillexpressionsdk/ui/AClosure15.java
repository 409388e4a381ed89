package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui;

public final class AClosure15 implements Runnable
{
    final FaceWillFragment fragment;
    final byte[] data;

    public AClosure15(final FaceWillFragment fragment, final byte[] data) {
        this.fragment = fragment;
        this.data = data;
    }
    
    @Override
    public final void run() {
        FaceWillFragment.access$6100(this.fragment, this.data);
    }
}
