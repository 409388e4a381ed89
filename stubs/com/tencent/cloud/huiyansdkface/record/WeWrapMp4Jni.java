/*
 * Stand-in for the SDK's native frame converter, which is not to be had here: the conversion in Java.
 */
package com.tencent.cloud.huiyansdkface.record;

import android.media.MediaCodecInfo;

public class WeWrapMp4Jni {

    /**
     * Copies a width x height NV21 frame into out in the encoder's colour format: planar formats get
     * the U plane then the V plane, semi-planar ones interleaved U and V. Returns the bytes written.
     * configColorFormat, sps and pps are not needed by the Java conversion.
     */
    public int NV21ToTarget(byte[] nv21, byte[] out, int width, int height, int colorFormat, int configColorFormat,
                            byte[] sps, byte[] pps) {
        int ySize = width * height;
        int quarter = ySize / 4;
        System.arraycopy(nv21, 0, out, 0, ySize);
        boolean planar = colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                || colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar;
        for (int i = 0; i < quarter; i++) {
            byte v = nv21[ySize + 2 * i];
            byte u = nv21[ySize + 2 * i + 1];
            if (planar) {
                out[ySize + i] = u;
                out[ySize + quarter + i] = v;
            } else {
                out[ySize + 2 * i] = u;
                out[ySize + 2 * i + 1] = v;
            }
        }
        return ySize + 2 * quarter;
    }
}
