package cn.priderex.authsdk.http;

/**
 * RequestManager 的应答回调，在主线程执行。
 * The response passed back is the request object that was sent; requestCode is the HTTP status
 * (200 on success), or -1 when the server could not be reached.
 */
public interface HttpCallback {

    void onHttpRequestSuccess(BaseResponse response, int requestCode);

    void onHttpRequestError(BaseResponse response, int requestCode);
}
