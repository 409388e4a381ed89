/*
 * Request body that copies the current CSRF token and face id from Param when it is constructed.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.request;

import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;

public class FaceWillResParam {
    public String csrfToken = Param.getCsrfToken();
    public String faceId = Param.getFaceId();
}
