package com.dorvovan.oaf.apiv2;

/**
 * apiv2 回调接口，由实现类通过 setCallback 接收
 */
public interface BlueToothOperateListener {
}
