/*
 * Reply to a merchant-status query: the shared header plus a body holding one status string.
 */
package com.albeza.albeza_shop.model;

/**
 * 商户状态: "4" 审核通过, "3" 进件失败, "-1" 无收款服务, 其他为审核中
 */
public class MerStatusModel extends JsonHeader {

    private BodyEntity body;

    public BodyEntity getBody() {
        return body;
    }

    public static class BodyEntity {
        /**
         * Compare it as text, for example "4".equals(status), which also copes with null.
         */
        private String status;

        public String getStatus() {
            return status;
        }
    }
}
