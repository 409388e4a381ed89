/*
 * Two image helpers: one converts density-independent pixels to screen pixels, the other encodes a
 * bitmap as a single-line Base64 JPEG string.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public final class ImageUtils {

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;//获取当前手机的像素密度
        // Adding 0.5 before the int cast rounds to nearest. For example, 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28 px.
        return (int) ((dp * density) + 0.5f);
    }

    public static String bitmapToBase64(Bitmap bitmap) {

        String stringRes = null;
        // Returns null for a missing or recycled bitmap, and also when compression or encoding
        // throws.
        if (bitmap == null || bitmap.isRecycled()) {
            return stringRes;
        }
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            if (bitmap != null) {
                byteArrayOutputStream = new ByteArrayOutputStream();
                // Compresses to JPEG at quality 80, which cannot store an alpha channel.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);

                byteArrayOutputStream.flush();
                byteArrayOutputStream.close();

                byte[] bitmapBytes = byteArrayOutputStream.toByteArray();
                // NO_WRAP keeps the result on one line with no newline characters.
                stringRes = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.flush();
                    byteArrayOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return stringRes;
    }
}
