/*
 * Stand-in for the SDK's JSON library, which is not to be had here: the calls the project makes, over Gson.
 */
package com.tencent.cloud.huiyansdkface.wejson;

import com.google.gson.Gson;

public class WeJson {
    private final Gson gson = new Gson();

    public String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
