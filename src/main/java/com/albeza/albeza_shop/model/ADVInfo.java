/*
 * Holds the ad-channel reply as a status flag and one Data item with a type, image, link and
 * title. Neither class has setters, so values arrive only through reflection-based mapping.
 */
package com.albeza.albeza_shop.model;

/**
 * 广告通道返回 {"status":true,"data":{"type":"pic","img":"","link":"","title":""}}
 */
public class ADVInfo {

    private boolean status;
    private Data data;

    public boolean isStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    /**
     * Every field is a String; a missing key stays null.
     */
    public static class Data {
        private String type;
        private String img;
        private String link;
        private String title;

        public String getType() {
            return type;
        }

        public String getImg() {
            return img;
        }

        public String getLink() {
            return link;
        }

        public String getTitle() {
            return title;
        }
    }
}
