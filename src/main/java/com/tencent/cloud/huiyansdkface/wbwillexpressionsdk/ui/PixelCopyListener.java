/*
 * Receives the result of a PixelCopy of a view into bitmap. On success the bitmap is encoded to
 * Base64 and stored as the fragment's composedImage. On any other result, the fragment's
 * captureViewScreenshot is called with the same view instead.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui;

import android.graphics.Bitmap;
import android.view.PixelCopy;
import android.view.View;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.util.ImageUtils;

final class PixelCopyListener implements PixelCopy.OnPixelCopyFinishedListener
{
    final FaceWillFragment fragment;
    final Bitmap bitmap;
    final View view;

    PixelCopyListener(final FaceWillFragment fragment, final Bitmap bitmap, final View view) {
        this.fragment = fragment;
        this.bitmap = bitmap;
        this.view = view;
    }
    
    @Override
    public final void onPixelCopyFinished(final int copyResult) {
        if (copyResult == PixelCopy.SUCCESS) {
            WLogger.d("FaceWillFragment", "PixelCopy SUCCESS!");
            // composedImage is the image that PlayModeWaitTimer later passes to the finish
            // callback's onFinish.
            this.fragment.composedImage = ImageUtils.bitmapToBase64(this.bitmap);
        }
        else {
            WLogger.w("FaceWillFragment", "PixelCopy FAILED!");
            // fall back to capturing the view another way
            this.fragment.captureViewScreenshot(this.view);
        }
    }
}
