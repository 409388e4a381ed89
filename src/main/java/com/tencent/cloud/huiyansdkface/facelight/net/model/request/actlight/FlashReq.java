package com.tencent.cloud.huiyansdkface.facelight.net.model.request.actlight;

import java.io.Serializable;

/**
 * The light-flash data of a reflecting verification; the will step sends none of its own.
 */
public class FlashReq implements Serializable {
}
