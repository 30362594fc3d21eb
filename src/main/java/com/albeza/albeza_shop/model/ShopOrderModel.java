/*
 * Models a collection-order response. The header comes from JsonHeader and the order details sit
 * in a nested BodyEntity. BodyEntity's private fields have getters but no setters, so they can
 * only be filled reflectively, as Gson does when it parses a response.
 */
package com.albeza.albeza_shop.model;

/**
 * 收款订单
 */
public class ShopOrderModel extends JsonHeader {

    private BodyEntity body;

    public BodyEntity getBody() {
        return body;
    }

    public static class BodyEntity {
        private String amount;
        private String accountName;
        private String merchantNo;
        private String orderId;
        private String mobile;
        private String czfOrderId;   //充值返订单号

        public String getAmount() {
            return amount;
        }

        public String getAccountName() {
            return accountName;
        }

        public String getMerchantNo() {
            return merchantNo;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getMobile() {
            return mobile;
        }

        public String getCzfOrderId() {
            return czfOrderId;
        }
    }
}
