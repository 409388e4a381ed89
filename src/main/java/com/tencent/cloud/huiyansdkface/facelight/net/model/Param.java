/*
 * Keeps the values in static fields shared by the whole process, each with a plain getter and
 * setter. LoginRequest's LoginParam reads faceId and orderNo from here when it is constructed.
 * getVersion and the device getters compute their strings from useGM and android.os.Build on each
 * call instead of storing them.
 */
package com.tencent.cloud.huiyansdkface.facelight.net.model;

import android.os.Build;

/**
 * The verification's values, set by the flow before the first request.
 */
public class Param {
    private static String appId;
    private static String userId;
    private static String orderNo;
    private static String faceId;
    /**
     * This is the only field with a starting value; every other one is null until its setter runs.
     */
    private static String rolateInfo = "0";
    private static String csrfToken;
    private static String gradeCompareType;
    private static String turingPackage;
    private static String turingVideoData;

    public static String getAppId() { return appId; }
    public static void setAppId(String appId) { Param.appId = appId; }

    public static String getUserId() { return userId; }
    public static void setUserId(String userId) { Param.userId = userId; }

    public static String getOrderNo() { return orderNo; }
    public static void setOrderNo(String orderNo) { Param.orderNo = orderNo; }

    public static String getFaceId() { return faceId; }
    public static void setFaceId(String faceId) { Param.faceId = faceId; }

    // Degrees the camera frames are turned before they are encoded: "0", "90" or "270"
    public static String getRolateInfo() { return rolateInfo; }
    public static void setRolateInfo(String rolateInfo) { Param.rolateInfo = rolateInfo; }

    public static String getCsrfToken() { return csrfToken; }
    public static void setCsrfToken(String csrfToken) { Param.csrfToken = csrfToken; }

    public static String getGradeCompareType() { return gradeCompareType; }
    public static void setGradeCompareType(String type) { gradeCompareType = type; }

    // The protocol version; the "gm" one tells the server that SM2/SM4 are used
    public static String getVersion(boolean useGM) {
        return useGM ? "1.0.0-gm" : "1.0.0";
    }

    public static String getDeviceModel() {
        // Returns the raw model string, without the di= prefix that getDeviceInfo adds.
        return Build.MODEL;
    }

    public static String getDeviceInfo() {
        // Joins model, release and SDK level. For example, model "ABC-1" on release "13" with
        // level 33 gives "di=ABC-1;dv=13;st=33".
        return "di=" + Build.MODEL + ";dv=" + Build.VERSION.RELEASE + ";st=" + Build.VERSION.SDK_INT;
    }

    public static String getTuringPackage() { return turingPackage; }
    public static void setTuringPackage(String turingPackage) { Param.turingPackage = turingPackage; }

    public static String getTuringVideoData() { return turingVideoData; }
    public static void setTuringVideoData(String turingVideoData) { Param.turingVideoData = turingVideoData; }
}
