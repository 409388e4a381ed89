/*
 * Stand-in for the SDK's analytics client, which is not to be had here: every event goes to the log.
 */
package com.tencent.cloud.huiyansdkface.facelight.common;

import android.content.Context;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

import java.util.Properties;

public class KycWaSDK {
    private static final KycWaSDK instance = new KycWaSDK();

    public static KycWaSDK getInstance() {
        return instance;
    }

    public void trackCustomKVEvent(Context context, String event, String value, Properties properties) {
        WLogger.d("KycWaSDK", "event " + event + (value == null ? "" : " " + value) + (properties == null ? "" : " " + properties));
    }

    public void trackIMSWarnVEvent(Context context, String event, String value, Properties properties) {
        WLogger.w("KycWaSDK", "warn " + event + (value == null ? "" : " " + value) + (properties == null ? "" : " " + properties));
    }

    public void updateFiled_y(String field, String value) {
        WLogger.d("KycWaSDK", "field " + field + "=" + value);
    }
}
