package com.soldedor.sketchphotomakereffect;

import com.ais.application.AdApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's Application: both activities cast it to AdApplication, and the editor and the effect
 * list load every image through ImageLoader, which is set up here once.
 */
public class SketchApplication extends AdApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
