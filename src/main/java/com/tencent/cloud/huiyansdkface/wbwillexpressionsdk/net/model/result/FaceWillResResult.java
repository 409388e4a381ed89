/*
 * Holds a response with a status code, a message, sequence and order numbers, a will type and an
 * array of will content. It implements Serializable, and its toString lists every field.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.result;

import com.tencent.cloud.huiyansdkface.facelight.net.model.WbFaceWillContent;

import java.io.Serializable;
import java.util.Arrays;

public class FaceWillResResult implements Serializable
{
    public String code;
    public String msg;
    public String bizSeqNo;
    public String orderNo;
    public String willType;
    public WbFaceWillContent[] willContentList;

    @Override
    public String toString()
    {
        // Arrays.toString prints each element's own toString, or the word null when the array is
        // null. Unset string fields appear as 'null' inside the quotes.
        return "FaceWillResResult{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", bizSeqNo='" + bizSeqNo + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", willType='" + willType + '\'' +
                ", willContentList=" + Arrays.toString(willContentList) +
                '}';
    }
}
