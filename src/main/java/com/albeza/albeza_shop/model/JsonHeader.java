/*
 * Base for reply models: it holds only the header object, and each subclass adds its own body
 * field, so one success check works for every reply. The fields have no setters, so they get their
 * values from reflection-based parsing or from deserialization.
 */
package com.albeza.albeza_shop.model;

import java.io.Serializable;

/**
 * 接口返回的公共头 {"header":{"succeed":true,"errMsg":"","error":""},"body":...}
 * body 的格式各接口不同, 由子类或调用处自己解析
 */
public class JsonHeader implements Serializable {

    /**
     * Null until parsing sets it, so check it before reading succeed from it.
     */
    private HeaderEntity header;

    public HeaderEntity getHeader() {
        return header;
    }

    @Override
    public String toString() {
        return "JsonHeader{header=" + header + "}";
    }

    public static class HeaderEntity implements Serializable {
        private boolean succeed;
        private String errMsg;
        private String error;

        /**
         * getSucceed and isSucceed return the same flag, which stays false when the reply leaves
         * it out.
         */
        public boolean getSucceed() {
            return succeed;
        }

        public boolean isSucceed() {
            return succeed;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public String getError() {
            return error;
        }

        @Override
        public String toString() {
            return "HeaderEntity{succeed=" + succeed + ", errMsg='" + errMsg + "', error='" + error + "'}";
        }
    }
}
