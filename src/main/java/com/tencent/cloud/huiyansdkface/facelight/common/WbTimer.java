package com.tencent.cloud.huiyansdkface.facelight.common;

import java.util.Timer;

/**
 * A daemon timer thread for the will screen's periodic tasks.
 */
public class WbTimer extends Timer {

    public WbTimer() {
        super("WbTimer", true);
    }
}
