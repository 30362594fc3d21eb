/*
 * Container for Body, one application item; the outer class has no fields of its own. Body is
 * Serializable and mixes server fields with two local fields that callers set after parsing.
 */
package com.albeza.albeza_shop.model;

import java.io.Serializable;

/**
 * 进件所需资料项(ariList 照片, prayerList 表单项)
 */
public class PhotoInfo {

    public static class Body implements Serializable {
        /**
         * An int, so a missing item_id reads 0.
         */
        private int item_id;
        private String item_name;
        private String photo;          //"1" 只能拍照
        private String remark;
        private String filaPath;       //本地: 已选照片路径
        private int example_photo;     //本地: 示例图

        public int getItem_id() {
            return item_id;
        }

        public String getItem_name() {
            return item_name;
        }

        public String getPhoto() {
            return photo;
        }

        public String getRemark() {
            return remark;
        }

        public String getFilaPath() {
            return filaPath;
        }

        /**
         * Stores the path as given, and no check is made here that the file exists.
         */
        public void setFilaPath(String filaPath) {
            this.filaPath = filaPath;
        }

        /**
         * Only a setter is shown for example_photo; callers pick the sample image per item after
         * parsing.
         */
        public void setExample_photo(int example_photo) {
            this.example_photo = example_photo;
        }
    }
}
