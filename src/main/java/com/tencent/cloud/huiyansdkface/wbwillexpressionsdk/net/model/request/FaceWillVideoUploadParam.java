/*
 * Upload request body: the face id is copied from Param at construction, and the caller sets the
 * video MD5.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.request;

import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;

public class FaceWillVideoUploadParam {
    public String faceId = Param.getFaceId();
    public String videoMd5;
}
