/*
 * Stand-in for Umeng share's ShareAction (not served). share() hands the text and link to the
 * platform's app with a plain send intent when that app is on the device; without it (as here)
 * the listener hears onStart then onError, as on a device without those apps.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Each setter stores one field and returns this for chaining; share() does nothing until a
 * platform is set, then joins the text and the link's title, description and URL with newlines,
 * attaches the image stream when it has a URI, and reports onResult once startActivity returns,
 * never onCancel.
 */
public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList;
    private String text;
    private UMWeb web;
    private UMImage image;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** Opens the share board: with no board here, the first listed platform is taken. */
    public void open() {
        if (displayList != null && displayList.length > 0) {
            platform = displayList[0];
            share();
        }
    }

    public void share() {
        if (platform == null) {
            return;
        }
        if (listener != null) {
            listener.onStart(platform);
        }
        if (!UMShareAPI.isInstalled(activity, platform)) {
            if (listener != null) {
                listener.onError(platform, new IllegalStateException(platform + " app is not installed"));
            }
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setPackage(platform.getPackageName());
        StringBuilder body = new StringBuilder(text == null ? "" : text);
        if (web != null) {
            if (web.getTitle() != null) {
                send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
                body.append(body.length() > 0 ? "\n" : "").append(web.getTitle());
            }
            if (web.getDescription() != null) {
                body.append(body.length() > 0 ? "\n" : "").append(web.getDescription());
            }
            body.append(body.length() > 0 ? "\n" : "").append(web.toUrl());
        }
        if (image != null && image.asUri() != null) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, image.asUri());
        } else {
            send.setType("text/plain");
        }
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        try {
            activity.startActivity(send);
            if (listener != null) {
                listener.onResult(platform);
            }
        } catch (RuntimeException e) {
            if (listener != null) {
                listener.onError(platform, e);
            }
        }
    }
}
