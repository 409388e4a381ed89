/*
 * Captures microphone PCM on its own thread: it starts the recorder's audioRecord, reads 2048-byte
 * chunks until audioStopped is set, and queues each chunk with its System.nanoTime capture time on
 * audioQueue for the encoding thread. Once the flag is set it stops, releases and clears
 * audioRecord.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

final class AudioReadTask implements Runnable {

  final VideoEncodeRecorder recorder;

  AudioReadTask(VideoEncodeRecorder recorder) {
    this.recorder = recorder;
  }

  @Override
  public void run() {
    byte[] audio = new byte[2048];// 便于每次帧长度一致
    WLogger.d("WillVideoEncoder", "start audio recording");
    recorder.audioRecord.startRecording();
    WLogger.d("WillVideoEncoder", "start audio recording end");
    while (!recorder.audioStopped) {
      int len = recorder.audioRecord.read(audio, 0, audio.length);
      if (len > 0) {
        long currentTimeNs = System.nanoTime();// 录取的时间戳
        // 将录取到的音频数据,和对应的时间戳放到音频帧的对象里,在加入到音频的缓存队列里
        // 复制一份数据，避免下一次读取覆盖队列中尚未编码的帧
        VideoEncodeRecorder.AudioFrame frame = recorder.new AudioFrame(currentTimeNs, audio.clone());
        recorder.audioQueue.add(frame);
        if (recorder.audioListener != null) {
          // The listener gets the shared buffer, not the copy, so the next read overwrites it.
          recorder.audioListener.onAudioData(audio);
        }
      }
    }
    WLogger.d("WillVideoEncoder", "Audio push last buffer");
    recorder.audioRecord.stop();
    recorder.audioRecord.release();
    recorder.audioRecord = null;
  }

}
