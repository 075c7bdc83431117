/*
 * Provides stateless bitmap helpers: file names for cached images, subsampled decoding, rounded
 * corners, scaling, rotation, the upright angle of a camera photo, and dp-to-pixel conversion. The
 * fallback angle reader defers to the plain EXIF reader when the photo has an orientation tag, and
 * otherwise guesses from the image's bounds.
 */
package com.velvaza.dibits.cache.Image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import com.velvaza.dibits.developtools.Log;

import java.io.File;
import java.io.IOException;

public final class ImageUtil {

    private ImageUtil() {

    }

    /**
     * File name under IMAGE_CACHE_DIR for an image URL: the URL with every character that is not
     * safe in a file name replaced by '_'
     */
    public static String getImageName(String uri) {
        if (uri == null) {
            return null;
        }
        // Different URLs can map to one name; for example "a/b" and "a?b" both become "a_b".
        return uri.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public static Bitmap decodeBitmap(String path, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Values below 1 become 1, meaning full size. A value of 4 decodes a 2000x1000 image at
        // about 500x250.
        options.inSampleSize = Math.max(sampleSize, 1);
        options.inPurgeable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // The output is first cleared to transparent and the rounded shape is drawn as a mask.
        // SRC_IN then keeps source pixels only inside that shape, so the corners stay transparent.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // A multiple of 360, including 0 and -360, returns the same instance, so callers can't
        // count on getting a new Bitmap.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The result is sized to the rotated bounds, so turning a 400x300 bitmap by 90 degrees
        // gives 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Degrees to turn a camera photo upright, from its EXIF orientation
     */
    public static int getDegreeForTakePicture(File file) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        // If the file can't be read, the orientation stays normal and the method returns 0.
        try {
            orientation = new ExifInterface(file.getAbsolutePath()).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            // Flipped, transposed and undefined orientations all land here and report no rotation.
            default:
                return 0;
        }
    }

    /**
     * HTC cameras often leave the EXIF orientation undefined and store portrait shots sideways:
     * a landscape photo without orientation is then turned by 90 degrees
     */
    public static int getDegreeForTakePictureForHTC(File file) {
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            // The default here is undefined rather than normal, so a missing tag can be told apart
            // from an explicit one.
            if (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED) != ExifInterface.ORIENTATION_UNDEFINED) {
                return getDegreeForTakePicture(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        Log.i("HTC photo " + options.outWidth + "x" + options.outHeight);
        // For example, 3264x2448 gives 90, while 2448x3264 or equal sides give 0.
        return options.outWidth > options.outHeight ? 90 : 0;
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel: at density 1.5, 15 dp is 22.5 + 0.5, which gives 23 px. It
        // uses the system display metrics, not an Activity's.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
