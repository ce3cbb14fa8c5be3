// Stand-in for the retrofit2 fork of an outside network SDK. create(api) makes each @GET method a
// Call that OkHttp sends to baseUrl + path with the @Query values; the JSON body is parsed by Gson
// into the Call's type. Interceptors see the raw string answer, in the order given.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Retrofit {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String baseUrl;
    private final List<Interceptor> interceptors;

    public Retrofit(String baseUrl, List<Interceptor> interceptors) {
        this.baseUrl = baseUrl;
        this.interceptors = new ArrayList<>(interceptors);
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> api) {
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    return new HttpCall<>(buildRequest(method, args), bodyType(method));
                });
    }

    private Request buildRequest(Method method, Object[] args) {
        GET get = method.getAnnotation(GET.class);
        HttpUrl.Builder url = HttpUrl.get(baseUrl).resolve(get == null ? "" : get.value()).newBuilder();
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation a : annotations[i]) {
                if (a instanceof Query && args[i] != null) {
                    url.addQueryParameter(((Query) a).value(), String.valueOf(args[i]));
                }
            }
        }
        return new Request.Builder().url(url.build()).get().build();
    }

    private static Type bodyType(Method method) {
        Type type = method.getGenericReturnType();
        return type instanceof ParameterizedType
                ? ((ParameterizedType) type).getActualTypeArguments()[0] : String.class;
    }

    private SsResponse<String> proceed(Request request, int index) throws Exception {
        if (index < interceptors.size()) {
            return interceptors.get(index).intercept(new Interceptor.Chain() {
                @Override
                public Request request() {
                    return request;
                }

                @Override
                public SsResponse<String> proceed(Request next) throws Exception {
                    return Retrofit.this.proceed(next, index + 1);
                }
            });
        }
        try (Response response = CLIENT.newCall(request).execute()) {
            return new SsResponse<>(response.code(), response.body() == null ? null : response.body().string());
        }
    }

    private class HttpCall<T> implements Call<T> {
        private final Request request;
        private final Type type;

        HttpCall(Request request, Type type) {
            this.request = request;
            this.type = type;
        }

        @Override
        public void enqueue(Callback<T> callback) {
            new Thread(() -> {
                SsResponse<String> raw;
                try {
                    raw = proceed(request, 0);
                } catch (Throwable t) {
                    callback.onFailure(this, t);
                    return;
                }
                T body = null;
                if (raw.isSuccessful() && raw.body() != null) {
                    try {
                        body = new Gson().fromJson(raw.body(), type);
                    } catch (Throwable t) {
                        callback.onFailure(this, t);
                        return;
                    }
                }
                callback.onResponse(this, new SsResponse<>(raw.code(), body));
            }, "retrofit-call").start();
        }
    }
}
