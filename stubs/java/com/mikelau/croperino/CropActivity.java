// Stand-in for Croperino's crop screen (the library isn't served): it cuts the picture in the
// given file to the largest centred area of the asked aspect (0:0 keeps it whole), writes it back
// to the file as JPEG and finishes at once with RESULT_OK and the file's URI as data, or with
// RESULT_CANCELED when the file holds no picture. Needs, as the library's manifest would add:
// <activity android:name="com.mikelau.croperino.CropActivity" />
package com.mikelau.croperino;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropActivity extends Activity {
    static final String EXTRA_PATH = "com.mikelau.croperino.PATH";
    static final String EXTRA_ASPECT_X = "com.mikelau.croperino.ASPECT_X";
    static final String EXTRA_ASPECT_Y = "com.mikelau.croperino.ASPECT_Y";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(getIntent().getStringExtra(EXTRA_PATH));
        Bitmap picture = null;
        try (InputStream in = new FileInputStream(file)) {
            picture = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e("Croperino", "cannot read " + file, e);
        }
        if (picture == null) {
            setResult(RESULT_CANCELED);
        } else {
            try (OutputStream out = new FileOutputStream(file)) {
                crop(picture, getIntent().getIntExtra(EXTRA_ASPECT_X, 0), getIntent().getIntExtra(EXTRA_ASPECT_Y, 0))
                        .compress(Bitmap.CompressFormat.JPEG, 90, out);
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            } catch (IOException e) {
                Log.e("Croperino", "cannot write " + file, e);
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }

    private static Bitmap crop(Bitmap picture, int aspectX, int aspectY) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        if (aspectX <= 0 || aspectY <= 0) {
            return picture;
        }
        if ((long) width * aspectY > (long) height * aspectX) {
            width = Math.max(1, (int) ((long) height * aspectX / aspectY));
        } else {
            height = Math.max(1, (int) ((long) width * aspectY / aspectX));
        }
        return Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2, (picture.getHeight() - height) / 2, width, height);
    }
}
