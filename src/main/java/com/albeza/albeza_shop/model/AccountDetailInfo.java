/*
 * Holds a settlement detail reply: the common JsonHeader part plus one Body whose read-only fields
 * describe one settlement record. Every amount is kept as text, and only create_time is numeric.
 */
package com.albeza.albeza_shop.model;

/**
 * 到账详情
 */
public class AccountDetailInfo extends JsonHeader {

    private Body body;

    public Body getBody() {
        return body;
    }

    /**
     * Has no setters or constructor, so fields are filled only through reflection, and a key
     * missing from the reply leaves the field null.
     */
    public static class Body {
        private String in_acc_no;
        private String bank_name;
        private String order_no;
        /**
         * Numeric, unlike the other fields; a missing value reads as 0.
         */
        private long create_time;
        private String settle_type_n;
        private String settle_status;
        private String settle_type;
        private String pay_method_n;
        /**
         * Amounts stay Strings, so any arithmetic must parse them first and handle null or
         * non-numeric text.
         */
        private String amount;
        private String actual_fee;
        /**
         * Separate from amount, fee_amount and actual_fee; this class does not derive any of them
         * from the others.
         */
        private String out_amount;
        private String fee_amount;
        private String verification_fee;

        public String getIn_acc_no() {
            return in_acc_no;
        }

        public String getBank_name() {
            return bank_name;
        }

        public String getOrder_no() {
            return order_no;
        }

        public long getCreate_time() {
            return create_time;
        }

        public String getSettle_type_n() {
            return settle_type_n;
        }

        public String getSettle_status() {
            return settle_status;
        }

        public String getSettle_type() {
            return settle_type;
        }

        public String getPay_method_n() {
            return pay_method_n;
        }

        public String getAmount() {
            return amount;
        }

        public String getActual_fee() {
            return actual_fee;
        }

        public String getOut_amount() {
            return out_amount;
        }

        public String getFee_amount() {
            return fee_amount;
        }

        public String getVerification_fee() {
            return verification_fee;
        }
    }
}
