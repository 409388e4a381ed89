package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder;

/**
 * What the answer recording tells the will screen.
 */
public interface WillAudioListener {

  // Volume of the latest PCM buffer, 10 * log10 of its mean magnitude plus one
  void onVolume(double volume);

  // The voice detection stopped: 1 the time limit passed, 2 the speaker fell silent after speaking
  void onVadFinished(int reason);

  // Whether the latest detection window was silent
  void onVolumeChanged(boolean silence);
}
