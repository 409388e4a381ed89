/*
 * Encodes one queued camera frame per run. It takes an NV21 frame from the VideoEncodeRecorder
 * queue, rotates it by the reported angle, converts it into the codec's color format, queues it
 * into the H.264 encoder, then drains at most one output buffer into the MP4 muxer. Nothing
 * happens until the recorder flag and the encoder's initialized and running flags are all on. With
 * no frame queued, the run blocks on a latch that the recorder's stop paths release. Errors while
 * encoding are logged and that frame is dropped.
 */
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

public final class VideoFrameEncodeTask implements Runnable {
    final WbVideoAudioRecorder recorder;

    public VideoFrameEncodeTask(WbVideoAudioRecorder wbVideoAudioRecorder) {
        this.recorder = wbVideoAudioRecorder;
    }

    public final void run() {
        // Returns early once stopRecordVideo or cancelRecord clear isRecordingVideo, so runs
        // queued after a stop do no work.
        if (!this.recorder.isRecordingVideo || this.recorder.videoEncoder == null) {
            return;
        }
        VideoEncodeRecorder videoEncodeRecorder = this.recorder.videoEncoder;
        if (!videoEncodeRecorder.initialized || !videoEncodeRecorder.running) {
            return;
        }
        // After encodingFinished is set, runs keep draining queued frames and return early only
        // when the queue is empty.
        if (videoEncodeRecorder.encodingFinished && videoEncodeRecorder.videoQueue.size() == 0) {
            return;
        }
        VideoEncodeRecorder.VideoFrame frame = videoEncodeRecorder.videoQueue.poll();
        byte[] data = frame != null ? frame.data : null;

        // With no frame, or an empty one, this thread waits until the next frame or the stop request,
        // then polls once more. If the queue is still empty, nothing is encoded.
        if (frame == null || data.length == 0) {
            // The latch is built under recordLock; when isRecordingVideo is already false its
            // count is 0, so await returns at once instead of blocking after a stop.
            synchronized (videoEncodeRecorder.recordLock) {
                videoEncodeRecorder.stopLatch = new CountDownLatch(this.recorder.isRecordingVideo ? 1 : 0);
            }
            try {
                videoEncodeRecorder.stopLatch.await();
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
            // An empty first frame is dropped here, not retried.
            frame = videoEncodeRecorder.videoQueue.poll();
            data = frame != null ? frame.data : null;
        }

        try {
            if (data != null) {
                int height = videoEncodeRecorder.videoHeight;
                int width = videoEncodeRecorder.videoWidth;
                // getRolateInfo must return a decimal integer; anything else throws
                // NumberFormatException, which the catch below logs, and the frame is lost. Only
                // 90 and 270 rotate the data; any other angle, including 0, passes it unchanged
                // with a warning.
                int rotation = Integer.parseInt(Param.getRolateInfo());
                if (rotation == 90) {
                    data = ImageRotator.rotate90(data, height, width);
                } else if (rotation == 270) {
                    data = ImageRotator.rotate270(data, height, width);
                } else {
                    WLogger.w("WillVideoEncoder", "other ori:" + String.valueOf(rotation));
                }
                // The converted frame lands in frameBuffer, and that buffer, not data, is copied
                // into the codec input below.
                videoEncodeRecorder.mp4Wrapper.NV21ToTarget(data, videoEncodeRecorder.frameBuffer, width, height, videoEncodeRecorder.videoColorFormat, videoEncodeRecorder.configColorFormat, videoEncodeRecorder.sps, videoEncodeRecorder.pps);
                // The timeout is 10,000 microseconds, 10 ms; a negative index means no input
                // buffer was free, so this frame is skipped, though output is still drained.
                int dequeueInputBuffer = videoEncodeRecorder.videoEncoder.dequeueInputBuffer(10000);

                // The start time is taken while videoFrames is 0, and videoFrames grows only when
                // a buffer is queued, so the first frame actually queued sets time zero.
                if (videoEncodeRecorder.videoFrames == 0) {
                    videoEncodeRecorder.videoStartTimeNs = frame.timestampNs;
                }
                // 计算视频时间戳
                long frameTimeNs = (frame.timestampNs - videoEncodeRecorder.videoStartTimeNs) / 1000;
                // The nanosecond difference is divided by 1000 into the microseconds
                // queueInputBuffer expects; a frame 66,666,666 ns after the first gets 66,666.
                if (dequeueInputBuffer >= 0) {
                    ByteBuffer inputBuffer = videoEncodeRecorder.getInputBuffer(VideoEncodeRecorder.TrackType.VideoType, dequeueInputBuffer);
                    inputBuffer.clear();
                    inputBuffer.put(videoEncodeRecorder.frameBuffer);
                    // The whole frameBuffer is queued with flags 0, so no end-of-stream flag is
                    // sent from here.
                    videoEncodeRecorder.videoEncoder.queueInputBuffer(dequeueInputBuffer, 0, videoEncodeRecorder.frameBuffer.length, frameTimeNs, 0);
                    videoEncodeRecorder.videoFrames++;
                }
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                // Only one output buffer is drained per run, so encoded output can trail input by
                // several frames.
                int dequeueOutputBuffer = videoEncodeRecorder.videoEncoder.dequeueOutputBuffer(bufferInfo, 10000);
                // The video track is added once the output format is known.
                if (dequeueOutputBuffer == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    WLogger.e("WillVideoEncoder", "video No output from encoder available,获得编码器输出缓存区超时");
                } else if (dequeueOutputBuffer == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outputFormat = videoEncodeRecorder.videoEncoder.getOutputFormat();
                    videoEncodeRecorder.addTrack(VideoEncodeRecorder.TrackType.VideoType, outputFormat);
                    WLogger.i("WillVideoEncoder", "编码器输出缓存区格式改变，添加视频轨道到混合器");
                } else if (dequeueOutputBuffer < 0) {
                    WLogger.e("WillVideoEncoder", "unexpected result from encoder.dequeueOutputBuffer: " + String.valueOf(dequeueOutputBuffer));
                } else if (dequeueOutputBuffer >= 0) {
                    boolean hasOutput = true;
                    ByteBuffer outputBuffer = videoEncodeRecorder.getOutputBuffer(VideoEncodeRecorder.TrackType.VideoType, dequeueOutputBuffer);
                    if (outputBuffer == null) {
                        WLogger.e("WillVideoEncoder", "encoderOutputBuffer " + dequeueOutputBuffer + " was null");
                        hasOutput = false;
                    } else {
                        // Position and limit frame the bytes bufferInfo reports, so
                        // writeSampleData sends only offset to offset + size.
                        outputBuffer.position(bufferInfo.offset);
                        outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                    }
                    if (hasOutput) {
                        // Byte 4 follows a four-byte 00 00 00 01 start code, and its low five bits
                        // give the H.264 NAL unit type: 0x67 gives 7 (SPS), 0x68 gives 8 (PPS) and
                        // 0x65 gives 5 (IDR key frame).
                        int nalType = outputBuffer.get(4) & 0x1f;

                        // Pixel手机
                        String deviceModel = Param.getDeviceModel();
                        if (deviceModel == null) {
                            deviceModel = "";
                        }
                        // On models whose name contains Pixel every encoded buffer is written as
                        // is, SPS and PPS included; a null model becomes an empty string, so this
                        // check cannot throw.
                        if (deviceModel.contains("Pixel")) {
                            synchronized (videoEncodeRecorder.muxer) {
                                videoEncodeRecorder.muxer.writeSampleData(videoEncodeRecorder.videoTrackIndex, outputBuffer, bufferInfo);
                            }
                        } else {
                            // On other models parameter-set buffers are dropped, and non-key
                            // frames are written only after keyFrameWritten has been set by a
                            // first IDR frame, so the track never opens on frames that depend on
                            // an earlier key frame.
                            if (nalType == 7 || nalType == 8) {
                                WLogger.i("WillVideoEncoder", "------PPS、SPS帧(非图像数据)，忽略-------");
                            } else {
                                // 收到第一个I帧之后才写入其他帧
                                if (nalType == 5) {
                                    synchronized (videoEncodeRecorder.muxer) {
                                        videoEncodeRecorder.muxer.writeSampleData(videoEncodeRecorder.videoTrackIndex, outputBuffer, bufferInfo);
                                    }
                                    videoEncodeRecorder.keyFrameWritten = true;
                                } else if (videoEncodeRecorder.keyFrameWritten) {
                                    synchronized (videoEncodeRecorder.muxer) {
                                        videoEncodeRecorder.muxer.writeSampleData(videoEncodeRecorder.videoTrackIndex, outputBuffer, bufferInfo);
                                    }
                                }
                            }
                        }
                    }
                    // Every non-negative index is released here, even when its buffer was null or
                    // not written, so the codec gets the buffer back.
                    videoEncodeRecorder.videoEncoder.releaseOutputBuffer(dequeueOutputBuffer, false);
                }
            }
        } catch (Exception e3) {
            // The stack trace is rendered into a string so WLogger records it in full.
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e3.printStackTrace(printWriter);
            String stackTrace = stringWriter.toString();
            try {
                stringWriter.close();
                printWriter.close();
            } catch (Exception e4) {
                e4.printStackTrace();
            }
            WLogger.e("WillVideoEncoder", stackTrace);
            e3.printStackTrace();
        }
    }
}
