/*
 * Three getters report module name, run status and version as Strings; the six queries share the
 * argument shape (requestType, type, argument) and differ in detail or list, JSON or URL argument,
 * and the Re variants.
 */
package com.galrero.informationservice.interf;

/**
 * 资讯模块对外服务接口。查询接口返回请求号(失败返回-1)，结果通过模块回调
 * (PbModuleCallbackInterface.DataAllReturn)异步返回给 requestType/type 指定的页面。
 */
public interface PbInformationModuleServiceInterface {

    String getInformationModuleName();

    String getInformationRunStatus();

    String getInformationVersion();

    /**
     * 查询资讯详情，para 为json格式的查询参数
     */
    int inforQueryDetailWithJson(int requestType, int type, String para);

    /**
     * 查询资讯详情，url 为完整的查询地址
     */
    int inforQueryDetailWithUrl(int requestType, int type, String url);

    /**
     * 查询资讯列表(先返回缓存，再返回最新数据)
     */
    int inforQueryListWithJson(int requestType, int type, String para);

    /**
     * 查询资讯列表，只返回缓存
     */
    int inforQueryListWithJsonRe(int requestType, int type, String para);

    /**
     * URL counterparts of the two JSON list queries above.
     */
    int inforQueryListWithUrl(int requestType, int type, String url);

    int inforQueryListWithUrlRe(int requestType, int type, String url);
}
