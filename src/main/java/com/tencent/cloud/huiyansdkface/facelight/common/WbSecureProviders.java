package com.tencent.cloud.huiyansdkface.facelight.common;

/**
 * Whether requests use the national (SM2/SM4) algorithms instead of RSA/AES; a setting of the flow.
 */
public class WbSecureProviders {
    private static volatile boolean useGm;

    public static boolean isUseGm() {
        return useGm;
    }

    public static void setUseGm(boolean useGm) {
        WbSecureProviders.useGm = useGm;
    }
}
