/*
 * Loads an image file as a bitmap scaled to a requested height, keeping its aspect ratio and
 * turned upright by its EXIF orientation. loadScaledBitmap reads the rotation first, then the
 * stored width and height to set the target-size fields, then decodes with power-of-two
 * subsampling and applies a final scale-and-rotate matrix. The fields carry values between these
 * steps, so the calls must run in that order, and one instance should not serve two loads at once.
 */
package com.dallavan.weather.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageLoader {

    private Context mContext;
    private int targetWidth, targetHeight;
    /**
     * Degrees taken from the EXIF tag; loadScaledBitmap sets it and decodeSampledBitmap reads it.
     */
    float rotation;

    public ImageLoader(Context context) {
        this.mContext = context;
    }

    public Bitmap loadScaledBitmap(String fileName, int lHeight) {
        rotation = readExifRotation(fileName);
        readImageBounds(fileName, lHeight);
        return decodeSampledBitmap(fileName, targetWidth, targetHeight);
    }

    /**
     * Decodes only the header to get the stored size, then derives the target width from the
     * aspect ratio. For example, 4000x3000 with lHeight 800 gives a ratio of 1.333 and a target of
     * 1066x800.
     */
    private void readImageBounds(String fileName, int lHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        float currentWidth = options.outWidth;
        float currentHeight = options.outHeight;
        float ratio = currentWidth / currentHeight;
        targetWidth = (int) (ratio * lHeight);
        targetHeight = lHeight;
    }

    private Bitmap decodeSampledBitmap(String src, int dstWidth, int dstHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream bounds = new FileInputStream(src)) {
                BitmapFactory.decodeStream(bounds, null, options);
            }
            int height = options.outHeight;
            int width = options.outWidth;
            int inSampleSize = 1;

            // Halves only while the next halving would still leave the image wider than the
            // target, so the sampled image never drops below it and the matrix only shrinks. For
            // 4000x3000 going to 1066 wide, this stops at 2000x1500 with inSampleSize 2, giving
            // scales of about 0.533.
            while (width / 2 > dstWidth) {
                width /= 2;
                height /= 2;
                inSampleSize *= 2;
            }
            float scaleX = (float) dstWidth / width;
            float scaleY = (float) dstHeight / height;
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inSampleSize = inSampleSize;
            // With inScaled false the decoder applies no density scaling, so the decoded size
            // depends only on inSampleSize.
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap sampledSrcBitmap;
            try (InputStream is = new FileInputStream(src)) {
                sampledSrcBitmap = BitmapFactory.decodeStream(is, null, options);
            }
            if (sampledSrcBitmap == null) {
                return null;
            }

            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            // The rotation is added after the scale, so scaling works on the stored axes and the
            // turn comes last. The filter flag smooths the resized pixels.
            matrix.postRotate(rotation);
            return Bitmap.createBitmap(
                    sampledSrcBitmap, 0, 0, sampledSrcBitmap.getWidth(),
                    sampledSrcBitmap.getHeight(), matrix, true);

        } catch (FileNotFoundException e) {
            // A FileNotFoundException comes from opening the stream; the user sees a toast and the
            // method returns null.
            Toast.makeText(mContext, "Image format not supported...please choose other image...", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private float readExifRotation(String fileName) {
        float rotation = 0;
        try {
            ExifInterface ei = new ExifInterface(fileName);
            // Only the three pure rotations are mapped. Mirrored or transposed orientations, a
            // missing tag or a read error all leave the rotation at 0.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

}
