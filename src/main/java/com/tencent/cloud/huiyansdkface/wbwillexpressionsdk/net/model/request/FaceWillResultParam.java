/*
 * Holds the fields of a will-result request: seven are filled in as each object is created, from
 * Param getters or fixed strings, and the other seven stay null until the caller sets them.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.request;

import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.facelight.net.model.request.actlight.FlashReq;

public class FaceWillResultParam
{
    /**
     * Field initializers run for each new instance, so Param values are read once at construction,
     * and later changes in Param do not reach an existing object.
     */
    public String deviceInfo = Param.getDeviceInfo();
    public String modeType = Param.getGradeCompareType();
    public String faceId = Param.getFaceId();
    public String transSwitch = "1";
    public String rotate = "0";
    public String activeType;
    public String turingPackage = Param.getTuringPackage();
    public String turingVideoData = Param.getTuringVideoData();
    public String luxJudge;
    public FlashReq flashReqDTO;
    public String scrnShotImage;
    public String videoMd5;
    public String willType;
    public String answerAudio;
}
