/*
 * Checks the find-face timeout on the main looper. After 1.5 s of a 2 s timeout the status is
 * still 0. One controller then reports a face, and after another second the controller that saw
 * none has status 7 while the other stays at 0.
 */
package com.tencent.cloud.huiyansdkface.facelight.ui.detect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectControllerTest {

    @Test
    public void noFaceInTimeSetsStatusSevenAndAFoundFaceCancels() {
        FaceDetectController lost = new FaceDetectController();
        FaceDetectController found = new FaceDetectController();
        lost.startFindFaceTimeout(2000);
        found.startFindFaceTimeout(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(0, lost.verifyStatus.getStatus());
        found.onFaceFound();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(7, lost.verifyStatus.getStatus());
        assertEquals(0, found.verifyStatus.getStatus());
    }
}
