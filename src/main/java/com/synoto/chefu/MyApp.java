/*
 * Sets up app-wide services at startup: the log directory, the picture-selector cache directory,
 * the image loader that CarouselView relies on, the app config, and then the location singleton.
 */
package com.synoto.chefu;

import android.app.Application;

import com.dortafen.util.log.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.synoto.chefu.config.CheFuBaseConfig;
import com.wildma.pictureselector.FileUtils;

public class MyApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.init(this, "synoto/log/");
        FileUtils.CACHEPATH=getExternalCacheDir();
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(config);
        CheFuBaseConfig.init(this);
        // init must come before startLocation, which uses the client built there.
        LocationUtil.getLocationUtil(getApplicationContext()).init();
        LocationUtil.getLocationUtil(getApplicationContext()).startLocation();
    }
}
