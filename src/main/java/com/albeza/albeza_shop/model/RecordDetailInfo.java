/*
 * Reply for the detail of one payment record: the shared header plus a Body of merchant, card,
 * acquirer, status, time and fee fields. Every Body field except trans_time is a String, so
 * amounts and fees arrive as text and missing keys read null. trans_time is a primitive long, so a
 * missing key reads 0. Nothing here formats, masks or converts the values; they are returned
 * exactly as parsed.
 */
package com.albeza.albeza_shop.model;

/**
 * 收款记录详情
 */
public class RecordDetailInfo extends JsonHeader {

    /**
     * Null when the reply has no body key, so check it before reading any field.
     */
    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private String merchant_name;
        private String merchant_no;
        private String device_sn;
        private String pay_method;
        /**
         * Returned exactly as received, because no masking happens in this class.
         */
        private String account_no;
        private String bank_name;
        private String acq_enname;
        /**
         * The _n fields, such as trans_type_n, trans_status_n and settle_status_n, are plain
         * strings with no mapping done here.
         */
        private String trans_type_n;
        private String acq_serial_no;
        private String acq_batch_no;
        private String acq_reference_no;
        private String acq_auth_no;
        private String nonce_str;
        private String order_no;
        private String trans_status_n;
        private long trans_time;    //毫秒数
        private String settlement_method;
        private String settle_status_n;
        private String bp_name;
        /**
         * trans_amount and the fee fields below are strings, so convert them with BigDecimal
         * rather than double to keep cents exact; for example, new BigDecimal("0.10") stays 0.10.
         */
        private String trans_amount;
        private String merchant_fee;
        private String verification_fee;
        private String actual_fee;
        private String deduction_fee;
        /**
         * Like the fee fields, it is text, so parse it before comparing it with an amount.
         */
        private String merchant_price;
        private String sign_img;    //签名图片地址
        private String acq_merchant_name;
        private String acq_merchant_no;
        private String acq_terminal_no;

        public String getMerchant_name() {
            return merchant_name;
        }

        public String getMerchant_no() {
            return merchant_no;
        }

        public String getDevice_sn() {
            return device_sn;
        }

        public String getPay_method() {
            return pay_method;
        }

        public String getAccount_no() {
            return account_no;
        }

        public String getBank_name() {
            return bank_name;
        }

        public String getAcq_enname() {
            return acq_enname;
        }

        public String getTrans_type_n() {
            return trans_type_n;
        }

        public String getAcq_serial_no() {
            return acq_serial_no;
        }

        public String getAcq_batch_no() {
            return acq_batch_no;
        }

        public String getAcq_reference_no() {
            return acq_reference_no;
        }

        public String getAcq_auth_no() {
            return acq_auth_no;
        }

        public String getNonce_str() {
            return nonce_str;
        }

        public String getOrder_no() {
            return order_no;
        }

        public String getTrans_status_n() {
            return trans_status_n;
        }

        /**
         * Epoch milliseconds that can go straight into new Date(long); a value of 0 means the key
         * was missing.
         */
        public long getTrans_time() {
            return trans_time;
        }

        public String getSettlement_method() {
            return settlement_method;
        }

        public String getSettle_status_n() {
            return settle_status_n;
        }

        public String getBp_name() {
            return bp_name;
        }

        public String getTrans_amount() {
            return trans_amount;
        }

        public String getMerchant_fee() {
            return merchant_fee;
        }

        public String getVerification_fee() {
            return verification_fee;
        }

        public String getActual_fee() {
            return actual_fee;
        }

        public String getDeduction_fee() {
            return deduction_fee;
        }

        public String getMerchant_price() {
            return merchant_price;
        }

        /**
         * Returns the address text only; fetching the image is left to the caller.
         */
        public String getSign_img() {
            return sign_img;
        }

        public String getAcq_merchant_name() {
            return acq_merchant_name;
        }

        public String getAcq_merchant_no() {
            return acq_merchant_no;
        }

        public String getAcq_terminal_no() {
            return acq_terminal_no;
        }
    }
}
