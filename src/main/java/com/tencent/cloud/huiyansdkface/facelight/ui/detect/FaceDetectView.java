/*
 * Extends FaceView with a detection rectangle, mapping of a Rect into view coordinates, and
 * showing of messages and tips.
 */
package com.tencent.cloud.huiyansdkface.facelight.ui.detect;

import android.graphics.Rect;
import android.graphics.RectF;

import com.tencent.cloud.huiyansdkface.facelight.provider.FaceView;

public interface FaceDetectView extends FaceView {
    RectF getRect();

    RectF mapToView(Rect rect);

    void showMessage(String message);

    void showTip(String tip);
}
