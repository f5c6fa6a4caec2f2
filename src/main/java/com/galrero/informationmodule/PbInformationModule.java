/*
 * Lazily created process-wide singleton whose state is fixed at construction: moduleState is final
 * and set to STATE_RUNNING, so getModuleState always returns 0.
 */
package com.galrero.informationmodule;

/**
 * 资讯模块。资讯直接通过http向资讯服务器查询，模块本身没有需要建立的连接，
 * 加载后即处于运行状态。
 */
public class PbInformationModule {

    /**
     * 运行中
     */
    public static final int STATE_RUNNING = 0;

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile PbInformationModule instance;

    private final int moduleState = STATE_RUNNING;

    private PbInformationModule() {
    }

    public static PbInformationModule getInstance() {
        if (instance == null) {
            synchronized (PbInformationModule.class) {
                if (instance == null) {
                    instance = new PbInformationModule();
                }
            }
        }
        return instance;
    }

    public int getModuleState() {
        return moduleState;
    }
}
