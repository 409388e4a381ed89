/*
 * Records an mp4 by feeding MediaCodec encoders into a MediaMuxer. startAudioEncoding configures a
 * mono AAC encoder and an AudioRecord, then starts two threads: AudioReadTask fills audioQueue
 * with timestamped PCM frames, and an encoding thread drains that queue, times each frame against
 * videoStartTimeNs and writes encoded samples to the muxer. Each encoder reports its output format
 * through addTrack, which starts the muxer once every expected track is in. videoEncoder, muxer
 * and videoStartTimeNs are public fields this class only reads and clears, so they must be set
 * before audio can be written; stopEncoding ends the recording through release under muxerLock.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;

import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillVideoEncodeFinishCallback;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.record.WeWrapMp4Jni;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.util.EncodeSettings;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

public final class VideoEncodeRecorder {

  // 轨道类型
  public enum TrackType {
    VideoType, AudioType
  }

  public interface AudioDataListener {
    void onAudioData(byte[] data);
  }

  // 用来在录制回调里回传音频数据
  public AudioDataListener audioListener;

  public int configColorFormat;

  private WbWillVideoEncodeFinishCallback encodeFinishCallback;

  // 待编码的视频帧
  public ConcurrentLinkedQueue<VideoFrame> videoQueue = new ConcurrentLinkedQueue<>();

  // 用来装置从录音中获取到的音频数据
  ConcurrentLinkedQueue<AudioFrame> audioQueue = new ConcurrentLinkedQueue<>();

  // 视频编码器和音频编码器，用来录制编码视频，和编码音频
  public MediaCodec videoEncoder;
  MediaCodec audioEncoder;

  // 封装编码器录制的文件管理类
  public MediaMuxer muxer;

  // 视频轨
  public int videoTrackIndex;

  // 音频轨
  int audioTrackIndex;

  /**
   * Set under muxerLock once muxer.start runs; afterwards addTrack ignores further formats, and
   * release sets it back to false.
   */
  private boolean muxerStarted = false;
  /**
   * Decides whether addTrack waits for a second track before starting the muxer; cleared when
   * audio setup fails.
   */
  private boolean audioEnabled = false;

  // 以同步的方式从录音机录音
  AudioRecord audioRecord = null;

  // 保护 stopLatch 的锁
  public final Object recordLock = new Object();
  // 编码器与混合器的同步锁
  private final Object muxerLock = new Object();
  // 输出 mp4 文件
  public File outputFile;

  public WeWrapMp4Jni mp4Wrapper = new WeWrapMp4Jni();
  /**
   * System.nanoTime base for audio timestamps; while it is 0 the encoding thread drops each audio
   * frame, and release resets it to 0.
   */
  public long videoStartTimeNs;
  public byte[] sps;
  public byte[] pps;
  public byte[] frameBuffer;
  public boolean initialized = false;
  public int videoFrames = 0;
  int audioFrames = 0;
  private int trackCount = 0;
  public boolean encodingFinished = false;
  private boolean recording = false;
  public boolean running = false;
  /**
   * Stop flag shared by AudioReadTask and the encoding thread; stopAudioRecord sets it, and the
   * encoding thread also sets it after queueing end of stream.
   */
  boolean audioStopped = false;
  private int minAudioBufferSize = 0;

  // 音频参数
  private int audioSampleRate;
  private Thread audioThread;

  private EncodeSettings encodeSettings;

  public int videoColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;


  public static int videoHeight;
  public static int videoWidth;

  /**
   * Scans codecs in MediaCodecList order and returns the first encoder whose supported types match
   * mimeType ignoring case, or null if none does.
   */
  public static MediaCodecInfo findEncoder(String mimeType) {
    int numCodecs = MediaCodecList.getCodecCount();
    for (int i = 0; i < numCodecs; i++) {
      MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
      if (!codecInfo.isEncoder()) {
        continue;
      }
      String[] types = codecInfo.getSupportedTypes();
      for (int j = 0; j < types.length; j++) {
        if (types[j].equalsIgnoreCase(mimeType)) {
          return codecInfo;
        }
      }
    }
    return null;
  }

  /**
   * Returns the first color format, in the codec's own order, that isRecognizedFormat accepts, or
   * 0 when none is; for a list of COLOR_FormatSurface then COLOR_FormatYUV420SemiPlanar it skips
   * the first and returns the second.
   */
  public static int selectColorFormat(MediaCodecInfo codecInfo,
      String mimeType) {
    MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
    for (int i = 0; i < capabilities.colorFormats.length; i++) {
      int colorFormat = capabilities.colorFormats[i];
      WLogger.d("WillVideoEncoder","found colorformat: " + colorFormat);
      if (isRecognizedFormat(colorFormat)) {
        return colorFormat;
      }
    }
    return 0;
  }

  private static boolean isRecognizedFormat(int colorFormat) {
    switch (colorFormat) {
      // 19,20,21,39,0x7F000100(2130706688)的format适用
      // yuv420 planar
      case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
        // yuv420 packed planar
      case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
        // yuv420 semi-planar
      case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
        // yuv420 packed semi-planar
      case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
        // TI yuv420 packed semi-planar
      case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
        return true;
      default:
        return false;
    }
  }

  /**
   * Tears down in a fixed order under muxerLock: the video encoder, then the audio encoder once
   * its thread has ended, then the muxer, so the audio thread is finished before the muxer stops.
   * success turns false when muxer.stop throws, which suppresses the finish callback.
   */
  private void release(boolean success) {
    WLogger.d("WillVideoEncoder", "release:"+success);
    synchronized (muxerLock) {
      if (videoEncoder != null) {
        try {
          videoEncoder.stop();
        } catch (Exception e) {
          // may stop failed
          e.printStackTrace();
          WLogger.w("WillVideoEncoder", "videoEncoder stop failed:" + e.toString());
        }
        videoEncoder.release();
        videoEncoder = null;
        WLogger.d("WillVideoEncoder", "RELEASE Video CODEC");
      }
      if (audioEncoder != null) {
        try {
          // 等待音频编码线程结束后再停止编码器; waiting on muxerLock lets an audio thread that waits in
          // addTrack for the video track go on and end
          while (audioThread.isAlive()) {
            muxerLock.notifyAll();
            muxerLock.wait(10);
          }
          // Stopped only after the encoding thread ended, so no dequeue call from that thread
          // overlaps stop.
          audioEncoder.stop();
        } catch (Exception e) {
          WLogger.w("WillVideoEncoder", e.toString());
          e.printStackTrace();
        }
        audioEncoder.release();
        audioEncoder = null;
        WLogger.d("WillVideoEncoder", "RELEASE Audio CODEC");
      }
      if (muxer != null) {
        try {
          // MediaMuxer.stop throws, for example, when the muxer was never started; the catch keeps
          // release going and marks the result failed.
          muxer.stop();
        } catch (Exception e) {
          // may stop failed
          e.printStackTrace();
          WLogger.e("WillVideoEncoder", "media muxer stop failed:" + e.getLocalizedMessage());
          success = false;
        }
        muxer.release();
        // The callback runs when success is true, a muxer existed and it stopped.
        if (success && encodeFinishCallback != null) {
          encodeFinishCallback.onEncodingComplete(this.outputFile);
        }
        // Per-recording state is cleared only when a muxer existed.
        muxer = null;
        muxerStarted = false;
        keyFrameWritten = false;
        videoStartTimeNs = 0;
        videoFrames = 0;
        audioFrames = 0;
        frameBuffer = null;
        sps = null;
        pps = null;
        WLogger.d("WillVideoEncoder", "RELEASE MUXER");
      }
    }
  }

  public final class VideoFrame {
    public byte[] data;
    public long timestampNs = 0;

    public VideoFrame(long timestamp, byte[] data) {
      timestampNs = timestamp;
      this.data = data;
    }
  }

  /**
   * Holds one PCM chunk and its System.nanoTime capture time; AudioReadTask passes a copy so the
   * array belongs to the frame.
   */
  final class AudioFrame {
    byte[] data;
    long timestampNs = 0;

    public AudioFrame(long timestamp, byte[] data) {
      timestampNs = timestamp;
      this.data = data;
    }
  }

  /**
   * From API 21 the per-index getter is used; older releases index into the buffer array. The type
   * picks the codec, so that encoder must be non-null.
   */
  public final ByteBuffer getInputBuffer(TrackType type, int index) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      return (type == TrackType.VideoType) ? videoEncoder.getInputBuffer(index) :
          audioEncoder.getInputBuffer(index);
    } else {
      return (type == TrackType.VideoType) ? videoEncoder.getInputBuffers()[index] :
          audioEncoder.getInputBuffers()[index];
    }
  }

  public final ByteBuffer getOutputBuffer(TrackType type, int index) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      return (type == TrackType.VideoType) ? videoEncoder.getOutputBuffer(index) :
          audioEncoder.getOutputBuffer(index);
    } else {
      return (type == TrackType.VideoType) ? videoEncoder.getOutputBuffers()[index] :
          audioEncoder.getOutputBuffers()[index];
    }
  }

  public boolean keyFrameWritten = false;

  /**
   * Without a finish callback, release never reports a finished file.
   */
  public VideoEncodeRecorder() {
    initialized = true;
    init();
  }

  public VideoEncodeRecorder(WbWillVideoEncodeFinishCallback callback) {
    encodeFinishCallback = callback;
    initialized = true;
    init();
  }

  private void init() {
  }

  /**
   * Clears the listener first so no later chunk is passed to it, then sets the flag that ends both
   * the reading loop and the encoding loop; the reader then stops and releases audioRecord.
   */
  public final void stopAudioRecord() {
    WLogger.i("WillVideoEncoder", "stopAudioRecord");
    audioListener = null;
    audioStopped = true;
  }

  /**
   * Returns false when not initialized, when AudioRecord fails to initialize, or on any setup
   * exception; otherwise starts both audio threads and returns true.
   */
  public final boolean startAudioEncoding(boolean encodeAudio, int bitrate, int sampleRate,
      int audioSource) {
    if (!initialized) {
      return false;
    }
    WLogger.d("WillVideoEncoder",
        "startAudioEncoding:bitRate=" + bitrate + ",sampleRate=" + sampleRate + ",audioSrc=" + audioSource);
    audioEnabled = encodeAudio;

    try {
      final String audioMime = "audio/mp4a-latm";
      audioEncoder = MediaCodec.createEncoderByType(audioMime);
      final MediaFormat audioFormat = MediaFormat.createAudioFormat(audioMime, sampleRate, 1);
      audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
          MediaCodecInfo.CodecProfileLevel.AACObjectLC);
      audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
      // 16384 leaves room for the 2048-byte chunks AudioReadTask reads.
      audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
      audioSampleRate = sampleRate;

      audioEncoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
      // While running is true the encoding thread queues plain input; once stopEncoding clears it,
      // the next frame is queued as end of stream.
      running = true;

      minAudioBufferSize = AudioRecord.getMinBufferSize(audioSampleRate,
          AudioFormat.CHANNEL_IN_MONO,
          AudioFormat.ENCODING_PCM_16BIT);
      // Twice the minimum, capped at 16384 but never below the minimum: a minimum of 1280 gives
      // 2560, while a minimum of 20000 gives min(16384, 40000) = 16384, raised back to 20000.
      int bufferSize = Math.min(16384, minAudioBufferSize * 2);
      if (bufferSize < minAudioBufferSize) {
        bufferSize = minAudioBufferSize;
      }
      WLogger.i("WillVideoEncoder",
          "Audio init：minAudioSize=" + minAudioBufferSize + "，bufferSize=" + bufferSize);

      audioRecord = new AudioRecord(audioSource,
          audioSampleRate,
          AudioFormat.CHANNEL_IN_MONO,
          AudioFormat.ENCODING_PCM_16BIT,
          bufferSize);

      // 添加音频状态的判断
      int bufferState = audioRecord.getState();
      boolean isBufferReady = (bufferState == AudioRecord.STATE_INITIALIZED);
      if (!isBufferReady) {
        WLogger.i("WillVideoEncoder", "Audio recorder init failed:" + bufferState);
      }
      // The audio encoder is already configured at this point: it is released, and no thread is started.
      if (!isBufferReady) {
        audioEnabled = false;
        audioRecord.release();
        audioEncoder.release();
        audioEncoder = null;
        return false;
      }

      // The reader starts whether or not encodeAudio is true, and begins filling audioQueue at
      // once.
      Thread t2 = new Thread(new AudioReadTask(this));
      t2.start();

      // Start Audio Encoder
      // 开始音频编码
      audioThread = new Thread(new Runnable() {
        @Override
        public void run() {
          // When encodeAudio is false the thread exits before starting the encoder, so no audio
          // track is ever added.
          if (!encodeAudio) {
            return;
          }
          WLogger.d("WillVideoEncoder", "onAudioStart");
          try {
            audioEncoder.start();
          } catch (Exception e) {
            e.printStackTrace();
            WLogger.e("WillVideoEncoder", "onAudioStart error:" + e.toString());
            return;
          }
          final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
          AudioFrame frame;
          audioStopped = false;
          while (!audioStopped) {
            frame = audioQueue.poll();

            // An empty queue sleeps 1 ms and polls again, so the loop rechecks audioStopped about
            // once a millisecond.
            if (frame == null) {
              try {
                Thread.sleep(1);
              } catch (InterruptedException e) {
                WLogger.e("WillVideoEncoder", e.getLocalizedMessage());
              }
              continue;
            }
            try {
              byte[] audio = frame.data;
              long pts;
              // Audio captured before the first video frame has no time base and is dropped
              // before an input buffer is taken, so the codec keeps every buffer it has.
              if (videoStartTimeNs == 0) {
                WLogger.w("WillVideoEncoder", "video not started!" + "return");
                continue;
              }
              // Audio time is measured from the first video frame: captured at 5,000,000,000 ns
              // with videoStartTimeNs 4,990,000,000 gives 10,000,000 ns, then 10,000 us after the
              // division below.
              pts = frame.timestampNs - videoStartTimeNs;
              if (pts < 0) {
                WLogger.w("WillVideoEncoder", "video not started!");
                continue;
              }
              pts /= 1000;// to us
              // Waits up to 10 ms; if no input buffer is free, the frame already polled is not
              // requeued and is lost.
              int inputBufferIndex = audioEncoder.dequeueInputBuffer(10000);
              if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer =
                    getInputBuffer(TrackType.AudioType,
                        inputBufferIndex);
                inputBuffer.clear();
                inputBuffer.limit(audio.length);
                inputBuffer.put(audio);
                if (running) {
                  audioEncoder.queueInputBuffer(inputBufferIndex, 0, audio.length, pts, 0);
                } else {
                  WLogger.d("WillVideoEncoder", "End of audio stream");
                  // Set here so the loop ends after this end-of-stream buffer; the output drained
                  // below is the last one.
                  audioStopped = true;
                  audioEncoder.queueInputBuffer(inputBufferIndex, 0, audio.length, pts,
                      MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
                ++audioFrames;
              }
              int outputBufferIndex = audioEncoder.dequeueOutputBuffer(bufferInfo, 10000);
              if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                WLogger.i("WillVideoEncoder",
                    "获得编码器输出缓存区超时");
              } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                WLogger.d("WillVideoEncoder",
                    "audio INFO_OUTPUT_FORMAT_CHANGED,编码器输出缓存区格式改变，添加音频轨道到混合器");
                MediaFormat newFormat = audioEncoder.getOutputFormat();
                // With audio enabled this blocks in addTrack until the video track is added or
                // release wakes it.
                addTrack(TrackType.AudioType, newFormat);
              } else if (outputBufferIndex >= 0) {
                // Codec config data is already part of the track format, so its size is zeroed to
                // skip writing it while the buffer is still released below.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                  WLogger.i("WillVideoEncoder",
                      "编码数据被消费，audio BufferInfo的size属性置0");
                  bufferInfo.size = 0;
                }
                if (bufferInfo.size > 0) {
                  ByteBuffer data = getOutputBuffer(TrackType.AudioType, outputBufferIndex);
                  if (data != null) {
                    data.position(bufferInfo.offset);
                    data.limit(bufferInfo.offset + bufferInfo.size);
                    // Locks the muxer object itself, not muxerLock, so writes do not contend with
                    // code holding muxerLock.
                    synchronized (muxer) {
                      muxer.writeSampleData(audioTrackIndex, data, bufferInfo);
                    }
                  }
                }
                // Every dequeued output buffer is returned, or the codec would run out of output
                // buffers.
                audioEncoder.releaseOutputBuffer(outputBufferIndex, false);
              }
            } catch (Exception e) {
              e.printStackTrace();
              WLogger.e("WillVideoEncoder", e.toString());
            }
          }
          WLogger.d("WillVideoEncoder", "Audio encoder stop");
        }
      });
      audioThread.start();
    } catch (Exception e) {
      // Maybe something went wrong.
      WLogger.e("WillVideoEncoder", "startAudioEncoding failed:" + e.toString());
      WLogger.e("WillVideoEncoder", Log.getStackTraceString(e.getCause()));
      e.printStackTrace();
      audioEnabled = false;
      return false;
    }
    return true;
  }

  /**
   * Adds the format's track under muxerLock and starts the muxer once all expected tracks are in:
   * with audio enabled the first call raises trackCount to 1 and waits, the second raises it to 2,
   * starts the muxer and wakes the waiter; with audio disabled the first call starts it. Calls
   * after the start return without adding.
   */
  public final void addTrack(final TrackType trackType, final MediaFormat newFormat) {
    synchronized (muxerLock) {
      if (muxerStarted) {
        return;
      }
      if (trackType == TrackType.VideoType) {
        videoTrackIndex = muxer.addTrack(newFormat);
        trackCount++;
      }
      if (trackType == TrackType.AudioType) {
        audioTrackIndex = muxer.addTrack(newFormat);
        trackCount++;
      }
      if ((audioEnabled && trackCount >= 2) || (!audioEnabled && trackCount > 0)) {
        WLogger.d("WillVideoEncoder", "Media muxer is starting..." + trackType);
        muxer.start();
        muxerStarted = true;
        muxerLock.notifyAll();
      } else {
        if (audioEnabled) {
          try {
            // wait releases muxerLock so the other track's addTrack can enter; release also wakes
            // it with notifyAll. An interrupt ends the wait silently.
            muxerLock.wait();
          } catch (InterruptedException e) {
          }
        }
      }
    }
  }

  /**
   * Clears running before anything else, so the audio thread flags end of stream on its next frame
   * even when the method returns early because the video encoder or muxer is null.
   */
  public final void stopEncoding(boolean success) {
    WLogger.i("WillVideoEncoder", "Stopping encoding");
    running = false;

    if (!initialized) {
      WLogger.w("WillVideoEncoder", "no need work,quit");
      return;
    }

    if (videoEncoder == null || muxer == null) {
      android.util.Log.i("WillVideoEncoder", "Failed to stop encoding since it never started");
      return;
    }
    WLogger.i("WillVideoEncoder", "no more frames!");
    encodingFinished = true;
    releaseFrameWait();
    release(success);
  }

  // Lets a frame task that waits on stopLatch go on, so that a stop queued behind it can run
  public final void releaseFrameWait() {
    // Holding recordLock keeps the null check and countDown on the same latch object; the count
    // check skips the call once the latch is open.
    synchronized (recordLock) {
      if (stopLatch != null && stopLatch.getCount() > 0) {
        stopLatch.countDown();
      }
    }
  }

  // 监听录制的状态
  public CountDownLatch stopLatch;
  public int codecColorFormat = 0;
}
