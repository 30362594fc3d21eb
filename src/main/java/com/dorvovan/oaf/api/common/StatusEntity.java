package com.dorvovan.oaf.api.common;

/**
 * 设备应答实体的基类
 */
public class StatusEntity {
}
