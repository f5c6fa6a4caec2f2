/*
 * Each query takes one string, JSON parameters for the WithJson calls and a URL for the WithUrl
 * calls, and returns an int.
 */
package com.galrero.h5browser.engine.interfaces.info;

/**
 * H5资讯查询接口声明，由 PbINFOImpl 实现
 */
public interface INFOInterface {

    int infoQueryListWithJson(String json);

    int infoQueryListWithJsonRe(String json);

    int infoQueryDetailWithJson(String json);

    int infoQueryListWithUrl(String url);

    int infoQueryListWithUrlRe(String url);

    int infoQueryDetailWithUrl(String url);
}
