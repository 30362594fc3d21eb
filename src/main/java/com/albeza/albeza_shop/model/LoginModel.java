/*
 * Login reply: the shared header from JsonHeader plus a BodyEntity of account, merchant and agent
 * fields. Every body field is read-only here. All of them except pay_pwd are strings, including
 * flag-like ones such as manage, showSuperPush and showMyCard, so callers compare text rather than
 * booleans. pay_pwd is a primitive boolean and reads false when the reply leaves it out.
 */
package com.albeza.albeza_shop.model;

/**
 * 登录接口返回
 */
public class LoginModel extends JsonHeader {

    /**
     * Null when the reply has no body key, so check it before reading any field.
     */
    private BodyEntity body;

    public BodyEntity getBody() {
        return body;
    }

    public static class BodyEntity {
        private String user_id;
        private String user_name;
        private String merchantName;
        private String mobilephone;
        private String merStatus;
        private String entity_id;      //商户号
        private String manage;         //"2" 店员
        private String bp_type;
        private boolean pay_pwd;       //是否已设置支付密码
        /**
         * Kept as text like the other show and flag fields here, and null when absent, so compare
         * with the constant first to avoid a NullPointerException.
         */
        private String showSuperPush;
        private String recommendedSource;
        private String superPushMsg;
        private String showMyCard;
        private String superPushBpId;
        private String agentNo;
        private String parentNode;
        private String cmAgentNo;
        private String agentControl;
        private String newFlag;
        private String perAgent;
        private String hpId;
        private String userCode;
        private String ally;

        public String getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getMerchantName() {
            return merchantName;
        }

        public String getMobilephone() {
            return mobilephone;
        }

        public String getMerStatus() {
            return merStatus;
        }

        public String getEntity_id() {
            return entity_id;
        }

        /**
         * Returns the raw text, so "2".equals(getManage()) tests for a clerk without failing when
         * the value is null.
         */
        public String getManage() {
            return manage;
        }

        public String getBp_type() {
            return bp_type;
        }

        /**
         * Follows the boolean is-prefix; it returns false both when the reply says false and when
         * the key is missing, and it cannot tell these two cases apart.
         */
        public boolean isPay_pwd() {
            return pay_pwd;
        }

        public String getShowSuperPush() {
            return showSuperPush;
        }

        public String getRecommendedSource() {
            return recommendedSource;
        }

        public String getSuperPushMsg() {
            return superPushMsg;
        }

        public String getShowMyCard() {
            return showMyCard;
        }

        public String getSuperPushBpId() {
            return superPushBpId;
        }

        public String getAgentNo() {
            return agentNo;
        }

        public String getParentNode() {
            return parentNode;
        }

        public String getCmAgentNo() {
            return cmAgentNo;
        }

        public String getAgentControl() {
            return agentControl;
        }

        public String getNewFlag() {
            return newFlag;
        }

        public String getPerAgent() {
            return perAgent;
        }

        public String getHpId() {
            return hpId;
        }

        public String getUserCode() {
            return userCode;
        }

        public String getAlly() {
            return ally;
        }
    }
}
