/*
 * Home-page reply: the shared header plus a body of two text values, each read through its getter.
 */
package com.albeza.albeza_shop.model;

/**
 * 首页信息
 */
public class ShopIndexModel extends JsonHeader {

    /**
     * Null when the reply has no body key.
     */
    private BodyEntity body;

    public BodyEntity getBody() {
        return body;
    }

    public static class BodyEntity {
        private String serviceNum;   //待入账
        /**
         * Text that is null when absent, so parse it before doing any number work.
         */
        private String money;        //今日收款

        public String getServiceNum() {
            return serviceNum;
        }

        public String getMoney() {
            return money;
        }
    }
}
