/*
 * Holds a bank branch list reply as an array of serializable name and clearing-number pairs.
 */
package com.albeza.albeza_shop.model;

import java.io.Serializable;

/**
 * 支行列表
 */
public class BankInfo extends JsonHeader {

    private Body[] body;

    public Body[] getBody() {
        return body;
    }

    /**
     * Serializable, so a chosen branch can be placed in an Intent or Bundle.
     */
    public static class Body implements Serializable {
        private String bank_name;
        private String cnaps_no;   //联行号

        public String getBank_name() {
            return bank_name;
        }

        public String getCnaps_no() {
            return cnaps_no;
        }
    }
}
