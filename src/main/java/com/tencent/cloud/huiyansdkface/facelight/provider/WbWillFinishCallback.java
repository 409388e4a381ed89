package com.tencent.cloud.huiyansdkface.facelight.provider;

public interface WbWillFinishCallback {

    // audio is the Base64 answer (null when only the question is played), image the Base64 screenshot
    void onFinish(String audio, String image);

    void onNativeException(WbFaceInnerError error);

    void onRestart(WbFaceInnerError error);
}
