/*
 * Parses the list of terminal types that can be applied for. Unlike TerListInfo, body is the list
 * itself, and each entry pairs an hp_id with its hp_name.
 */
package com.albeza.albeza_shop.model;

import java.util.List;

/**
 * 可申请的机具类型
 */
public class TerminalInfo extends JsonHeader {

    private List<Body> body;

    public List<Body> getBody() {
        return body;
    }

    public static class Body {
        private String hp_id;
        private String hp_name;

        public String getHp_id() {
            return hp_id;
        }

        public String getHp_name() {
            return hp_name;
        }
    }
}
