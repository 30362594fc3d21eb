/*
 * Holds a collection-code reply whose body gives the settlement mode, a T1 switch flag and a
 * message.
 */
package com.albeza.albeza_shop.model;

/**
 * 商户收款码信息
 */
public class GatherCodeInfo extends JsonHeader {

    private BodyEntity body;

    public BodyEntity getBody() {
        return body;
    }

    /**
     * The codes are Strings, so compare them as text; a missing key stays null.
     */
    public static class BodyEntity {
        private String settleMent;   //"1" 只T0, "2" 只T1, "3" 默认T0可切换T1
        private String t0_turn_t1;   //"1" 需确认转T1
        private String msg;

        public String getSettleMent() {
            return settleMent;
        }

        public String getT0_turn_t1() {
            return t0_turn_t1;
        }

        public String getMsg() {
            return msg;
        }
    }
}
