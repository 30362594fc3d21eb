/*
 * Holds a clerk list reply, with each clerk's id, name and phone stored under body.content.
 */
package com.albeza.albeza_shop.model;

import java.util.List;

/**
 * 店员列表
 */
public class ClerkInfo extends JsonHeader {

    private Body body;

    public Body getBody() {
        return body;
    }

    public static class Body {
        private List<Content> content;

        public List<Content> getContent() {
            return content;
        }
    }

    /**
     * A sibling of Body, not nested inside it; a clerk is reached as
     * getBody().getContent().get(i), and a null body or content throws there.
     */
    public static class Content {
        private String user_id;
        private String user_name;
        private String mobilephone;

        public String getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getMobilephone() {
            return mobilephone;
        }
    }
}
