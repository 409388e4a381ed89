package com.tencent.cloud.huiyansdkface.normal.thread;

import android.os.Handler;
import android.os.Looper;

public class ThreadOperate {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Runs r at once on the main thread, or posts it there from any other thread
    public static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
