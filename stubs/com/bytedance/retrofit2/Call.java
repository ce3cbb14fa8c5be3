// Stand-in for the retrofit2 fork of an outside network SDK: a request made by Retrofit.create.
package com.bytedance.retrofit2;

public interface Call<T> {
    void enqueue(Callback<T> callback);
}
