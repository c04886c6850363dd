/*
 * Lazily created helper that decodes photos for the slides. checkExifAndManageRotation reads only
 * the bounds first, picks a power-of-two subsample that keeps both sides at least the requested
 * size, decodes, then rotates by the EXIF orientation and frees the unrotated copy.
 * getExactSizeBitmap scales to an exact size.
 */
package com.ElbeRel.VideoEditorAndMovieMaker.Utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class ImageUtility {
    private static ImageUtility instance;

    public static ImageUtility getInstance() {
        if (instance == null)
            instance = new ImageUtility();
        return instance;
    }

    /**
     * Decodes the photo subsampled to no less than reqWidth x reqHeight and turns it upright by
     * its EXIF orientation; null when the file cannot be decoded.
     */
    public Bitmap checkExifAndManageRotation(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are loaded.
        BitmapFactory.decodeFile(path, options);
        // The largest power of two that keeps both sides at least the requested size.
        int inSampleSize = 1;
        // For a 4000x3000 photo and a 1000x700 request: 2 gives 2000x1500, 4 gives 1000x750, 8
        // would give 500, so 4 is used.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight)
            inSampleSize *= 2;
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            return null;

        // An EXIF read failure leaves degrees at 0, so the decoded bitmap comes back unrotated.
        int degrees = 0;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With no rotation the decoded bitmap is returned as it is, and nothing is copied.
        if (degrees == 0)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // createBitmap may hand back the same instance, so the source is recycled only when a new
        // bitmap was made.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap)
            bitmap.recycle();
        return rotated;
    }

    public Bitmap getExactSizeBitmap(Bitmap bitmap, int width, int height) {
        // The bitmap is stretched to exactly width x height, whatever its aspect ratio.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
