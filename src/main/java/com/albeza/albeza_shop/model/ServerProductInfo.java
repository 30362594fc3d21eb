/*
 * Reply with a page of ContentBean service entries and first/last page flags placed directly under
 * body. This is one level shallower than ServerApplyInfo, which nests them under body.res.
 */
package com.albeza.albeza_shop.model;

import java.util.List;

/**
 * 已报名/已开通的收款服务, header.error 为正在使用的 bp_id
 */
public class ServerProductInfo extends JsonHeader {

    /**
     * Read the in-use service id with getHeader().getError(), not from this body.
     */
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private List<ContentBean> content;
        private boolean firstPage;
        private boolean lastPage;

        public List<ContentBean> getContent() {
            return content;
        }

        public boolean isFirstPage() {
            return firstPage;
        }

        public boolean isLastPage() {
            return lastPage;
        }
    }
}
