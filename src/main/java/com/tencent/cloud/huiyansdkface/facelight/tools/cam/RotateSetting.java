package com.tencent.cloud.huiyansdkface.facelight.tools.cam;

/**
 * How the camera frames are turned for showing: 1 as they are, 5 by 90 degrees mirrored, 6 by 90 degrees,
 * 7 by 270 degrees mirrored; set by the flow from the camera it opened.
 */
public class RotateSetting {
    private static volatile int rotate = 1;

    public static int getRotate() {
        return rotate;
    }

    public static void setRotate(int rotate) {
        RotateSetting.rotate = rotate;
    }
}
