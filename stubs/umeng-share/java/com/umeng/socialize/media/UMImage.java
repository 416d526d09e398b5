/*
 * Stand-in for Umeng share's UMImage (not served): an image given as a resource, a URL or a file.
 */
package com.umeng.socialize.media;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;

public class UMImage {

    private final Uri uri;

    public UMImage(Context context, int resId) {
        this.uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
    }

    public UMImage(Context context, String url) {
        this.uri = url == null || url.length() == 0 ? null : Uri.parse(url);
    }

    public UMImage(Context context, File file) {
        this.uri = file == null ? null : Uri.fromFile(file);
    }

    public Uri asUri() {
        return uri;
    }
}
