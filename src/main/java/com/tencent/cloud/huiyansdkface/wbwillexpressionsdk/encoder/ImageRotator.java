package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder;

/**
 * Turns NV21 frames (a Y plane, then interleaved V and U for each 2x2 block) clockwise.
 */
public final class ImageRotator {

  // width x height in, height x width out, turned by 90 degrees
  public static byte[] rotate90(byte[] data, int width, int height) {
    byte[] out = new byte[width * height * 3 / 2];
    int i = 0;
    for (int x = 0; x < width; x++) {
      for (int y = height - 1; y >= 0; y--) {
        out[i++] = data[y * width + x];
      }
    }
    int uv = width * height;
    for (int x = 0; x < width; x += 2) {
      for (int y = height / 2 - 1; y >= 0; y--) {
        out[i++] = data[uv + y * width + x];
        out[i++] = data[uv + y * width + x + 1];
      }
    }
    return out;
  }

  // width x height in, height x width out, turned by 270 degrees
  public static byte[] rotate270(byte[] data, int width, int height) {
    byte[] out = new byte[width * height * 3 / 2];
    int i = 0;
    for (int x = width - 1; x >= 0; x--) {
      for (int y = 0; y < height; y++) {
        out[i++] = data[y * width + x];
      }
    }
    int uv = width * height;
    for (int x = width - 2; x >= 0; x -= 2) {
      for (int y = 0; y < height / 2; y++) {
        out[i++] = data[uv + y * width + x];
        out[i++] = data[uv + y * width + x + 1];
      }
    }
    return out;
  }
}
