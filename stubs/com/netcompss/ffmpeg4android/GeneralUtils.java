package com.netcompss.ffmpeg4android;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Part of a small working replacement for the ffmpeg4android library (com.netcompss), which no
 * registry serves: command splitting, reading a run's end record from vk.log, and file copies.
 */
public class GeneralUtils {

    /** Start of the line LoadJNI writes last in the log when a run has ended. */
    public static final String STATUS_PREFIX = "Transcoding Status: ";

    private static final String DEMO_VIDEO_ASSET = "in.mp4";
    private static final String LICENSE_ASSET = "ffmpeglicense.lic";

    public static String[] utilConvertToComplex(String command) {
        return command.trim().split("\\s+");
    }

    /** The run's status line, or "Transcoding Status: Failed" when the log has none. */
    public static String getReturnCodeFromLog(String logPath) {
        String status = STATUS_PREFIX + "Failed";
        try {
            BufferedReader reader = new BufferedReader(new FileReader(logPath));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(STATUS_PREFIX)) {
                    status = line;
                }
            }
            reader.close();
        } catch (IOException e) {
            // a missing log counts as a failed run
        }
        return status;
    }

    public static void copyFileToFolder(String file, String folder) {
        File source = new File(file);
        try {
            copy(new FileInputStream(source), new File(folder, source.getName()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Creates the folder; copies a demo video into it only if the app ships one (it ships none). */
    public static void copyDemoVideoFromAssetsToSDIfNeeded(Context context, String folder) {
        new File(folder).mkdirs();
        copyAssetIfNeeded(context, DEMO_VIDEO_ASSET, folder);
    }

    /** Copies the licence file only if the app ships one (it ships none). */
    public static void copyLicenseFromAssetsToSDIfNeeded(Context context, String folder) {
        copyAssetIfNeeded(context, LICENSE_ASSET, folder);
    }

    private static void copyAssetIfNeeded(Context context, String name, String folder) {
        File target = new File(folder, name);
        if (target.exists()) {
            return;
        }
        InputStream in;
        try {
            in = context.getAssets().open(name);
        } catch (IOException e) {
            return; // not shipped
        }
        try {
            copy(in, target);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copy(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
