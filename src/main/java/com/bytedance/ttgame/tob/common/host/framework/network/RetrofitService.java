/*
 * Keeps a list of interceptor factories and builds a new Retrofit on every getRetrofit call, with
 * no caching by base url.
 */
package com.bytedance.ttgame.tob.common.host.framework.network;

import com.bytedance.retrofit2.Retrofit;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.ttgame.tob.common.host.framework.callback.IFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes Retrofit clients; every interceptor added so far sees their requests.
 */
public class RetrofitService implements IRetrofitService {
    private final List<IFactory<Interceptor>> factories = new ArrayList<>();

    @Override
    public synchronized Retrofit getRetrofit(String baseUrl) {
        List<Interceptor> interceptors = new ArrayList<>();
        for (IFactory<Interceptor> factory : factories) {
            interceptors.add(factory.create());
        }
        return new Retrofit(baseUrl, interceptors);
    }

    @Override
    public synchronized void addInterceptor(IFactory<Interceptor> factory) {
        factories.add(factory);
    }
}
