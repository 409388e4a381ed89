/*
 * Sets up a Robolectric device for the will tests and the example. install registers fake H.264
 * and AAC encoders, one duration for every media file, and a microphone source. The microphone is
 * silent until HostFragment receives the answer-question tip and stamps answerAskedAt, and it
 * speaks for speechMillis after that. open builds a page whose CONTAINER_ID layout takes the will
 * fragment. pump moves the main looper forward together with real time, so looper tasks and the
 * real-time microphone progress at the same rate. Outcome collects one ProcessCallback report and
 * waits for it through pump. install resets answerAskedAt, so calling it after the answer tip has
 * arrived would silence the microphone.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.media.AudioRecord;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.cloud.huiyansdkface.facelight.provider.FaceView;
import com.tencent.cloud.huiyansdkface.facelight.provider.ProcessCallback;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;
import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceModeInterface;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.config.WbWillUiTips;

import org.robolectric.Robolectric;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

/**
 * The device under Robolectric for the tests and the example: H.264 and AAC encoders, a microphone that
 * speaks for a while and then falls silent, media files of a fixed length, and a page that holds the
 * will fragment.
 */
public final class WillDevice {
    /**
     * This id is given to HostFragment's layout in onCreateView, and callers pass it to startWill
     * as the container for the will fragment.
     */
    public static final int CONTAINER_ID = 0x7f0a1001;

    // The user speaks for speechMillis once the page asks for the answer, this loud (peak of a 16-bit sample)
    public static volatile long speechMillis = 1500;
    /**
     * The microphone turns this into a square wave that swings between +speechAmplitude and
     * -speechAmplitude.
     */
    public static volatile int speechAmplitude = 8000;
    /**
     * This is the wall-clock millisecond at which the answer tip arrived, and 0 means the answer
     * has not been asked for yet. It is volatile because the microphone reads it from the reader's
     * thread.
     */
    static volatile long answerAskedAt;

    private WillDevice() {
    }

    /**
     * Every MediaPlayer data source reports mediaDurationMillis, with no preparation delay.
     */
    public static void install(int mediaDurationMillis) {
        // The video encoder offers only YUV420 semi-planar input, while the audio encoder offers
        // no colour formats at all.
        addEncoder("video/avc", MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar, (byte) 0x65);
        addEncoder("audio/mp4a-latm", 0, (byte) 0x21);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(mediaDurationMillis, 0));
        ShadowAudioRecord.setSourceProvider(WillDevice::microphone);
        // Clearing answerAskedAt here stops a timestamp from an earlier test from starting speech
        // at once.
        answerAskedAt = 0;
    }

    // The "encoder" writes a 4-byte start code, a NAL header byte and a digest of the input
    private static void addEncoder(String mime, int colorFormat, byte nalHeader) {
        // Video is set to 480x640 and audio to 16 kHz mono.
        MediaFormat format = mime.startsWith("video") ? MediaFormat.createVideoFormat(mime, 480, 640)
                : MediaFormat.createAudioFormat(mime, 16000, 1);
        MediaCodecInfo.CodecCapabilities caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setIsEncoder(true)
                .setColorFormats(colorFormat == 0 ? new int[0] : new int[] {colorFormat}).build();
        // The codec is registered under its MIME type as its name.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(mime)
                .setIsEncoder(true).setCapabilities(caps).build());
        // The input buffer is 640*640*2 = 819200 bytes, which is larger than a 640x480 NV21 frame
        // (460800 bytes). The output buffer is 64 bytes, and each output uses 9 of them.
        ShadowMediaCodec.addEncoder(mime, new ShadowMediaCodec.CodecConfig(640 * 640 * 2, 64,
                (in, out) -> {
                    int sum = 0;
                    while (in.hasRemaining()) {
                        // This is a rolling hash over the signed input bytes, and it wraps on int
                        // overflow.
                        sum = sum * 31 + in.get();
                    }
                    // The output is the 4-byte start code, the header byte and the 4-byte sum, 9
                    // bytes in all.
                    out.put(new byte[] {0, 0, 0, 1, nalHeader}).putInt(sum);
                }));
    }

    /**
     * The map keeps one source per AudioRecord, so the clock and sample count survive repeated
     * lookups. Because it is weak, an entry drops once its record is collected. All access goes
     * through the synchronized microphone method.
     */
    private static final Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> microphones = new WeakHashMap<>();

    // 16 kHz mono 16-bit PCM, delivered in real time from the moment the record is first read
    private static synchronized ShadowAudioRecord.AudioRecordSource microphone(AudioRecord record) {
        // computeIfAbsent returns the existing source when the provider is asked again for the
        // same record.
        return microphones.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
            final long start = System.currentTimeMillis();
            // This counts the 16-bit samples delivered so far, where each sample is 1/16 ms at 16
            // kHz.
            long samples;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                ByteBuffer buffer = ByteBuffer.wrap(data, offset, size).order(ByteOrder.LITTLE_ENDIAN);
                // One sample is written per 2 bytes. An odd trailing byte is left untouched, but
                // the full size is still reported as read.
                for (int i = 0; i < size / 2; i++, samples++) {
                    // This gives the sample's time relative to the answer tip. For example, with
                    // start 10000, samples 16000 (1000 ms) and answerAskedAt 10500, at is 500.
                    // That is below the default 1500, so the sample is voiced.
                    long at = start + samples * 1000 / 16000 - answerAskedAt;
                    // The microphone is silent before the tip and again once speechMillis has
                    // passed. With speechMillis 0 it is silent the whole time.
                    boolean speaking = answerAskedAt > 0 && at >= 0 && at < speechMillis;
                    // The counter i%16<8 gives 8 positive samples and then 8 negative ones, a
                    // 16-sample period, which is a 1 kHz square wave. Because i restarts at every
                    // read, the phase also restarts with each buffer.
                    buffer.putShort((short) (speaking ? (i % 16 < 8 ? speechAmplitude : -speechAmplitude) : 0));
                }
                // The read sleeps until wall-clock time catches up with the audio delivered, so
                // reads are paced in real time. For example, a 3200-byte read is 1600 samples, or
                // 100 ms. A negative wait is clamped to 0 by sleep.
                sleep(start + samples * 1000 / 16000 - System.currentTimeMillis());
                return size;
            }
        });
    }

    // A page with the face view that the will fragment reports its tips to
    public static HostFragment open() {
        // setup takes the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        // The root gets its own id so the fragment transaction below can target it.
        root.setId(0x7f0a1000);
        activity.setContentView(root);
        HostFragment host = new HostFragment();
        // commitNow makes the host's view, and so the CONTAINER_ID layout, exist before open
        // returns.
        activity.getFragmentManager().beginTransaction().add(root.getId(), host).commitNow();
        return host;
    }

    /**
     * The fragment keeps only the latest tip and error tip, which the tests poll inside pump
     * conditions.
     */
    public static class HostFragment extends Fragment implements FaceView {
        public volatile String tip;
        public volatile String errorTip;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The layout is built in code with CONTAINER_ID, so no layout resource is needed.
            FrameLayout layout = new FrameLayout(inflater.getContext());
            layout.setId(CONTAINER_ID);
            return layout;
        }

        @Override
        public void onUpdateTip(String tip) {
            this.tip = tip;
            // The incoming tip is compared with the default text of a fresh WbWillUiTips. A match
            // opens the microphone's speech window.
            if (new WbWillUiTips().kyc_will_answer_question.equals(tip)) {
                answerAskedAt = System.currentTimeMillis();
            }
        }

        @Override
        public void onUpdateErrorTip(String tip) {
            this.errorTip = tip;
        }

        /**
         * Long-tip visibility changes are ignored.
         */
        @Override
        public void onUpdateLongTipVisibility(int visibility) {
        }
    }

    // A width x height NV21 frame of one grey level
    public static byte[] frame(int width, int height, int grey) {
        // An NV21 frame holds w*h luma bytes followed by w*h/2 interleaved chroma bytes. For
        // 640x480 that is 460800 bytes.
        byte[] data = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(data, 0, width * height, (byte) grey);
        // Setting chroma to 128 keeps the colour neutral, so the frame is a flat grey.
        java.util.Arrays.fill(data, width * height, data.length, (byte) 128);
        return data;
    }

    // Runs the main looper and lets real time pass in step, until done or the time is up
    public static boolean pump(long maxMillis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + maxMillis;
        // The done condition is checked before each step. Each step moves looper time forward by
        // 20 ms and also sleeps 20 ms of real time.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(20);
        }
        // A final idle runs tasks that are already due, even after a timeout.
        shadowOf(Looper.getMainLooper()).idle();
        // Checking done again means a condition met during the final idle still counts.
        return done.getAsBoolean();
    }

    // The flow's own mode: its resource step agrees, everything else does nothing
    @SuppressWarnings("unchecked")
    public static WbFaceModeInterface plainDelegate() {
        // The proxy returns 0 for every int-returning method and null for everything else.
        return (WbFaceModeInterface) Proxy.newProxyInstance(WbFaceModeInterface.class.getClassLoader(),
                new Class<?>[] {WbFaceModeInterface.class}, (proxy, method, args) -> {
                    // The third argument of getFaceResource is treated as its callback, and it is
                    // told about success at once with a null result.
                    if (method.getName().equals("getFaceResource")) {
                        ((ProcessCallback<Object>) args[2]).onSuccess(null);
                    }
                    return method.getReturnType() == int.class ? 0 : null;
                });
    }

    // One request's report, waited for on the main looper
    public static class Outcome<T> implements ProcessCallback<T> {
        /**
         * done is volatile because the callback sets it and await's pump loop reads it.
         */
        volatile boolean done;
        public T result;
        public WbFaceInnerError error;

        @Override
        public void onSuccess(T result) {
            // result is written before the volatile done, so a reader that sees done also sees
            // result.
            this.result = result;
            done = true;
        }

        @Override
        public void onFailed(WbFaceInnerError error) {
            this.error = error;
            done = true;
        }

        @Override
        public void onUiNetworkRetryTip() {
        }

        public Outcome<T> await() {
            // The wait is capped at 20 s, and if neither callback arrives in time the test fails
            // with this message.
            assertTrue("no answer in time", pump(20000, () -> done));
            return this;
        }

        public T success() {
            // This asserts that there was no error. The returned result itself may still be null.
            assertNull("unexpected error " + error, error);
            return result;
        }

        public WbFaceInnerError failure() {
            assertNotNull("unexpected success " + result, error);
            return error;
        }
    }

    static void sleep(long millis) {
        try {
            // A negative wait is clamped to 0. On interrupt, the interrupt flag is restored and
            // the method returns early.
            Thread.sleep(Math.max(0, millis));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
