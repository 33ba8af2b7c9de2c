/*
 * Builds Universal Image Loader display options from one shared base. The base caches in memory
 * and on disk, decodes bitmaps as RGB_565, and shows a light grey drawable while loading, for an
 * empty URI and on failure. The store and normal options are the base as it is, and the user icon
 * options add rounded corners.
 */
package com.dortafen.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Display options for ImageLoader: memory and disk cached, a grey placeholder while loading.
 */
public class ImageLoaderConfig {

    private static DisplayImageOptions.Builder base() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(new ColorDrawable(Color.LTGRAY))
                .showImageForEmptyUri(new ColorDrawable(Color.LTGRAY))
                .showImageOnFail(new ColorDrawable(Color.LTGRAY))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    public static DisplayImageOptions getStoreConfig(Context context) {
        return base().build();
    }

    public static DisplayImageOptions getNormalConfig(Context context) {
        return base().build();
    }

    /**
     * Round user icons.
     */
    public static DisplayImageOptions getUserIconConfig(Context context) {
        return base().displayer(new RoundedBitmapDisplayer(1000)).build();
    }
}
