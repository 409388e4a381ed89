package com.tencent.cloud.huiyansdkface.facelight.provider;

/**
 * Texts the face-verification flow shows; the flow may hand in its own.
 */
public class WbUiTips {
    public String kyc_get_error = "Failed to get the verification data";
    public String kyc_internet_check = "Network error, please check your connection";
    public String kyc_camera_open_ios = "Please allow the camera";
    public String kyc_camera_setup_ios = "Allow the camera in Settings";
    public String kyc_camera_setup_android = "Allow the camera in the app's permission settings";
}
