package com.dorvovan.oaf.apiv2;

/**
 * apiv2 接口，实现类由 APIProxy 按类名加载
 */
public interface RequestKeyInterface {
}
