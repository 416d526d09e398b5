package com.alverio.torvodex.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Started by MainApplication.onCreate: does the start-up work that need not hold up the first
 * screen, off the main thread. The image loader, used by the lists and avatars of every screen,
 * is set up here.
 */
public class InitializeService extends IntentService {

    private static final String ACTION_INIT = "com.alverio.torvodex.service.action.INIT";

    public InitializeService() {
        super("InitializeService");
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, InitializeService.class);
        intent.setAction(ACTION_INIT);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_INIT.equals(intent.getAction())) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
            }
        }
    }
}
