package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK's platform list (SDK not served by any registry): the two
 * platforms the app shares to.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
