package com.meta.sdk.open.model;

/**
 * 运行环境：测试、预发布、线上
 */
public enum EnvType {
    /**
     * 测试环境
     */
    TEST,
    /**
     * 预发环境
     */
    PRE,
    /**
     * 线上环境
     */
    ONLINE
}
