/*
 * The list and detail addresses are built when the class loads, by appending fixed paths to
 * INFO_SERVER, so changing the server moves both.
 */
package com.galrero.informationutils;

/**
 * 资讯服务地址。查询参数直接拼接在地址之后，所以地址以"?"结尾。
 */
public final class PbInfoConstant {

    private PbInfoConstant() {
    }

    /**
     * 资讯服务器
     */
    public static final String INFO_SERVER = "http://127.0.0.1:18081";

    /**
     * 资讯列表查询
     */
    public static final String LIST_ROOT_URL = INFO_SERVER + "/info/list?";

    /**
     * 资讯详情查询
     */
    public static final String DETAIL_ROOT_URL = INFO_SERVER + "/info/detail?";
}
