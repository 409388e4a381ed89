package com.tencent.cloud.huiyansdkface.facelight.net.model;

import java.io.Serializable;

public class WbFaceWillRes implements Serializable {
    // "0": the answer is spoken, "1": the question is only played
    public String willType;
    public WbFaceWillContent content;

    @Override
    public String toString() {
        return "WbFaceWillRes{willType='" + willType + "', content=" + content + "}";
    }
}
