/*
 * Parses the bound-terminal response, where body holds terList and each TerListBean gives one
 * terminal's sn, type_name and image_url. If terList is missing from the JSON, Gson leaves it
 * null, so getTerList can return null as well as an empty list.
 */
package com.albeza.albeza_shop.model;

import java.util.List;

/**
 * 已绑定的机具
 */
public class TerListInfo extends JsonHeader {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {
        private List<TerListBean> terList;

        public List<TerListBean> getTerList() {
            return terList;
        }

        public static class TerListBean {
            private String image_url;
            private String type_name;
            private String sn;

            public String getImage_url() {
                return image_url;
            }

            public String getType_name() {
                return type_name;
            }

            public String getSn() {
                return sn;
            }
        }
    }
}
