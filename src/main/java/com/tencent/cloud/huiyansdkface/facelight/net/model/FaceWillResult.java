/*
 * Holds the compare reply's code, msg, bizSeqNo and isRecorded as strings;
 * WbFaceInnerError.parseFromFinalResult reads code and msg.
 */
package com.tencent.cloud.huiyansdkface.facelight.net.model;

import java.io.Serializable;

public class FaceWillResult implements Serializable {
    public String code;
    public String msg;
    public String bizSeqNo;
    public String isRecorded;

    @Override
    public String toString() {
        return "FaceWillResult{code='" + code + "', msg='" + msg + "', bizSeqNo='" + bizSeqNo + "', isRecorded='" + isRecorded + "'}";
    }
}
