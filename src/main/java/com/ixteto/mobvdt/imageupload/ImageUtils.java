package com.ixteto.mobvdt.imageupload;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture helpers for the user's header image.
 */
public final class ImageUtils {

    private static final String TAG = "ImageUtils";

    private ImageUtils() {
    }

    /**
     * Turns bitmap upright by the EXIF orientation of the picture it came from (a file:// URI; the
     * camera writes one). Without a readable orientation the bitmap is returned as it is.
     */
    public static Bitmap fixOrientation(Bitmap bitmap, Uri source) {
        if (bitmap == null) {
            return null;
        }
        int degrees = readRotation(source);
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int readRotation(Uri source) {
        if (source == null || !ContentResolver.SCHEME_FILE.equals(source.getScheme())
                || source.getPath() == null || !new File(source.getPath()).isFile()) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(source.getPath());
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Log.w(TAG, "no orientation in " + source + ": " + e.getMessage());
            return 0;
        }
    }

    /**
     * Writes bitmap to dir/fileName (PNG, or JPEG for a .jpg/.jpeg name), making dir when needed.
     * Returns the file's path, or null when it could not be written.
     */
    public static String saveBitmap(Bitmap bitmap, String dir, String fileName) {
        if (bitmap == null) {
            return null;
        }
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
            return null;
        }
        String lower = fileName.toLowerCase();
        Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        File file = new File(folder, fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(format, 100, out)) {
                return null;
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + file + ": " + e.getMessage());
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
