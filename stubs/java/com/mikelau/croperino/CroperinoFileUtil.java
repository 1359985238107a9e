// Stand-in for Croperino's com.mikelau.croperino.CroperinoFileUtil (the library isn't served): the
// temp file that the camera writes, a gallery pick is copied into and the crop overwrites, named
// by CroperinoConfig, in that folder under the app's external files folder.
package com.mikelau.croperino;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CroperinoFileUtil {
    private static File tempFile;

    public static void setupDirectory(Context context) {
        File folder = new File(context.getExternalFilesDir(null), CroperinoConfig.directory);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.e("Croperino", "cannot create " + folder);
        }
        tempFile = new File(folder, CroperinoConfig.imageName);
    }

    public static File getTempFile() {
        return tempFile;
    }

    /** Copies the picture picked in the gallery (the result's data URI) into the temp file. */
    public static void newGalleryFile(Intent data, Context context) {
        try (InputStream in = context.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(tempFile)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e("Croperino", "cannot copy the picked picture", e);
        }
    }
}
