/*
 * Holds the code, message and sequence number from a video upload response. Its toString quotes
 * each field and shows 'null' for unset ones.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.result;

import java.io.Serializable;

public class FaceWillVideoUploadResult implements Serializable
{
    public String code;
    public String msg;
    public String bizSeqNo;

    @Override
    public String toString()
    {
        return "FaceWillVideoUploadResult{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", bizSeqNo='" + bizSeqNo + '\'' +
                '}';
    }
}
