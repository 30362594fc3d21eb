package com.dorvovan.oaf.apiv2_extend;

/**
 * apiv2 扩展卡片回调接口
 */
public interface CallBackCardInterface_Extend {
}
