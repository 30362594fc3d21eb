package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for the Umeng share SDK's share builder (SDK not served by any registry; the share
 * service is not rebuilt). No WeChat client can be reached, so share() hands the title, text and
 * link to the system as a plain-text ACTION_SEND Intent and reports the outcome to the callback.
 */
public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private String text;
    private String title;
    private String targetUrl;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        this.targetUrl = url;
        return this;
    }

    /** The plain-text Intent carries no image. */
    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        if (TextUtils.isEmpty(text) && TextUtils.isEmpty(targetUrl)) {
            fail(new IllegalArgumentException("nothing to share"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (title != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        String body = TextUtils.isEmpty(text) ? targetUrl
                : TextUtils.isEmpty(targetUrl) ? text : text + "\n" + targetUrl;
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            fail(e);
            return;
        }
        if (callback != null) {
            callback.onResult(platform);
        }
    }

    private void fail(Throwable t) {
        if (callback != null) {
            callback.onError(platform, t);
        }
    }
}
