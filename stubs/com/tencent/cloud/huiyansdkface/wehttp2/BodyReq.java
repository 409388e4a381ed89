/*
 * Stand-in for the SDK's HTTP library, which is not to be had here: a POST with a JSON or multipart body,
 * whose JSON answer is read into the callback's type argument and reported on the main thread.
 */
package com.tencent.cloud.huiyansdkface.wehttp2;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BodyReq implements WeReq {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final MediaType OCTET = MediaType.get("application/octet-stream");
    private static final Gson gson = new Gson();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final WeOkHttp weOkHttp;
    private final String url;
    private long callTimeoutMillis;
    private MultipartBody.Builder multipart;
    private Object jsonBody;

    BodyReq(WeOkHttp weOkHttp, String url) {
        this.weOkHttp = weOkHttp;
        this.url = url;
    }

    public BodyReq callTimeoutInMillis(long millis) {
        callTimeoutMillis = millis;
        return this;
    }

    public BodyReq bodyJson(Object body) {
        jsonBody = body;
        return this;
    }

    public BodyReq formData() {
        multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        return this;
    }

    public BodyReq addPart(String name, String fileName, byte[] data, String contentType) {
        multipart.addFormDataPart(name, fileName, RequestBody.create(data, OCTET));
        return this;
    }

    public BodyReq addPart(String name, String fileName, File file, String contentType) {
        if (!file.isFile()) {
            throw new IllegalArgumentException("no file " + file);
        }
        multipart.addFormDataPart(name, fileName, RequestBody.create(file, OCTET));
        return this;
    }

    // Each field of body is one form field of the form that formData started (objects as JSON)
    public BodyReq body(Object body) {
        for (Map.Entry<String, JsonElement> field : gson.toJsonTree(body).getAsJsonObject().entrySet()) {
            JsonElement value = field.getValue();
            if (!value.isJsonNull()) {
                multipart.addFormDataPart(field.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        return this;
    }

    public <T> void execute(final WeReq.Callback<T> callback) {
        RequestBody requestBody = multipart != null ? multipart.build()
                : RequestBody.create(gson.toJson(jsonBody), JSON);
        OkHttpClient client = weOkHttp.client;
        if (callTimeoutMillis > 0) {
            client = client.newBuilder().callTimeout(callTimeoutMillis, TimeUnit.MILLISECONDS).build();
        }
        final Type responseType = responseType(callback);
        callback.onStart(this);
        client.newCall(new Request.Builder().url(url).post(requestBody).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, ErrType.NETWORK, -1, e.toString(), e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    String text = r.body() == null ? "" : r.body().string();
                    if (!r.isSuccessful()) {
                        deliver(callback, null, ErrType.HTTP, r.code(), r.message(), null);
                        return;
                    }
                    T result = gson.fromJson(text, responseType);
                    deliver(callback, result, null, 0, null, null);
                } catch (IOException e) {
                    deliver(callback, null, ErrType.NETWORK, -1, e.toString(), e);
                } catch (JsonParseException e) {
                    deliver(callback, null, ErrType.LOCAL, -1, e.toString(), null);
                }
            }
        });
    }

    private <T> void deliver(final WeReq.Callback<T> callback, final T result, final ErrType errType,
                             final int code, final String msg, final IOException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (errType == null) {
                    callback.onSuccess(BodyReq.this, result);
                } else {
                    callback.onFailed(BodyReq.this, errType, code, msg, e);
                }
                callback.onFinish();
            }
        });
    }

    // The T of the callback's class as it extends BaseCallback<T> or implements WeReq.Callback<T>
    static Type responseType(Object callback) {
        for (Class<?> c = callback.getClass(); c != null; c = c.getSuperclass()) {
            List<Type> supers = new ArrayList<>(Arrays.asList(c.getGenericInterfaces()));
            supers.add(c.getGenericSuperclass());
            for (Type t : supers) {
                if (t instanceof ParameterizedType) {
                    ParameterizedType p = (ParameterizedType) t;
                    if ((p.getRawType() == BaseCallback.class || p.getRawType() == WeReq.Callback.class)
                            && !(p.getActualTypeArguments()[0] instanceof java.lang.reflect.TypeVariable)) {
                        return p.getActualTypeArguments()[0];
                    }
                }
            }
        }
        return Object.class;
    }
}
