package com.ixteto.baselibrary.utils;

import android.content.Context;

import com.ixteto.baselibrary.utils.log.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Copying files and assets, and unpacking zip archives. Failures are logged and reported as
 * false.
 */
public final class FileUtils {

    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    /** Copies the asset assetName to destDir/assetName, creating destDir when needed. */
    public static boolean copyAsset(Context context, String assetName, String destDir) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            return copy(in, new File(destDir, assetName));
        } catch (IOException e) {
            Logger.error(TAG, "copyAsset " + assetName + " failed: " + e);
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /** Copies the file srcPath to desPath (replacing it), creating desPath's folder when needed. */
    public static boolean copyFile(Context context, String srcPath, String desPath) {
        InputStream in = null;
        try {
            in = new FileInputStream(srcPath);
            return copy(in, new File(desPath));
        } catch (IOException e) {
            Logger.error(TAG, "copyFile " + srcPath + " failed: " + e);
            return false;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Unpacks the zip file into the folder that holds it, keeping the archive's folder structure
     * and replacing existing files. Entries that would land outside that folder are skipped.
     */
    public static boolean unzip(String zipPath) {
        File zipFile = new File(zipPath);
        File destDir = zipFile.getAbsoluteFile().getParentFile();
        ZipInputStream zin = null;
        try {
            String destRoot = destDir.getCanonicalPath() + File.separator;
            zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                if (!target.getCanonicalPath().startsWith(destRoot)) {
                    Logger.error(TAG, "skipping entry outside the target folder: " + entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    write(zin, target);
                }
                zin.closeEntry();
            }
            return true;
        } catch (IOException e) {
            Logger.error(TAG, "unzip " + zipPath + " failed: " + e);
            return false;
        } finally {
            closeQuietly(zin);
        }
    }

    private static boolean copy(InputStream in, File target) throws IOException {
        write(in, target);
        return true;
    }

    /** Writes everything in (up to its end or the end of the current zip entry) to target. */
    private static void write(InputStream in, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing left to do with a stream that failed to close
            }
        }
    }
}
