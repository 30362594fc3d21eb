/*
 * Holds a reply that adds a list of name and value entries to JsonHeader. The nested DataEntity
 * describes one selectable acquiring merchant with two prices, and it is Serializable so it can be
 * passed on by itself.
 */
package com.albeza.albeza_shop.model;

import java.io.Serializable;
import java.util.List;

/**
 * 收单机构(商户类型)列表
 */
public class AcqMerTypeInfo extends JsonHeader {

    private List<BodyEntity> body;

    public List<BodyEntity> getBody() {
        return body;
    }

    /**
     * Not Serializable, but its static nested DataEntity is, because a nested static class is
     * serialized independently of its outer class.
     */
    public static class BodyEntity {
        private String sys_name;
        private String sys_value;

        public String getSys_name() {
            return sys_name;
        }

        public String getSys_value() {
            return sys_value;
        }

        /**
         * 可选的收单商户
         */
        public static class DataEntity implements Serializable {
            private String zxMerNo;
            private String zxMerName;
            /**
             * Both prices stay text, so comparing or adding them needs parsing.
             */
            private String zxPrice;
            /**
             * The only DataEntity field without a setter, so client code can read it but not
             * change it.
             */
            private String price;

            public String getZxMerNo() {
                return zxMerNo;
            }

            public void setZxMerNo(String zxMerNo) {
                this.zxMerNo = zxMerNo;
            }

            public String getZxMerName() {
                return zxMerName;
            }

            public void setZxMerName(String zxMerName) {
                this.zxMerName = zxMerName;
            }

            public String getZxPrice() {
                return zxPrice;
            }

            public void setZxPrice(String zxPrice) {
                this.zxPrice = zxPrice;
            }

            public String getPrice() {
                return price;
            }
        }
    }
}
