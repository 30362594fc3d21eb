/*
 * Holds a card-swipe trade response. The header comes from JsonHeader, and the slip fields in
 * BodyEntity are all kept as the text received, with no setters.
 */
package com.albeza.albeza_shop.model;

import java.io.Serializable;

/**
 * 刷卡交易结果
 */
public class SwipeTradeModel extends JsonHeader {

    private BodyEntity body;

    public BodyEntity getBody() {
        return body;
    }

    /**
     * 签购单内容
     */
    public static class BodyEntity implements Serializable {
        private String orderId;
        private String acqMerchantName;
        private String acqMerchantNo;
        private String acqTerminalNo;
        private String cardNo;
        private String transType;
        private String amount;
        private String transTime;

        public String getOrderId() {
            return orderId;
        }

        public String getAcqMerchantName() {
            return acqMerchantName;
        }

        public String getAcqMerchantNo() {
            return acqMerchantNo;
        }

        public String getAcqTerminalNo() {
            return acqTerminalNo;
        }

        public String getCardNo() {
            return cardNo;
        }

        public String getTransType() {
            return transType;
        }

        public String getAmount() {
            return amount;
        }

        public String getTransTime() {
            return transTime;
        }

        /**
         * Prints every field as stored, with cardNo unmasked and null fields printed as null, in
         * the form BodyEntity{orderId='...', ...}.
         */
        @Override
        public String toString() {
            return "BodyEntity{orderId='" + orderId + "', acqMerchantName='" + acqMerchantName
                    + "', acqMerchantNo='" + acqMerchantNo + "', acqTerminalNo='" + acqTerminalNo
                    + "', cardNo='" + cardNo + "', transType='" + transType + "', amount='" + amount
                    + "', transTime='" + transTime + "'}";
        }
    }
}
