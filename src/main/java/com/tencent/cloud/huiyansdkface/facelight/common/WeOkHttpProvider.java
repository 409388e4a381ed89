/*
 * Keeps one WeOkHttp client for all callers, and the server base URL. The URL is null until
 * setPathEnv runs and is volatile, so a value set on one thread is seen by others.
 */
package com.tencent.cloud.huiyansdkface.facelight.common;

import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;

/**
 * The shared HTTP client and the server's paths; the base URL is set by the flow.
 */
public class WeOkHttpProvider {
    private static final WeOkHttp weOkHttp = new WeOkHttp();
    private static volatile String pathEnv;

    public static WeOkHttp getWeOkHttp() {
        return weOkHttp;
    }

    public static String getPathEnv() {
        return pathEnv;
    }

    // For example "http://127.0.0.1:8080"
    public static void setPathEnv(String baseUrl) {
        pathEnv = baseUrl;
    }

    /**
     * The path getters return only the path part. The login, resource and compare paths switch to
     * a gm form when useGM is true, while video upload has a single form.
     */
    public static String getWillLoginPath(boolean useGM) {
        return useGM ? "/api/gm/will/login" : "/api/will/login";
    }

    public static String getWillResPath(boolean useGM) {
        return useGM ? "/api/gm/will/resource" : "/api/will/resource";
    }

    public static String getWillComparePath(boolean useGM) {
        return useGM ? "/api/gm/will/compare" : "/api/will/compare";
    }

    public static String getWillUploadVideoPath() {
        return "/api/will/video/upload";
    }
}
