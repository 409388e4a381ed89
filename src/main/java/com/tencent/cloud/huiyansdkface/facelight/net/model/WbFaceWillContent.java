/*
 * Holds one will question with its answer and audio. toString prints the audio only as its length,
 * such as "1024 chars", never the Base64 text.
 */
package com.tencent.cloud.huiyansdkface.facelight.net.model;

import java.io.Serializable;

public class WbFaceWillContent implements Serializable {
    public String question;
    public String answer;
    // Base64 of the question's audio file
    public String questionAudio;

    @Override
    public String toString() {
        return "WbFaceWillContent{question='" + question + "', answer='" + answer
                + "', questionAudio=" + (questionAudio == null ? "null" : questionAudio.length() + " chars") + "}";
    }
}
