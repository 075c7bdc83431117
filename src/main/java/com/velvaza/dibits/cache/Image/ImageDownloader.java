/*
 * Fetches image bytes off the main thread with an AsyncTask and hands the filled ImageProperty
 * back to a listener on the main thread.
 */
package com.velvaza.dibits.cache.Image;

import android.os.AsyncTask;

import com.velvaza.dibits2.client.api.ImageAPI;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

public class ImageDownloader {

    public void StartDownload(ImageProperty iProperty, onDownloadCompleteListener listener) {

        /*Start a thread to download bitmap*/
        new ImageTask(listener).execute(iProperty);

    }


    private class ImageTask extends AsyncTask<ImageProperty, Boolean, ImageProperty> {

        private final onDownloadCompleteListener listener;

        ImageTask(onDownloadCompleteListener listener) {
            this.listener = listener;
        }


        @Override
        protected ImageProperty doInBackground(ImageProperty... params) {
            try {
                ImageProperty iProperty = params[0];
                String uri = params[0].getImageUri();

                if(uri == null){
                    return null;
                }

                byte[] bitmapData = ImageAPI.getImage(uri);

                iProperty.setBitmapData(bitmapData);

                return iProperty;
            } catch (DibitsExceptionC e) {
                e.printStackTrace();
                return params[0];
            }
        }

        @Override
        protected void onPostExecute(ImageProperty imageProperty) {
            // Runs on the main thread; the listener receives null when the URI was null.
            listener.onDownloadComplete(imageProperty);
        }
    }

    public interface onDownloadCompleteListener {
        public void onDownloadComplete(ImageProperty imageProperty);
    }
}
