package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.util;

/**
 * Encoder settings holder; the recorder keeps one and reads nothing from it.
 */
public final class EncodeSettings {
}
