/*
 * Disk cache that reads and writes image files in GlobalConst.IMAGE_CACHE_DIR, named by the string
 * the caller passes or by ImageUtil's name for the uri. Reads decode synchronously through
 * ImageUtil and return null on any exception; writes run in an AsyncTask.
 */
package com.velvaza.dibits.cache.Image;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.velvaza.dibits.data.GlobalConst;
import com.velvaza.dibits.developtools.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

import org.apache.commons.io.output.ByteArrayOutputStream;

public class ImageStore {

    public ImageStore() {

        // The directory is made once per store instance, so later file reads and writes find it in
        // place.
        File dir = new File(GlobalConst.IMAGE_CACHE_DIR);

        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public Bitmap getImageByQuality(String localUri, int expectCount) {
        return decodeBitmapByQuality(localUri, expectCount);
    }

    /**
     * Decoding is done by ImageUtil with expectCount as its second argument; the soft reference is
     * read back at once, so the caller holds a strong bitmap.
     */
    private Bitmap decodeBitmapByQuality(String localUri, int expectCount) {

        Bitmap bitmap = null;

        try {
            SoftReference<Bitmap> bitReference = new SoftReference<Bitmap>(ImageUtil.decodeBitmap(GlobalConst.IMAGE_CACHE_DIR + "/" + localUri, expectCount));
            bitmap = bitReference.get();
        } catch (Exception e) {

        }
        return bitmap;
    }

    public Bitmap getImage(String localUri) {
        return decodeBitmap(localUri);
    }

    private Bitmap decodeBitmap(String localUri) {

        Bitmap bitmap = null;

        try {
            // Same file path as the quality variant, with 1 passed as the second decode argument.
            SoftReference<Bitmap> bitReference = new SoftReference<Bitmap>(ImageUtil.decodeBitmap(GlobalConst.IMAGE_CACHE_DIR + "/" + localUri, 1));
            bitmap = bitReference.get();
        } catch (Exception e) {

        }
        return bitmap;
    }


    /**
     * Returns at once; the file is written later on a background thread.
     */
    public void putImage(ImageProperty imageProperty) {
        new StoreImageTask().execute(imageProperty);
    }

    public void putImage(Bitmap bitmap) {
        ImageProperty imageProperty = new ImageProperty();

        // Every bitmap stored this way uses this same uri, so each call writes to the same file
        // name and replaces the previous file.
        imageProperty.setImageUri("local/12345.jpg");

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the 100 quality value does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        byte[] bytes = baos.toByteArray();
        imageProperty.setBitmapData(bytes);

        putImage(imageProperty);
    }

    private class StoreImageTask extends AsyncTask<ImageProperty, Void, Void> {

        @Override
        protected Void doInBackground(ImageProperty... params) {

            String imageName = ImageUtil.getImageName(params[0].getImageUri());

            String imagePath = GlobalConst.IMAGE_CACHE_DIR + "/" + imageName;
            Log.i("imageName==" + imageName);

            FileOutputStream os = null;

            try {

                // FileOutputStream truncates an existing file, so a newer download of the same
                // name replaces the old one; the stream is closed in finally even when the write
                // fails.
                os = new FileOutputStream(new File(imagePath));
                os.write(params[0].getBitmapData());

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
