/*
 * Exercises the will recording path under Robolectric with WillDevice installed. It covers a full
 * will run that must yield an MP4 and a run without preview frames that must yield none. It also
 * covers stopping the encoder while audio waits for video, NV21 rotation on a small frame, and
 * voice detection driven through WbVideoAudioRecorder's PCM listener with chosen loudness and
 * timing.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaMuxer;

import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillFinishCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WillParam;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.ImageRotator;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.VideoEncodeRecorder;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.encoder.WillAudioListener;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.recorder.VolumeDetector;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.recorder.WbVideoAudioRecorder;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.ui.FaceWillFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    // The first frames come a second after the recording starts (more audio than the encoder has
    // buffers for), in one burst of more frames than are kept, and none after: still an MP4
    @Test
    public void previewFramesAndMicrophoneBecomeAnMp4() {
        WillDevice.install(1000);
        final WillDevice.HostFragment host = WillDevice.open();
        Param.setRolateInfo("90");
        WbFaceWillImpl impl = new WbFaceWillImpl(null);
        WillParam param = WillScreenTest.param("1");
        param.setRecordWillVideo(true);
        param.setPlayModeWaitTime(2500);
        final File[] video = new File[1];
        impl.startWill(host.getChildFragmentManager(), WillDevice.CONTAINER_ID, param, file -> video[0] = file,
                new WbWillFinishCallback() {
                    public void onFinish(String audio, String image) { }
                    public void onNativeException(WbFaceInnerError error) { }
                    public void onRestart(WbFaceInnerError error) { }
                });
        byte[] frame = WillDevice.frame(640, 480, 90);
        // Single-element arrays let the lambdas update these values.
        final long[] recordingSince = {0};
        final boolean[] burstSent = {false};
        assertTrue(WillDevice.pump(15000, () -> {
            FaceWillFragment fragment = (FaceWillFragment) host.getChildFragmentManager()
                    .findFragmentById(WillDevice.CONTAINER_ID);
            // The first poll that sees recording under way records the time. A later poll, more
            // than 1000 ms on, sends ten identical frames at once, and no frames follow.
            if (recordingSince[0] == 0 && fragment != null && fragment.videoRecorder.isRecordingVideo) {
                recordingSince[0] = System.currentTimeMillis();
            } else if (!burstSent[0] && recordingSince[0] > 0 && System.currentTimeMillis() - recordingSince[0] > 1000) {
                burstSent[0] = true;
                for (int i = 0; i < 10; i++) {
                    impl.onPreviewFrame(frame);
                }
            }
            // Pumping stops once the video callback delivers a file; if 15 s pass first, pump
            // returns false and the assertion fails.
            return video[0] != null;
        }));
        assertTrue(video[0].length() > 0);
    }

    // No preview frame reaches the recorder: when the page closes, the muxer can't stop and no MP4 is reported
    @Test
    public void noFramesGiveNoMp4() {
        WillDevice.install(1000);
        WillDevice.HostFragment host = WillDevice.open();
        WbFaceWillImpl impl = new WbFaceWillImpl(null);
        WillParam param = WillScreenTest.param("1");
        param.setRecordWillVideo(true);
        final File[] video = new File[1];
        final boolean[] finished = {false};
        impl.startWill(host.getChildFragmentManager(), WillDevice.CONTAINER_ID, param, file -> video[0] = file,
                new WbWillFinishCallback() {
                    public void onFinish(String audio, String image) {
                        finished[0] = true;
                    }
                    public void onNativeException(WbFaceInnerError error) { }
                    public void onRestart(WbFaceInnerError error) { }
                });
        // Waits up to 10 s for onFinish, then stops the will page and waits for the encoder to
        // release its muxer.
        assertTrue(WillDevice.pump(10000, () -> finished[0]));
        VideoEncodeRecorder encoder = ((FaceWillFragment) host.getChildFragmentManager()
                .findFragmentById(WillDevice.CONTAINER_ID)).videoRecorder.videoEncoder;
        impl.stopWill(host.getChildFragmentManager());
        assertTrue(WillDevice.pump(5000, () -> encoder.muxer == null));
        // The video callback must not have run.
        assertNull(video[0]);
    }

    // The stop comes while the audio track waits for a video track that the encoder has not given yet
    @Test
    public void stopEndsWhileTheAudioTrackWaitsForTheVideoTrack() throws Exception {
        WillDevice.install(1000);
        VideoEncodeRecorder encoder = new VideoEncodeRecorder(file -> { });
        // The muxer and video encoder are set directly and only audio encoding is started, so no
        // video frame is fed and the audio track is still waiting when the stop runs.
        encoder.muxer = new MediaMuxer(File.createTempFile("will", ".mp4").getPath(), 0);
        encoder.videoEncoder = MediaCodec.createEncoderByType("video/avc");
        assertTrue(encoder.startAudioEncoding(true, 16000, 16000, 1));
        encoder.videoStartTimeNs = System.nanoTime();
        WillDevice.sleep(500);
        // stopEncoding runs on its own thread, so a hang shows up as the thread still being alive
        // after 5 s rather than blocking the test.
        Thread stop = new Thread(() -> encoder.stopEncoding(true));
        stop.start();
        stop.join(5000);
        assertFalse(stop.isAlive());
    }

    @Test
    public void nv21TurnsByNinetyAndTwoHundredSeventyDegrees() {
        // 4 x 2: Y 0..7, then one row of V,U pairs
        byte[] frame = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        // rotate90 reads each column from bottom to top: column 0 gives 4,0 and column 1 gives
        // 5,1. With one chroma row, the pairs 8,9 and 10,11 keep their order.
        assertArrayEquals(new byte[] {4, 0, 5, 1, 6, 2, 7, 3, 8, 9, 10, 11}, ImageRotator.rotate90(frame, 4, 2));
        // rotate270 reads columns from right to left, each from top to bottom: column 3 gives 3,7.
        // Chroma pairs also go right to left, so 10,11 comes before 8,9.
        assertArrayEquals(new byte[] {3, 7, 2, 6, 1, 5, 0, 4, 10, 11, 8, 9}, ImageRotator.rotate270(frame, 4, 2));
    }

    // Feeds 2048-byte buffers of the given loudness through the recorder's PCM listener, 20 ms apart
    private static void feed(WbVideoAudioRecorder recorder, int amplitude, long millis) {
        // Each 16-bit sample is written little-endian, low byte first; for example, 3000 (0x0BB8)
        // gives the bytes 0xB8 and 0x0B, and 2048 bytes hold 1024 samples.
        byte[] buffer = new byte[2048];
        for (int i = 0; i < buffer.length; i += 2) {
            buffer[i] = (byte) amplitude;
            buffer[i + 1] = (byte) (amplitude >> 8);
        }
        // Feeds buffers until the given time has passed, so the buffer count depends on timing:
        // about one per 20 ms plus processing time.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            recorder.pcmListener.onAudioData(buffer);
            WillDevice.sleep(20);
        }
    }

    /**
     * Builds a recorder with a volume threshold of 20 and the given mute timeout and time limit,
     * and collects each onVadFinished reason in order.
     */
    private static List<Integer> detect(long muteTimeout, long maxDuration, int[] amplitudes, long[] millis) {
        final List<Integer> stops = new ArrayList<>();
        WbVideoAudioRecorder recorder = new WbVideoAudioRecorder();
        recorder.recordCallback = new WillAudioListener() {
            public void onVolume(double volume) { }
            public void onVadFinished(int reason) {
                stops.add(reason);
            }
            public void onVolumeChanged(boolean silence) { }
        };
        recorder.volumeDetector = new VolumeDetector(20, muteTimeout, maxDuration, recorder.volumeListener);
        // The detection start time and the detecting flag are set by hand before any buffer is
        // fed.
        recorder.volumeDetector.startTime = System.currentTimeMillis();
        recorder.isDetectingVolume = true;
        for (int i = 0; i < amplitudes.length; i++) {
            feed(recorder, amplitudes[i], millis[i]);
        }
        return stops;
    }

    @Test
    public void voiceDetectionStopsOnSilenceAfterSpeechOrAtTheTimeLimit() {
        // With a 400 ms mute timeout, 300 ms of silence after speech gives no stop, while 800 ms
        // gives reason 2. A 300 ms limit during 500 ms of sound gives reason 1. With maxDuration
        // 0, 1000 ms of silence alone gives none.
        assertEquals(List.of(), detect(400, 0, new int[] {3000, 0}, new long[] {300, 300}));
        assertEquals(List.of(2), detect(400, 0, new int[] {3000, 0}, new long[] {300, 800}));
        assertEquals(List.of(1), detect(400, 300, new int[] {3000}, new long[] {500}));
        assertEquals(List.of(), detect(200, 0, new int[] {0}, new long[] {1000}));
    }
}
