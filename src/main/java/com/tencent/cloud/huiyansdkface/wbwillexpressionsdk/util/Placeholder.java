/*
 * An empty final class with no members.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.util;

public final class Placeholder {
}
