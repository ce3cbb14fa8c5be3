/*
 * Both methods carry the api name and the request, so one callback can serve several calls.
 */
package jaldalix.optional.anchor;

/**
 * Result of one AnchorHttpRequest, called on the OkHttp worker thread.
 */
public interface HttpCallback {
    void onSuccess(String api, AnchorHttpRequest request, String body, int code);

    void onFailure(String api, String message, int code, AnchorHttpRequest request);
}
