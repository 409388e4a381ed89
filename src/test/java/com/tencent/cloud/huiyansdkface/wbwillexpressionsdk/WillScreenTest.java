/*
 * Tests the will screen on its own by calling startWill on a WbFaceWillImpl with no delegate. Each
 * test installs the device with 1 s media and opens a fresh host. It then starts a will type and
 * pumps until the finish callback fires or an error arrives. The tests cover a spoken answer, play
 * mode, a silent answer, unplayable question audio, leaving early with the volume untouched, and
 * turning the volume down during playback. They check the answer audio or the error code that
 * results.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbWillFinishCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WillParam;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.config.WbWillUiTips;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class WillScreenTest {
    private WillDevice.HostFragment host;
    /**
     * No delegate is given, and only startWill and stopWill are called on this object.
     */
    private final WbFaceWillImpl impl = new WbFaceWillImpl(null);
    private volatile String audio;
    private volatile String image;
    private volatile boolean finished;
    private volatile WbFaceInnerError error;

    /**
     * Both onNativeException and onRestart store into error, so the tests check only its code, and
     * the last report wins.
     */
    private final WbWillFinishCallback callback = new WbWillFinishCallback() {
        @Override
        public void onFinish(String answer, String screenshot) {
            audio = answer;
            image = screenshot;
            finished = true;
        }

        @Override
        public void onNativeException(WbFaceInnerError e) {
            error = e;
        }

        @Override
        public void onRestart(WbFaceInnerError e) {
            error = e;
        }
    };

    @Before
    public void setUp() {
        // The question audio lasts 1 s.
        WillDevice.install(1000);
        // speechMillis is static, so it is reset here after silentAnswerRestarts sets it to 0.
        WillDevice.speechMillis = 1500;
        host = WillDevice.open();
    }

    /**
     * WillFlowExample shares these settings. The 640x480 camera size matches the frames fed there.
     */
    static WillParam param(String willType) {
        WillParam p = new WillParam();
        p.setWillType(willType);
        p.setQuestion("Do you agree to open the account today");
        p.setAnswer("yes");
        p.setAudio("UklGRgAAAABXQVZF");
        p.setScreenshot(true);
        p.setPlayVolThreshold(0.5f);
        p.setLowestPlayVolThre(0.2f);
        p.setScreenshotTime(0.3f);
        p.setMuteThreshold(20);
        p.setMuteTimeout(1200);
        p.setMuteWaitTime(10000);
        p.setPlayModeWaitTime(500);
        p.setCamWidth(640);
        p.setCamHeight(480);
        p.setPreviewPicWidth(240);
        p.setPreviewPicHeight(320);
        p.setScale(0.5f);
        return p;
    }

    private void start(String willType) {
        // No video listener is passed.
        impl.startWill(host.getChildFragmentManager(), WillDevice.CONTAINER_ID, param(willType), null, callback);
    }

    @Test
    public void spokenAnswerFinishesWithAudio() {
        start("0");
        assertTrue(WillDevice.pump(15000, () -> finished || error != null));
        assertNull(error);
        // The answer audio must have more than 1000 Base64 characters.
        assertTrue(audio.length() > 1000);
    }

    @Test
    public void playModeFinishesWithoutAudio() {
        start("1");
        assertTrue(WillDevice.pump(10000, () -> finished || error != null));
        assertNull(error);
        // Play mode finishes without any answer audio.
        assertNull(audio);
    }

    @Test
    public void silentAnswerRestarts() {
        // With speechMillis 0 the microphone stays silent even after the answer tip, and the test
        // expects error 41102.
        WillDevice.speechMillis = 0;
        start("0");
        assertTrue(WillDevice.pump(15000, () -> finished || error != null));
        assertEquals("41102", error.code);
    }

    @Test
    public void unplayableQuestionAudioIsReported() {
        // This replaces install's provider so that every source has no media info, and the test
        // expects error 41103.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        start("0");
        assertTrue(WillDevice.pump(8000, () -> error != null));
        assertEquals("41103", error.code);
    }

    @Test
    public void leavingBeforeTheQuestionPlaysKeepsTheVolume() {
        AudioManager audioManager = (AudioManager) host.getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The music volume is set to 5 before the flow starts, and it must read 5 again after
        // stopWill.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        start("0");
        // The test waits up to 2 s for the play-text tip and leaves at that point.
        assertTrue(WillDevice.pump(2000, () -> new WbWillUiTips().kyc_will_play_text_in_frame.equals(host.tip)));
        impl.stopWill(host.getChildFragmentManager());
        // The done condition is never true, so this just runs 200 ms of looper work.
        WillDevice.pump(200, () -> false);
        assertEquals(5, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void volumeTurnedDownWhilePlayingRestarts() {
        start("0");
        AudioManager audioManager = (AudioManager) host.getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The test waits for the listen-and-confirm tip before lowering the volume.
        assertTrue(WillDevice.pump(8000, () -> new WbWillUiTips().kyc_will_listen_and_confirm.equals(host.tip)));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        // The platform's volume-changed action is sent with the music stream extra, and the test
        // expects error 41106 within 2 s.
        host.getActivity().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC));
        assertTrue(WillDevice.pump(2000, () -> error != null));
        assertEquals("41106", error.code);
    }
}
