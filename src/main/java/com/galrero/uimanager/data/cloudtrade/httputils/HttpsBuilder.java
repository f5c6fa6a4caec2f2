/*
 * https variant of BaseHttpBuilder; it differs from the plain one only in the connection type it
 * casts to.
 */
package com.galrero.uimanager.data.cloudtrade.httputils;

import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * https 请求，证书和主机名按系统默认方式校验
 */
public class HttpsBuilder extends BaseHttpBuilder<HttpsURLConnection> {

    public HttpsBuilder(String url) {
        super(url);
    }

    public HttpsBuilder(String url, Map<String, String> params) {
        super(url, params);
    }

    @Override
    protected boolean isDoInput() {
        return true;
    }

    @Override
    protected HttpsURLConnection getHttpConn(String url) throws Exception {
        // The cast needs an https address; a plain http address yields an HttpURLConnection and
        // throws ClassCastException here.
        return (HttpsURLConnection) new URL(url).openConnection();
    }
}
