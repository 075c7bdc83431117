/*
 * Pairs an image URI with its raw encoded bytes and its decoded Bitmap. Each field is set
 * independently, so any of the three may be null.
 */
package com.velvaza.dibits.cache.Image;

import android.graphics.Bitmap;

public class ImageProperty {

    private String imageUri;
    private byte[] bitmapData;
    private Bitmap bitmap;

    public ImageProperty() {

    }

    public ImageProperty(String imageUri) {
        this.imageUri = imageUri;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public byte[] getBitmapData() {
        return bitmapData;
    }

    public void setBitmapData(byte[] bitmapData) {
        this.bitmapData = bitmapData;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
