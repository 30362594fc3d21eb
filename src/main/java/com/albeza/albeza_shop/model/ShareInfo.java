/*
 * Holder of share content for the whole process. getInstance creates one shared object on first
 * use, and callers set the link, two titles, a description and an image address on it. Because the
 * object is shared, values stay in place until they are overwritten.
 */
package com.albeza.albeza_shop.model;

/**
 * 分享内容(链接、朋友圈标题、好友标题、描述、图片)
 */
public class ShareInfo {

    /**
     * Static, so one instance serves every caller; set every field for each new share, or text
     * from an earlier share may remain.
     */
    private static ShareInfo mShareInfo;

    private String shareurl;
    private String titleZone;      //朋友圈标题
    private String titleFriend;    //好友标题
    private String des;
    private String imgurl;

    /**
     * Creates the instance on the first call and returns that same object on each later call.
     */
    public static ShareInfo getInstance() {
        if (mShareInfo == null) {
            mShareInfo = new ShareInfo();
        }
        return mShareInfo;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public String getTitleZone() {
        return titleZone;
    }

    public void setTitleZone(String titleZone) {
        this.titleZone = titleZone;
    }

    public String getTitleFriend() {
        return titleFriend;
    }

    public void setTitleFriend(String titleFriend) {
        this.titleFriend = titleFriend;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    /**
     * imgurl has a setter here but no getter in this class.
     */
    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }
}
