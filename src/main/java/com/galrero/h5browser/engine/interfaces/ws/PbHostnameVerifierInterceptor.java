package com.galrero.h5browser.engine.interfaces.ws;

import javax.net.ssl.SSLSession;

/**
 * 外部设置的主机名校验拦截器，https请求时代替系统默认的主机名校验
 */
public interface PbHostnameVerifierInterceptor {

    /**
     * @param hostname   请求的主机名
     * @param sslSession 当前SSL会话
     * @return true-主机名可信
     */
    boolean verify(String hostname, SSLSession sslSession);
}
