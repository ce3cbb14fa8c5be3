/*
 * Service interface for building Retrofit clients by base url and for registering interceptor
 * factories. RetrofitService applies the factories added so far to each client it builds.
 */
package com.bytedance.ttgame.tob.common.host.framework.network;

import com.bytedance.retrofit2.Retrofit;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.ttgame.tob.common.host.framework.callback.IFactory;
import com.bytedance.ttgame.tob.framework.service.annotation.IService;

public interface IRetrofitService extends IService {
    Retrofit getRetrofit(String baseUrl);

    void addInterceptor(IFactory<Interceptor> factory);
}
