/*
 * Reply listing payment services that can be applied for. It nests as body.res, which holds a page
 * of ContentBean entries with first/last page flags.
 */
package com.albeza.albeza_shop.model;

import java.util.List;

/**
 * 可申请的收款服务
 */
public class ServerApplyInfo extends JsonHeader {

    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        /**
         * The list is reached through getBody().getRes().getContent(), and any link in that chain
         * can be null.
         */
        private Res res;

        public Res getRes() {
            return res;
        }
    }

    public static class Res {
        private List<ContentBean> content;
        /**
         * Primitive booleans, so absent flags read false.
         */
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
