/*
 * Holds a feedback type reply as a list of display names and type codes.
 */
package com.albeza.albeza_shop.model;

import java.util.List;

/**
 * 意见反馈类型
 */
public class FeedBackTypeInfo extends JsonHeader {

    private List<BodyBean> body;

    public List<BodyBean> getBody() {
        return body;
    }

    /**
     * Both fields are read-only Strings; a missing key stays null.
     */
    public static class BodyBean {
        private String type_name;
        private String problem_type;

        public String getType_name() {
            return type_name;
        }

        public String getProblem_type() {
            return problem_type;
        }
    }
}
