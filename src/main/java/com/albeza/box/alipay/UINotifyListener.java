package com.albeza.box.alipay;

/**
 * 刷卡器事件通知界面，what 为 SwipeConfig 中的状态码
 */
public interface UINotifyListener {

	void onUINotify(int what, Object object);
}
