/*
 * Adapts the banner widget's image loading to Fresco: it supplies SimpleDraweeView instances and
 * sets each item's path as their URI.
 */
package com.welromex.repair.activity.home;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.youth.banner.loader.ImageLoader;

/**
 * Loads the banner's images with Fresco.
 */
public class BannerImageLoader extends ImageLoader {
    private final Context context;

    public BannerImageLoader(Context context) {
        this.context = context;
    }

    @Override
    public ImageView createImageView(Context context) {
        // Uses the context given to the constructor, not the one the banner passes in.
        return new SimpleDraweeView(this.context);
    }

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // Any path object is turned into text first, so strings and other objects are handled
        // alike.
        imageView.setImageURI(Uri.parse(String.valueOf(path)));
    }
}
