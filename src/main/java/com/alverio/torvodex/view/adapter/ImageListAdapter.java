/*
 * Abstract base for image list adapters, giving subclasses the shared ImageLoader instance and a
 * loading listener. The listener fades an image in the first time its URI finishes loading. The
 * record of URIs already shown is static, so once any adapter has displayed a URI, later loads of
 * it in the same process appear without the fade.
 */
package com.alverio.torvodex.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public abstract  class ImageListAdapter  extends BaseAdapter {
    
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected ImageLoadingListener ill = new AnimateFirstDisplayListener();
    protected Context context;
    
    
    public ImageListAdapter() {
    }

    public ImageListAdapter(Context context) {
        this.context =context;
    }

    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        /**
         * Shared by every listener instance and wrapped with Collections.synchronizedList.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
            // A load that returns no bitmap is neither animated nor recorded, so a later
            // successful load of that URI still fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Fades over 500 milliseconds, then records the URI so it will not fade again.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

}
