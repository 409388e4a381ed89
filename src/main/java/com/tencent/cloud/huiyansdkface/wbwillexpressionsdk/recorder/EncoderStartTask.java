/*
 * Starts audio encoding, then prepares the H.264 video side of the shared VideoEncodeRecorder. It
 * clears the output file, opens an MPEG-4 MediaMuxer on it, sizes the frame buffers, picks an AVC
 * encoder and a color format, and configures and starts that codec to take frames through input
 * buffers. Settings come from the recorder's PreviewConfig and the path from its outputPath field.
 * Video setup runs only when the encoder is already initialized. The Boolean returned is the audio
 * start result alone; a failed video step is logged and the codec is left unstarted.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.recorder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.PreviewConfig;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.VideoEncodeRecorder;

import java.io.File;
import java.util.concurrent.Callable;

public final class EncoderStartTask implements Callable {
    final WbVideoAudioRecorder recorder;
    public EncoderStartTask(WbVideoAudioRecorder wbVideoAudioRecorder) {
        this.recorder = wbVideoAudioRecorder;
    }

    public final Object call() throws Exception {
        // If audio fails to start, no file, muxer or video codec is touched, and false is
        // returned.
        boolean startAudioEncoding = this.recorder.videoEncoder.startAudioEncoding(true, this.recorder.videoParams.audioBitRate, this.recorder.videoParams.audioSampleRate, this.recorder.videoParams.audioSource);
        if (startAudioEncoding) {
            VideoEncodeRecorder videoEncodeRecorder = recorder.videoEncoder;
            PreviewConfig previewConfig = recorder.videoParams;

            File filePath = new File(recorder.outputPath);
            // The PreviewConfig width goes into height and its height into width; these locals
            // then set the static videoHeight and videoWidth, which the codec format and the frame
            // task read.
            int height = previewConfig.width;
            int width = previewConfig.height;
            int colorFormat = previewConfig.colorFormat;
            int bitrate = previewConfig.bitRate;
            int frameRate = previewConfig.frameRate;
            int iFrameInterval = previewConfig.keyFrameInterval;
            try {
                // Any existing file at outputPath is removed before the muxer is created for it.
                filePath.delete();
                // getCanonicalPath can throw IOException; that, or a failing muxer constructor,
                // returns true with no video setup, since audio has already started.
                String videoPath = filePath.getCanonicalPath();
                // The muxer is created only when none exists, so a muxer already held by the
                // encoder is reused, not replaced.
                if (videoEncodeRecorder.muxer == null) {
                    videoEncodeRecorder.muxer = new MediaMuxer(videoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                return startAudioEncoding;
            }
            WLogger.d("WillVideoEncoder", "startEncoding:" + height + "," + width);
            // Each failure below leaves this block with break setupEncoder, skipping the later
            // steps; control then falls through to the final return of the audio result.
            setupEncoder:
            if (videoEncodeRecorder.initialized) {
                VideoEncodeRecorder.videoHeight = height;
                VideoEncodeRecorder.videoWidth = width;
                videoEncodeRecorder.configColorFormat = colorFormat;
                // One YUV 4:2:0 frame holds width*height luma bytes plus half as many chroma
                // bytes; for 640 by 480 that is 307,200 + 153,600 = 460,800. The sps, pps and
                // frame buffers all get this size and are passed to NV21ToTarget by the frame
                // task.
                int frameSize = height * width * 3 / 2;
                videoEncodeRecorder.sps = new byte[frameSize];
                videoEncodeRecorder.pps = new byte[frameSize];
                videoEncodeRecorder.frameBuffer = new byte[frameSize];
                videoEncodeRecorder.outputFile = filePath;
                try {
                    String videoPath2 = filePath.getCanonicalPath();
                    WLogger.d("WillVideoEncoder", "new MediaMuxer");
                    // The muxer was normally created above, so this branch builds one only if it
                    // is still null.
                    if (videoEncodeRecorder.muxer == null) {
                        videoEncodeRecorder.muxer = new MediaMuxer(videoPath2, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                    StringBuilder sb = new StringBuilder();
                    sb.append("Unable to get path for ");
                    sb.append(filePath);
                    sb.append(",");
                    WLogger.w("WillVideoEncoder", sb.append(e3.toString()).toString());
                    break setupEncoder;
                }
                WLogger.d("WillVideoEncoder", "selectCodec");
                // Video setup stops here when the device offers no AVC encoder.
                MediaCodecInfo selectCodec = VideoEncodeRecorder.findEncoder("video/avc");
                if (selectCodec == null) {
                    WLogger.e("WillVideoEncoder", "Unable to find an appropriate codec for video/avc");
                    break setupEncoder;
                }
                WLogger.i("WillVideoEncoder", "found codec: " + selectCodec.getName());
                // COLOR_FormatYUV420SemiPlanar is kept whenever the codec's own format cannot be selected.
                videoEncodeRecorder.videoColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                try {
                    videoEncodeRecorder.videoColorFormat = VideoEncodeRecorder.selectColorFormat(selectCodec, "video/avc");
                    // codecColorFormat is updated only when selection succeeds; on failure it
                    // keeps its earlier value while videoColorFormat falls back to semi-planar.
                    videoEncodeRecorder.codecColorFormat = videoEncodeRecorder.videoColorFormat;
                } catch (Exception e4) {
                    e4.printStackTrace();
                    WLogger.e("WillVideoEncoder", "Unable to find color format use default");
                    videoEncodeRecorder.videoColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                }

                try {
                    // The codec is created by the exact name found above, so the configured codec
                    // is the same one whose color formats were checked.
                    videoEncodeRecorder.videoEncoder = MediaCodec.createByCodecName(selectCodec.getName());
                    WLogger.d("WillVideoEncoder", "Create videoEncoder createByCodecName");
                } catch (Exception e5) {
                    e5.printStackTrace();
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("Unable to create MediaCodec ");
                    WLogger.w("WillVideoEncoder", sb2.append(e5.toString()).toString());
                    break setupEncoder;
                }
                try {
                    // The format uses the static width and height set earlier, so every frame fed
                    // later must match that size; bitrate, frame rate and key frame interval come
                    // straight from PreviewConfig.
                    MediaFormat videoMediaFormat = MediaFormat.createVideoFormat("video/avc", VideoEncodeRecorder.videoWidth, VideoEncodeRecorder.videoHeight);
                    videoMediaFormat.setInteger("bitrate", bitrate);
                    videoMediaFormat.setInteger("frame-rate", frameRate);
                    videoMediaFormat.setInteger("color-format", videoEncodeRecorder.videoColorFormat);
                    videoMediaFormat.setInteger("i-frame-interval", iFrameInterval);
                    // With no surface, frames are fed through input buffers.
                    videoEncodeRecorder.videoEncoder.configure(videoMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    // start must follow configure; if either throws, running is not set, and the
                    // frame task then skips encoding.
                    videoEncodeRecorder.videoEncoder.start();
                } catch (Exception e6) {
                    e6.printStackTrace();
                    WLogger.e("WillVideoEncoder", "encoder configure failed:" + e6.toString());
                    break setupEncoder;
                }
                WLogger.i("WillVideoEncoder", "Initialization complete. Starting encoder..." + Thread.currentThread().getName());
                // running is set only after the codec has started, and the frame task returns
                // without encoding while it is false.
                videoEncodeRecorder.running = true;
            }
            try {
                Thread.sleep(0);
            } catch (InterruptedException e7) {
                e7.printStackTrace();
            }
        }
        return startAudioEncoding;
    }
}
