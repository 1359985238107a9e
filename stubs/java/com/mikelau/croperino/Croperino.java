// Stand-in for Croperino's com.mikelau.croperino.Croperino (the library isn't served). The camera
// and the gallery are other apps, reached by intents for a result with the request codes of
// CroperinoConfig: the camera writes the picture into the temp file (EXTRA_OUTPUT), the gallery
// answers with the picked picture's URI. The crop runs in CropActivity, started for
// REQUEST_CROP_PHOTO, which answers RESULT_OK with the cropped picture in the temp file.
// A run (a test) standing in for those apps takes the started intent from the activity, writes a
// picture to EXTRA_OUTPUT (camera) or answers with a picture's URI as data (gallery), and hands
// back RESULT_OK; then it runs the started CropActivity and hands back its result.
package com.mikelau.croperino;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class Croperino {
    public static void prepareCamera(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(CroperinoFileUtil.getTempFile()))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, CroperinoConfig.REQUEST_TAKE_PHOTO);
    }

    public static void prepareGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, CroperinoConfig.REQUEST_PICK_FILE);
    }

    /**
     * Crops the picture in file to aspectX:aspectY (0:0 keeps the whole picture), in place. The
     * crop screen's resizable frame (scalable) and its colours are not drawn: the crop is the
     * largest centred area of that aspect.
     */
    public static void runCropImage(File file, Activity activity, boolean scalable, int aspectX, int aspectY,
                                    int color, int bgColor) {
        Intent intent = new Intent(activity, CropActivity.class)
                .putExtra(CropActivity.EXTRA_PATH, file.getPath())
                .putExtra(CropActivity.EXTRA_ASPECT_X, aspectX)
                .putExtra(CropActivity.EXTRA_ASPECT_Y, aspectY);
        activity.startActivityForResult(intent, CroperinoConfig.REQUEST_CROP_PHOTO);
    }
}
