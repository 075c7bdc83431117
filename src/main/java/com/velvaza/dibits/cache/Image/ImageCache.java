/*
 * In-memory bitmap cache keyed by string, holding SoftReferences so the runtime can reclaim
 * bitmaps under memory pressure. Entries come either as ready bitmaps or as ImageProperty byte
 * data that is decoded here, on the caller's thread or in an AsyncTask. Each decode also sets the
 * bitmap back on the ImageProperty.
 */
package com.velvaza.dibits.cache.Image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.velvaza.dibits.developtools.Log;

import dalvik.system.VMRuntime;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageCache{

    private HashMap<String, SoftReference<Bitmap>> imageMap = new HashMap<String, SoftReference<Bitmap>>();


    /**
     * Package-private, so only classes in this package create caches; ImageController holds one.
     */
    ImageCache() {

    }


    public Bitmap getImage(String imageUri) {
        Bitmap bitmap = null;
        // A missing key makes get return null and the chained call throw; the catch turns that,
        // like a cleared reference, into a null result.
        try {
            bitmap = imageMap.get(imageUri).get();
        } catch (Exception e) {
        }
        return bitmap;
    }


    public void putImage(String imageUri, Bitmap bitmap) {
        imageMap.put(imageUri, new SoftReference<Bitmap>(bitmap));
    }

    public void putImage(ImageProperty imageProperty) {
        try {
            if (imageProperty.getBitmapData() != null) {
                Log.i("user Memory(" + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024 + ")M");
                Log.i("::FreeMemory(" + Runtime.getRuntime().freeMemory() + ")M");
                Log.i(imageProperty.getBitmapData().length);

                // Before decoding, the free heap is compared with the encoded size plus 1 MB, and
                // soft references are collected when it is larger.
                if (Runtime.getRuntime().freeMemory() > (imageProperty.getBitmapData().length + 1024 * 1024)) {
                    VMRuntime.getRuntime().gcSoftReferences();
                }

                SoftReference<Bitmap> sReference = new SoftReference<Bitmap>(BitmapFactory.decodeByteArray(imageProperty.getBitmapData(), 0, imageProperty.getBitmapData().length));

                // The bitmap is read back from the reference at once, so the ImageProperty holds
                // it strongly while the map holds it softly.
                imageProperty.setBitmap(sReference.get());

                imageMap.put(imageProperty.getImageUri(), sReference);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void putImageAsync(ImageProperty imageProperty) {
        new DecodeBitmapFromArray().execute(imageProperty);
    }


    /**
     * Same decode as putImage(ImageProperty), but off the UI thread and without the null check or
     * memory step, so the property must carry byte data.
     */
    private class DecodeBitmapFromArray extends AsyncTask<ImageProperty, Void, Void> {


        @Override
        protected Void doInBackground(ImageProperty... params) {

            SoftReference<Bitmap> sReference = new SoftReference<Bitmap>(BitmapFactory.decodeByteArray(params[0].getBitmapData(), 0, params[0].getBitmapData().length));

            params[0].setBitmap(sReference.get());

            imageMap.put(params[0].getImageUri(), sReference);
            return null;
        }
    }
}
