package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.recorder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.ImageRotator;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.VideoEncodeRecorder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

/**
 * Each run encodes at most one queued frame and drains at most one output buffer.
 */
public final class VideoFrameEncodeTask implements Runnable {
    final WbVideoAudioRecorder recorder;

    public VideoFrameEncodeTask(WbVideoAudioRecorder wbVideoAudioRecorder) {
        this.recorder = wbVideoAudioRecorder;
    }

    public final void run() {
        if (!this.recorder.isRecordingVideo || this.recorder.videoEncoder == null) {
            return;
        }
        VideoEncodeRecorder videoEncodeRecorder = this.recorder.videoEncoder;
        if (!videoEncodeRecorder.initialized || !videoEncodeRecorder.running) {
            return;
        }
        // Nothing is left to do once encoding has finished and the queue is empty.
        if (videoEncodeRecorder.encodingFinished && videoEncodeRecorder.videoQueue.size() == 0) {
            return;
        }
        VideoEncodeRecorder.VideoFrame poll = videoEncodeRecorder.videoQueue.poll();
        byte[] bArr = poll != null ? poll.data : null;

        // With no frame, or an empty one, this thread waits until the next frame or the stop request,
        // then polls once more. If the queue is still empty, nothing is encoded.
        if (poll == null || bArr.length == 0) {
            synchronized (videoEncodeRecorder.recordLock) {
                videoEncodeRecorder.stopLatch = new CountDownLatch(this.recorder.isRecordingVideo ? 1 : 0);
            }
            try {
                videoEncodeRecorder.stopLatch.await();
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
            poll = videoEncodeRecorder.videoQueue.poll();
            bArr = poll != null ? poll.data : null;
        }

        try {
            if (bArr != null) {
                int i = videoEncodeRecorder.videoFrameCount;
                int i2 = videoEncodeRecorder.audioFrameCount;
                // A non-numeric rotation value throws, and the frame is dropped in the catch
                // below. Angles other than 90 and 270 leave the frame unrotated.
                int intValue = Integer.parseInt(Param.getRolateInfo());
                if (intValue == 90) {
                    bArr = ImageRotator.rotate90(bArr, i, i2);
                } else if (intValue == 270) {
                    bArr = ImageRotator.rotate270(bArr, i, i2);
                } else {
                    WLogger.w("WillVideoEncoder", "other ori:" + String.valueOf(intValue));
                }
                videoEncodeRecorder.mp4Wrapper.NV21ToTarget(bArr, videoEncodeRecorder.codecConfig, i2, i, videoEncodeRecorder.videoColorFormat, videoEncodeRecorder.frameIndex, videoEncodeRecorder.sps, videoEncodeRecorder.pps);
                byte[] bArr2 = videoEncodeRecorder.codecConfig;
                // Waits up to 10,000 µs (10 ms) for an input buffer. If none is free, this frame
                // is dropped.
                int dequeueInputBuffer = videoEncodeRecorder.videoEncoder.dequeueInputBuffer(10000);

                // The start time is reset on every run until a frame is actually queued. Times are
                // in microseconds from that frame; for example, 33,333,333 ns later gives 33,333.
                if (videoEncodeRecorder.videoFrames == 0) {
                    videoEncodeRecorder.videoStartTimeNs = poll.timestampNs;
                }
                // 计算视频时间戳
                long frameTimeNs = (poll.timestampNs - videoEncodeRecorder.videoStartTimeNs) / 1000;
                if (dequeueInputBuffer >= 0) {
                    ByteBuffer inputBuffer = videoEncodeRecorder.getInputBuffer(VideoEncodeRecorder.TrackType.VideoType, dequeueInputBuffer);
                    inputBuffer.clear();
                    inputBuffer.put(bArr2);
                    videoEncodeRecorder.videoEncoder.queueInputBuffer(dequeueInputBuffer, 0, bArr2.length, frameTimeNs, 0);
                    videoEncodeRecorder.videoFrames++;
                }
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                int dequeueOutputBuffer = videoEncodeRecorder.videoEncoder.dequeueOutputBuffer(bufferInfo, 10000);
                // -1 and -2 are MediaCodec's INFO_TRY_AGAIN_LATER and INFO_OUTPUT_FORMAT_CHANGED.
                // The video track is added once the output format is known.
                if (dequeueOutputBuffer == -1) {
                    WLogger.e("WillVideoEncoder", "video No output from encoder available,获得编码器输出缓存区超时");
                } else if (dequeueOutputBuffer == -2) {
                    MediaFormat outputFormat = videoEncodeRecorder.videoEncoder.getOutputFormat();
                    videoEncodeRecorder.addTrack(VideoEncodeRecorder.TrackType.VideoType, outputFormat);
                    WLogger.i("WillVideoEncoder", "编码器输出缓存区格式改变，添加视频轨道到混合器");
                } else if (dequeueOutputBuffer < 0) {
                    WLogger.e("WillVideoEncoder", "unexpected result from encoder.dequeueOutputBuffer: " + String.valueOf(dequeueOutputBuffer));
                } else if (dequeueOutputBuffer >= 0) {
                    boolean z = true;
                    ByteBuffer outputBuffer = videoEncodeRecorder.getOutputBuffer(VideoEncodeRecorder.TrackType.VideoType, dequeueOutputBuffer);
                    if (outputBuffer == null) {
                        WLogger.e("WillVideoEncoder", "encoderOutputBuffer " + dequeueOutputBuffer + " was null");
                        z = false;
                    } else {
                        outputBuffer.position(bufferInfo.offset);
                        outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                    }
                    if (z) {
                        // Byte 4 follows a 4-byte start code, and its low five bits are the H.264
                        // NAL type: 7 is SPS, 8 is PPS, and 5 is an IDR frame.
                        byte b = outputBuffer.get(4);
                        int i3 = b & 0x1f;

                        // Pixel手机
                        String deviceModel = Param.getDeviceModel();
                        if (deviceModel == null) {
                            deviceModel = "";
                        }
                        // On Pixel models every buffer, codec config included, is written. On
                        // other models SPS and PPS are skipped, and nothing is written before the
                        // first IDR frame.
                        if (deviceModel.contains("Pixel")) {
                            // Writes are serialized on the muxer object.
                            synchronized (videoEncodeRecorder.muxer) {
                                videoEncodeRecorder.muxer.writeSampleData(videoEncodeRecorder.videoTrackIndex, outputBuffer, bufferInfo);
                            }
                        } else {
                            if (i3 == 7 || i3 == 8) {
                                WLogger.i("WillVideoEncoder", "------PPS、SPS帧(非图像数据)，忽略-------");
                            } else {
                                // 收到第一个I帧之后才写入其他帧
                                if (i3 == 5) {
                                    synchronized (videoEncodeRecorder.muxer) {
                                        videoEncodeRecorder.muxer.writeSampleData(videoEncodeRecorder.videoTrackIndex, outputBuffer, bufferInfo);
                                    }
                                    videoEncodeRecorder.needsRestart = true;
                                } else if (videoEncodeRecorder.needsRestart) {
                                    synchronized (videoEncodeRecorder.muxer) {
                                        videoEncodeRecorder.muxer.writeSampleData(videoEncodeRecorder.videoTrackIndex, outputBuffer, bufferInfo);
                                    }
                                }
                            }
                        }
                    }
                    // The buffer is released in every non-negative case, including a null buffer,
                    // so the codec always gets it back.
                    videoEncodeRecorder.videoEncoder.releaseOutputBuffer(dequeueOutputBuffer, false);
                }
            }
        } catch (Exception e3) {
            // Any failure is logged with its stack trace and the current frame is lost. The next
            // run continues with the next frame.
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e3.printStackTrace(printWriter);
            String stringWriter2 = stringWriter.toString();
            try {
                stringWriter.close();
                printWriter.close();
            } catch (Exception e4) {
                e4.printStackTrace();
            }
            WLogger.e("WillVideoEncoder", stringWriter2);
            e3.printStackTrace();
        }
    }
}
