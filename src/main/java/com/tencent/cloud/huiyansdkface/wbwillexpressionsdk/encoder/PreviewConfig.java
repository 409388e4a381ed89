/*
 * Default recording settings as public mutable fields: 640x480 video at frame rate 25, a 16000
 * audio sample rate from the microphone, and colorFormat left at 0.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder;

import android.media.MediaRecorder;

public final class PreviewConfig {
  public int width = 640;
  public int height = 480;
  public int bitRate = 2000000;
  public int frameRate = 25;
  public int keyFrameInterval = 1;
  public int audioBitRate = 16000;
  public int audioSampleRate = 16000;
  public int audioSource = MediaRecorder.AudioSource.MIC;
  public int colorFormat;
}
