package com.dorvovan.oaf.apiv2_extend;

/**
 * apiv2 扩展卡片接口，实现类由 APIProxy 按类名加载
 */
public interface RequestCardInterface_Extend {
}
