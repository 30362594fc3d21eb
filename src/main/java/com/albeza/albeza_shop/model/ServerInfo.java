package com.albeza.albeza_shop.model;

/**
 * 服务信息(限额页面保留的字段类型, 暂无内容)
 */
public class ServerInfo {
}
