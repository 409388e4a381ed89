/*
 * Runnable that hands one preview frame's bytes to FaceWillFragment.getPreviewPic for the given
 * fragment, on whichever thread executes it.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui;

public final class PreviewPictureTask implements Runnable
{
    final FaceWillFragment fragment;
    final byte[] data;

    public PreviewPictureTask(final FaceWillFragment fragment, final byte[] data) {
        this.fragment = fragment;
        this.data = data;
    }
    
    @Override
    public final void run() {
        FaceWillFragment.getPreviewPic(this.fragment, this.data);
    }
}
