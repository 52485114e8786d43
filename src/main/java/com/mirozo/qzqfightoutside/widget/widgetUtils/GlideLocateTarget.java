/*
 * Glide bitmap target that keeps the LocationAcceptArray it was built with. When Glide delivers
 * the bitmap, it passes the bitmap along with that array to a three-argument onResourceReady,
 * which is empty unless overridden, so each bitmap stays tied to its own location data.
 */
package com.mirozo.qzqfightoutside.widget.widgetUtils;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mirozo.qzqfightoutside.fight.socketData.LocationAcceptArray;

public class GlideLocateTarget extends SimpleTarget<Bitmap> {
    private LocationAcceptArray locationAcceptArray;

    public GlideLocateTarget(LocationAcceptArray locationAcceptArray) {
        this.locationAcceptArray = locationAcceptArray;
    }

    public void onResourceReady(LocationAcceptArray array, Bitmap resource, Transition<? super Bitmap> glideAnimation) {
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
        this.onResourceReady(locationAcceptArray, resource, glideAnimation);
    }

}
