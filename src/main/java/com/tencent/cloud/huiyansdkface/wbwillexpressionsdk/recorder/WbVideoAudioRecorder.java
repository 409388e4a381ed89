/*
 * Holds the state the recording tasks share: output path, preview settings, the video encoder, the
 * audio buffer and the flags that gate each stage. Its PCM listener runs on every audio callback.
 * There it turns samples into a decibel-like volume and feeds a VolumeDetector that decides mute
 * windows and stop conditions. While audio recording is on, it also appends the raw audio to an
 * in-memory stream. stopRecordVideo and cancelRecord clear the flags first, release any frame task
 * waiting for data, then hand the encoder stop to ThreadUtils.execute.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.recorder;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.PreviewConfig;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.SpeechRecorder;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.VideoEncodeRecorder;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.WillAudioListener;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.util.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * 使用 MediaCodec 编码视频，同时对音频 PCM 数据统计音量、检测静音并缓存音频数据
 */
public final class WbVideoAudioRecorder {
    public String outputPath;
    public SpeechRecorder audioBuffer;
    public VideoEncodeRecorder videoEncoder;

    public PreviewConfig videoParams = new PreviewConfig();

    /**
     * Read on each audio callback and cleared by cancelRecord, which stops volume measuring on the
     * next callback.
     */
    public volatile boolean isDetectingVolume;
    /**
     * Set by StartRecordCallback on a successful start and cleared by both stop paths;
     * VideoFrameEncodeTask checks it before each frame.
     */
    public boolean isRecordingVideo;
    public boolean isRecordingAudio;

    public VolumeDetector volumeDetector;
    public WillAudioListener recordCallback;
    /**
     * Passes VolumeDetector events to recordCallback; onStop resets the detector before reporting
     * the reason, so the next detection starts from fresh counters.
     */
    public VolumeDetector.MuteListener volumeListener = new VolumeDetector.MuteListener() {
        @Override
        public final void onStop(int reason) {
            volumeDetector.reset();
            recordCallback.onVadFinished(reason);
        }

        @Override
        public final void onMuteChanged(boolean isMute) {
            recordCallback.onVolumeChanged(isMute);
        }
    };

    // 音频PCM采集的回调：
    // 1.检测音量时统计音量并判断是否静音
    // 2.录音时将回调数据写入输出流
    public VideoEncodeRecorder.AudioDataListener pcmListener = new VideoEncodeRecorder.AudioDataListener() {
        @Override
        public final void onAudioData(byte[] data) {
            // data must hold at least 2048 bytes. A shorter buffer throws
            // ArrayIndexOutOfBoundsException inside this callback.
            if (isDetectingVolume) {
                // Only the first 2048 bytes, 1024 samples, are measured, however long data is.
                double detectSize = 2048.0;
                int i = 0;
                double sum = 0.0;
                while (i < detectSize) {
                    // Reads one little-endian 16-bit sample. Values of 32768 and above are
                    // negative, and 65535 - sample gives their magnitude less one; for example, bytes
                    // 0xFF 0xFF give 65535, which becomes 0.
                    int sample = (data[i] & 255) + ((data[i + 1] & 255) << 8);
                    if (sample >= 32768) {
                        sample = 65535 - sample;
                    }
                    sum += Math.abs(sample);
                    i += 2;
                }
                // Example: 1024 samples that all have magnitude 1000 give sum = 1,024,000. Then sum /
                // 2048 / 2 = 250, and 10 * log10(251) is about 24.0. Silence gives 0.
                double log10 = Math.log10((sum / detectSize / 2.0d) + 1.0d) * 10.0d;
                recordCallback.onVolume(log10);
                VolumeDetector detector = volumeDetector;
                // stop(1) fires once the time since startTime reaches maxDuration, and only when
                // maxDuration is positive, so 0 disables it; once the detector has stopped,
                // neither branch acts.
                long elapsed = System.currentTimeMillis() - detector.startTime;
                if (!detector.stopped && detector.maxDuration > 0L && elapsed >= detector.maxDuration) {
                    detector.stop(1);
                } else {
                    // 每次回调按3帧计入静音统计
                    for (int frame = 0; frame < 3 && !detector.stopped; frame++) {
                        // Frames are grouped into windows of checkInterval: a frame whose count
                        // modulo checkInterval is 1 opens a window by clearing quietFrames, and a
                        // count that is a multiple closes it. With an interval of 6, two callbacks
                        // of 3 frames make one window, and that window is mute if at least
                        // muteFrameThreshold of its frames fell below volumeThreshold.
                        detector.frameCount++;
                        if (detector.frameCount % VolumeDetector.checkInterval == 1) {
                            detector.quietFrames = 0;
                        }
                        if (log10 < detector.volumeThreshold) {
                            detector.quietFrames++;
                        }
                        if (detector.frameCount % VolumeDetector.checkInterval == 0) {
                            if (detector.quietFrames >= VolumeDetector.muteFrameThreshold) {
                                WLogger.d("VolumeDetector", "isMute==true");
                                // Entering mute records muteStartTime; staying mute measures from
                                // it, and resetMuteStart restarts that clock once.
                                if (!detector.isMute) {
                                    detector.muteStartTime = System.currentTimeMillis();
                                } else {
                                    if (detector.resetMuteStart) {
                                        detector.muteStartTime = System.currentTimeMillis();
                                        detector.resetMuteStart = false;
                                    }
                                    long muteTime = System.currentTimeMillis() - detector.muteStartTime;
                                    // stop(2) needs hasSound, so silence before any non-mute
                                    // window never ends detection; with a muteTimeout of 3000 ms,
                                    // the mute must last more than 3 s after sound was heard.
                                    if (detector.hasSound && muteTime > detector.muteTimeout) {
                                        detector.stop(2);
                                    }
                                }
                                detector.isMute = true;
                            } else {
                                WLogger.d("VolumeDetector", "isMute==false");
                                detector.isMute = false;
                                detector.hasSound = true;
                            }
                            // The listener hears the mute state at the end of every window, not
                            // only when it changes.
                            boolean isMute = detector.isMute;
                            if (detector.muteListener != null) {
                                detector.muteListener.onMuteChanged(isMute);
                            }
                        }
                    }
                }
            }
            // All of data is appended, not just the 2048 bytes measured above.
            if (isRecordingAudio) {
                SpeechRecorder speechRecorder = audioBuffer;
                // cancelRecord may have dropped the buffer since the flag was read
                if (speechRecorder == null) {
                    return;
                }
                // 写入输出流，缓存音频数据
                if (speechRecorder.outputStream == null) {
                    // The stream is created on the first callback that finds none, so audio is
                    // cached only from then on.
                    speechRecorder.outputStream = new ByteArrayOutputStream();
                }
                try {
                    speechRecorder.outputStream.write(data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 停止视频的录制
     */
    public final void stopRecordVideo() {
        WLogger.i("WbVideoAudioRecorder", "stopRecordVideo");
        // The flag is cleared before the stop is queued, so frame tasks that run in between return
        // without encoding, and a frame task that waits for a frame is let go, so the stop runs.
        isRecordingVideo = false;
        if (videoEncoder != null) {
            videoEncoder.releaseFrameWait();
        }
        ThreadUtils.execute(new Runnable() {
            public void run() {
                WLogger.d("WbVideoAudioRecorder", "stopWork singleVideoEncodeThreadExecutor run");
                if (videoEncoder != null) {
                    // This stop path passes true to stopEncoding, while cancelRecord passes false.
                    videoEncoder.stopEncoding(true);
                } else {
                    WLogger.d("WbVideoAudioRecorder", "stopWork video Encoder =null");
                }
            }
        });
    }

    /**
     * Deletes everything inside file, depth first, but leaves file itself. Child directories are
     * emptied before their own delete, because File.delete fails on a non-empty directory.
     * listFiles returns null for a non-directory or an I/O error, so such input does nothing. A
     * failed delete just returns false; only thrown exceptions are printed.
     */
    public final void deleteDirectory(File file) {
        if (file != null) {
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (File child : listFiles) {
                    if (child.isDirectory()) {
                        deleteDirectory(child);
                        try {
                            child.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (child.exists()) {
                        try {
                            child.delete();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 取消录制：释放音频缓存，重置音量检测并停止视频编码
     */
    public final void cancelRecord() {
        WLogger.i("WbVideoAudioRecorder", "cancelRecord");
        // Flags are cleared first, so the PCM listener stops measuring and appending before the
        // buffer below is closed and dropped.
        this.isRecordingAudio = false;
        this.isDetectingVolume = false;

        SpeechRecorder speechRecorder = audioBuffer;
        if (speechRecorder != null) {
            if (speechRecorder.outputStream != null) {
                try {
                    speechRecorder.outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Closing and dropping the stream discards all cached audio.
                speechRecorder.outputStream = null;
            }
            audioBuffer = null;
        }
        if (volumeDetector != null) {
            volumeDetector.reset();
        }

        if (videoEncoder != null) {
            videoEncoder.stopAudioRecord();
            // The encoder stop is queued only while video is recording, so calling cancelRecord
            // after stopRecordVideo does not stop the encoder a second time.
            if (this.isRecordingVideo) {
                this.isRecordingVideo = false;
                videoEncoder.releaseFrameWait();
                ThreadUtils.execute(new Runnable() {
                    public void run() {
                        WLogger.d("WbVideoAudioRecorder", "cancelRecord singleVideoEncodeThreadExecutor run");
                        videoEncoder.stopEncoding(false);
                    }
                });
            } else {
                WLogger.d("WbVideoAudioRecorder", "isRecordingVideo false,no more stop video encode");
            }
        } else {
            WLogger.d("WbVideoAudioRecorder", "cancelRecord video Encoder =null");
        }

        ThreadUtils.printPoolStatus();
    }
}
