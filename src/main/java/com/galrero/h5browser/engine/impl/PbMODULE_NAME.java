/*
 * Each constant carries a matching name equal to its constant name, except YTZ, whose name is
 * "MSG".
 */
package com.galrero.h5browser.engine.impl;

/**
 * H5引擎各模块名称，权限配置(permission.json)中的 module 按此名称(忽略大小写)匹配
 */
public enum PbMODULE_NAME {
    HQ("HQ"),
    INFO("INFO"),
    SYS("SYS"),
    WS("WS"),
    WT("WT"),
    ZX("ZX"),
    YTZ("MSG"),
    GP("GP");

    private final String name;

    PbMODULE_NAME(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
