/*
 * Mirrors the three method signatures of javax.net.ssl.X509TrustManager, so a trust manager can
 * delegate each call to it; a rejected chain is signalled by CertificateException.
 */
package com.galrero.h5browser.engine.interfaces.ws;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * 外部设置的证书校验拦截器，https请求时代替系统默认的证书校验
 */
public interface PbTrustManagerInterceptor {

    void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException;

    void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException;

    X509Certificate[] getAcceptedIssuers();
}
