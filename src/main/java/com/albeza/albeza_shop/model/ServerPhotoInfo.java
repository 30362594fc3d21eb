/*
 * Reply describing a payment service's application data: the shared header plus a BodyBean with
 * photo items, merchant info, business items, settlement items, rates and limits. The server fills
 * most fields, and callers keep their edits on the same objects through a few setters: a chosen
 * file path and liveness result on each photo, new content, status and an update flag on each
 * settlement item, and the device sn. ManagementBean extends ItemPrayerBean, so business items
 * share mri_id, status, content and the update flag. The item beans are Serializable, but BodyBean
 * is not, so pass lists or items rather than the whole body.
 */
package com.albeza.albeza_shop.model;

import java.io.Serializable;
import java.util.List;

/**
 * 收款服务的资料详情(驳回修改、申请、升级时使用)
 */
public class ServerPhotoInfo extends JsonHeader {

    /**
     * Null when the reply has no body key.
     */
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    /**
     * status: "0" 需填写资料, "1" 已完成
     */
    public static class BodyBean {
        /**
         * Each list is null rather than empty when its key is missing, so check every list before
         * iterating.
         */
        private List<ItemPhotoBean> itemPhoto;
        private MerInfoBean merInfo;
        private List<ManagementBean> management;
        private List<ItemPrayerBean> itemPrayer;
        private List<RateListBean> rateList;
        private List<QuotaListBean> quotaList;
        private String fialCause;    //驳回原因
        private String remark;
        /**
         * Compare it as text against "0" or "1"; it is null when absent.
         */
        private String status;

        public List<ItemPhotoBean> getItemPhoto() {
            return itemPhoto;
        }

        public MerInfoBean getMerInfo() {
            return merInfo;
        }

        public List<ManagementBean> getManagement() {
            return management;
        }

        public List<ItemPrayerBean> getItemPrayer() {
            return itemPrayer;
        }

        public List<RateListBean> getRateList() {
            return rateList;
        }

        public List<QuotaListBean> getQuotaList() {
            return quotaList;
        }

        public String getFialCause() {
            return fialCause;
        }

        public String getRemark() {
            return remark;
        }

        public String getStatus() {
            return status;
        }

        /**
         * 需上传的照片, status: "0"/"1" 正常, "2" 需重新上传
         */
        public static class ItemPhotoBean implements Serializable {
            private String mri_id;
            private String status;
            private String item_name;
            private String photo;    //"1" 只能拍照
            /**
             * Setting filaPath does not clear content, so the old address and the new local path
             * can both be present at once.
             */
            private String content;    //已上传的图片地址
            private String filaPath;    //本地: 新选的照片
            private String livenessResult;    //本地: 活体检测结果文件
            private int example_photo;    //本地: 示例图

            public String getMri_id() {
                return mri_id;
            }

            public String getStatus() {
                return status;
            }

            public String getItem_name() {
                return item_name;
            }

            public String getPhoto() {
                return photo;
            }

            public String getContent() {
                return content;
            }

            public String getFilaPath() {
                return filaPath;
            }

            /**
             * Stores the path as given; content and status are left unchanged.
             */
            public void setFilaPath(String filaPath) {
                this.filaPath = filaPath;
            }

            public String getLivenessResult() {
                return livenessResult;
            }

            /**
             * Stores the path as given, with no check that the file exists.
             */
            public void setLivenessResult(String livenessResult) {
                this.livenessResult = livenessResult;
            }

            public int getExample_photo() {
                return example_photo;
            }

            /**
             * Local value set after parsing, and 0 until a caller sets it.
             */
            public void setExample_photo(int example_photo) {
                this.example_photo = example_photo;
            }
        }

        /**
         * 结算信息项, mri_id: 1 账户类型, 2 户名, 3 账号, 4 支行, 5 联行号, 6 身份证号, 7 法人, 15 支行地址
         */
        public static class ItemPrayerBean implements Serializable {
            private String mri_id;
            private String status;
            private String content;
            private String item_name;
            /**
             * Defaults to false; setIsUpdate(true) marks an item as edited, and nothing in this
             * class resets it.
             */
            private boolean isUpdate;    //本地: 已修改

            public String getMri_id() {
                return mri_id;
            }

            public String getStatus() {
                return status;
            }

            /**
             * Replaces the server status text; the update flag is not touched.
             */
            public void setStatus(String status) {
                this.status = status;
            }

            public String getContent() {
                return content;
            }

            /**
             * Replaces only the text; it does not change status or isUpdate, so callers set those
             * separately.
             */
            public void setContent(String content) {
                this.content = content;
            }

            public String getItem_name() {
                return item_name;
            }

            public boolean isUpdate() {
                return isUpdate;
            }

            public void setIsUpdate(boolean isUpdate) {
                this.isUpdate = isUpdate;
            }
        }

        /**
         * 经营信息项, mri_id 7 为经营地址(省-市-区-详细地址)
         */
        public static class ManagementBean extends ItemPrayerBean {
            /**
             * Adds only sys_name; every other field and accessor comes from ItemPrayerBean, so a
             * ManagementBean can be passed wherever an ItemPrayerBean is expected.
             */
            private String sys_name;

            public String getSys_name() {
                return sys_name;
            }
        }

        /**
         * 商户基本信息
         */
        public static class MerInfoBean implements Serializable {
            private String merchant_name;
            private String lawyer;    //法人
            private String id_card_no;
            private String sn;

            public String getMerchant_name() {
                return merchant_name;
            }

            public String getLawyer() {
                return lawyer;
            }

            public String getId_card_no() {
                return id_card_no;
            }

            public String getSn() {
                return sn;
            }

            /**
             * The only setter on MerInfoBean; the other fields come only from the reply.
             */
            public void setSn(String sn) {
                this.sn = sn;
            }
        }

        /**
         * 服务费率
         */
        public static class RateListBean implements Serializable {
            private String service_name;
            private String card_type;
            /**
             * Kept as text exactly as sent, so parse it before comparing or computing.
             */
            private String rate;    //费率

            public String getService_name() {
                return service_name;
            }

            public String getCard_type() {
                return card_type;
            }

            public String getRate() {
                return rate;
            }
        }

        /**
         * 服务限额
         */
        public static class QuotaListBean implements Serializable {
            private String service_name;
            private String card_type;
            private String holidays_mark;    //节假日是否可用
            /**
             * The limit values are strings, so parse them before comparing them with an amount.
             */
            private String single_count_amount;    //单笔限额
            private String single_day_amount;    //单日限额
            /**
             * A count held as text, so parse it to an int before comparing.
             */
            private String single_daycard_count;    //单卡单日笔数

            public String getService_name() {
                return service_name;
            }

            public String getCard_type() {
                return card_type;
            }

            public String getHolidays_mark() {
                return holidays_mark;
            }

            public String getSingle_count_amount() {
                return single_count_amount;
            }

            public String getSingle_day_amount() {
                return single_day_amount;
            }

            public String getSingle_daycard_count() {
                return single_daycard_count;
            }
        }
    }
}
