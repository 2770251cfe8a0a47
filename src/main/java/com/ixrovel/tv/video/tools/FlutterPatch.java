package com.ixrovel.tv.video.tools;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Finds the Flutter library that a hot patch brought and copies it where the app loads it.
 */
public class FlutterPatch {
    private static final String TAG = "FlutterPatch";

    /** Path of the first file named libName under dir, or null when there is none. */
    public static String findLibraryFromSophix(Context context, String dir, String libName) {
        // null when dir is missing or not a folder.
        File[] children = new File(dir).listFiles();
        if (children == null) {
            return null;
        }
        // Depth first: a match inside a sub-folder wins over later entries. listFiles has no fixed
        // order, so with several copies any one may be returned.
        for (File child : children) {
            if (child.isDirectory()) {
                String found = findLibraryFromSophix(context, child.getAbsolutePath(), libName);
                if (found != null) {
                    return found;
                }
            } else if (child.getName().equals(libName)) {
                return child.getAbsolutePath();
            }
        }
        return null;
    }

    /** Copies from to to, creating to's folders; a failure is logged. */
    public static void copyFileByPath(String from, String to) {
        File target = new File(to);
        // The target's folders must exist before FileOutputStream opens it.
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end; only n bytes are written because a read may fill part of
            // the buffer.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            Log.e(TAG, "copy " + from + " to " + to + " failed", e);
        }
    }
}
