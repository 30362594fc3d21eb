/*
 * Keeps one EmvL2.EmvFetchDataHandler in an eagerly created singleton; each setEmvFetchDataHandler
 * call replaces the previous handler.
 */
package com.dorvovan.libpboc.fetchdata;

import com.dorvovan.libpboc.EmvL2;

/**
 * 保存 EMV 内核取卡片数据时所用的处理者
 */
public class FetchDataDeal {
    private static final FetchDataDeal instance = new FetchDataDeal();
    private EmvL2.EmvFetchDataHandler handler;

    private FetchDataDeal() {
    }

    public static FetchDataDeal getInstance() {
        return instance;
    }

    public void setEmvFetchDataHandler(EmvL2.EmvFetchDataHandler handler) {
        this.handler = handler;
    }
}
