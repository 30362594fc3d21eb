/*
 * Factory entry point; each call returns a new IRequestPosImpl behind the request interface.
 */
package com.synerio.yllib;

import com.synerio.yllib.api.RequestXGDPosInterface;
import com.synerio.yllib.impl.IRequestPosImpl;

/**
 * 新国都刷卡器接口的入口
 */
public class APIProxy {

    /** 每次返回新的实现，回调由调用者另行设置 */
    public static RequestXGDPosInterface getXGDPosInterface() {
        return new IRequestPosImpl();
    }
}
