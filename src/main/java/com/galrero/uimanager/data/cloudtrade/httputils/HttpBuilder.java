/*
 * Plain http variant of BaseHttpBuilder: it opens its connection with URL.openConnection and
 * returns true from isDoInput.
 */
package com.galrero.uimanager.data.cloudtrade.httputils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * http 请求
 */
public class HttpBuilder extends BaseHttpBuilder<HttpURLConnection> {

    public HttpBuilder(String url) {
        super(url);
    }

    public HttpBuilder(String url, Map<String, String> params) {
        super(url, params);
    }

    @Override
    protected boolean isDoInput() {
        return true;
    }

    @Override
    protected HttpURLConnection getHttpConn(String url) throws Exception {
        // openConnection does not connect yet; a malformed address throws MalformedURLException
        // out of this method.
        return (HttpURLConnection) new URL(url).openConnection();
    }
}
