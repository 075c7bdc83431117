/*
 * Serves bitmaps by image URI through three tiers: an in-memory cache, persistent storage and,
 * when both miss, an asynchronous download. One lazily created shared instance owns the caches,
 * the set of URIs being downloaded and the handler from the most recent request. A miss returns
 * null and starts at most one download per URI. When the download finishes, the bytes are stored,
 * the URI is released and the handler receives PHOTO_DOWNLOADED so the caller can ask again.
 */
package com.velvaza.dibits.cache.Image;

import android.graphics.Bitmap;
import android.os.Handler;

import com.velvaza.dibits.developtools.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;

public class ImageController implements ImageDownloader.onDownloadCompleteListener {

    private static ImageController ImageController = null;
    public static final int PHOTO_DOWNLOADED = 0;
    public static final int RAW_PIC = 1;
    public static final int NORMAL_PIC = 2;
    public static final int LOW_PIC = 4;

    /**
     * Rounded copies keyed by image name only and held softly, so memory pressure can clear them;
     * the map is created on the first rounded request.
     */
    private HashMap<String, SoftReference<Bitmap>> roundedPicMap;

    /**
     * Handler from the most recent getBitmap or getRoundedBitmap call; only this one is told when
     * any download completes.
     */
    private Handler handler;

    public static ImageController getInstance() {

        if (ImageController == null) {
            ImageController = new ImageController();
        }
        return ImageController;
    }

    private ImageCache imageCache = new ImageCache();
    private ImageStore imageStore = new ImageStore();
    private ImageDownloader imageDownloader = new ImageDownloader();

    /**
     * URIs whose download is in flight; stops a second request for the same URI from starting
     * another download until onDownloadComplete removes it.
     */
    private HashSet<String> uriSet = new HashSet<String>();

    private ImageController() {

    }


    /**
     * Returns the bitmap from memory, else from storage (copying it into memory), else null after
     * starting a download.
     */
    public Bitmap getBitmap(String uri, Handler handler) {
        this.handler = handler;
        ImageProperty iProperty = new ImageProperty(uri);

        String imageName = ImageUtil.getImageName(uri);

        Bitmap bitmap = null;

        /* Get from RAM */
        bitmap = imageCache.getImage(imageName);
        Log.i(bitmap);

        /* Get from ROM, otherwise download */
        if (bitmap == null) {

            bitmap = imageStore.getImage(imageName);
            if (bitmap == null) {
                if (!uriSet.contains(uri)) {
                    uriSet.add(uri);
                    imageDownloader.StartDownload(iProperty, this);
                }
            } else {
                imageCache.putImage(imageName, bitmap);
            }

        }
        return bitmap;
    }


    public Bitmap getRoundedBitmap(String uri, Handler handler, int expectCount, float range) {
        this.handler = handler;
        ImageProperty iProperty = new ImageProperty(uri);

        String imageName = ImageUtil.getImageName(uri);

        Bitmap bitmap = null;

        /* Get from RAM */
        SoftReference<Bitmap> bitReference;
        // On first use the map is created empty, so this lookup yields null and the code falls
        // through to storage.
        if (roundedPicMap == null) {
            roundedPicMap = new HashMap<String, SoftReference<Bitmap>>();

            bitReference = roundedPicMap.get(imageName);
        } else {
            bitReference = roundedPicMap.get(imageName);

            if (bitReference != null)
                bitmap = bitReference.get();
        }

        Log.i(bitmap);

        /* Get from ROM, otherwise download */
        if (bitReference == null || (bitmap == null)) {

            // A cleared soft reference counts as a miss, the same as a missing entry; storage is
            // read at the quality chosen by expectCount.
            bitmap = imageStore.getImageByQuality(imageName, expectCount);

            if (bitmap == null) {

                if (!uriSet.contains(uri)) {
                    uriSet.add(uri);
                    imageDownloader.StartDownload(iProperty, this);
                }

            } else {
                // Only the rounded result is cached, so a later call with a different range or
                // expectCount gets this copy while the reference survives.
                bitmap = ImageUtil.getRoundedCornerBitmap(bitmap, range);
                roundedPicMap.put(imageName, new SoftReference<Bitmap>(bitmap));
            }
        }
        return bitmap;
    }

    @Override
    public void onDownloadComplete(ImageProperty imageProperty) {

        if (imageProperty != null) {
            // A failed download arrives with null or empty bytes: nothing is stored and no message
            // is sent, but the URI is still released below so a later request can retry.
            if (imageProperty.getBitmapData() != null && imageProperty.getBitmapData().length > 0) {
                imageStore.putImage(imageProperty);

                if (handler != null) {
                    handler.sendEmptyMessage(PHOTO_DOWNLOADED);
                }
            }
            uriSet.remove(imageProperty.getImageUri());
        }
    }

    public void storeImage(Bitmap bitmap) {
        imageStore.putImage(bitmap);
    }

}
