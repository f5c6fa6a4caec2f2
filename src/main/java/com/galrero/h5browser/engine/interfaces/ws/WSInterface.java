/*
 * Declares one request call returning int, plus setters that install the hostname and certificate
 * interceptors declared beside it.
 */
package com.galrero.h5browser.engine.interfaces.ws;

/**
 * H5网络请求接口声明，由 PbWSImpl 实现
 */
public interface WSInterface {

    int httpOrHttpsRequest(String url, String method, String body, int mode);

    void setNameVerifierIntercepter(PbHostnameVerifierInterceptor interceptor);

    void setTrustManagerIntercepter(PbTrustManagerInterceptor interceptor);
}
