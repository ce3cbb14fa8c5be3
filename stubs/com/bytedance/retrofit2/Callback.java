// Stand-in for the retrofit2 fork of an outside network SDK: the answer of Call.enqueue.
package com.bytedance.retrofit2;

public interface Callback<T> {
    void onResponse(Call<T> call, SsResponse<T> response);

    void onFailure(Call<T> call, Throwable t);
}
