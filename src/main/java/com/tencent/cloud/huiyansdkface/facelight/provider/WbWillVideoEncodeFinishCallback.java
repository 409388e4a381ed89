/*
 * Receives the encoded will video as a File once encoding completes.
 */
package com.tencent.cloud.huiyansdkface.facelight.provider;

import java.io.File;

public interface WbWillVideoEncodeFinishCallback {

    void onEncodingComplete(File videoFile);
}
