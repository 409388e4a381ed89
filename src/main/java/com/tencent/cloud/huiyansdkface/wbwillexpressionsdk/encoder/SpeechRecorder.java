package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Collects the answer's 16-bit mono PCM and gives it as a Base64 WAV file.
 */
public final class SpeechRecorder {
  public ByteArrayOutputStream outputStream;
  private final int sampleRate;

  public SpeechRecorder(PreviewConfig config) {
    this.sampleRate = config.audioSampleRate;
  }

  // The recorded answer as Base64 WAV, or "" when nothing was recorded; the buffer is dropped
  public String finish() {
    ByteArrayOutputStream stream = outputStream;
    outputStream = null;
    if (stream == null || stream.size() == 0) {
      return "";
    }
    byte[] pcm = stream.toByteArray();
    ByteBuffer wav = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
    wav.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVE".getBytes());
    wav.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
        .putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16);
    wav.put("data".getBytes()).putInt(pcm.length).put(pcm);
    try {
      stream.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return Base64.encodeToString(wav.array(), Base64.NO_WRAP);
  }
}
