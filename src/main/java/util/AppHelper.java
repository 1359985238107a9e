/*
 * Produces JPEG bytes from any Drawable. It uses the drawable's own bitmap when it has one, and
 * otherwise draws the drawable onto a new bitmap first.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * Turns a picture shown on screen into the JPEG bytes that the icon upload sends.
 */
public class AppHelper {

    public static byte[] getFileDataFromDrawable(Context context, Drawable drawable) {
        Bitmap bitmap;
        // A BitmapDrawable that holds a bitmap is compressed directly, with no redraw and no extra
        // allocation.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Drawables without a fixed size report -1 here; the clamp to 1 keeps createBitmap
            // from getting a size below 1, which it rejects.
            int width = Math.max(drawable.getIntrinsicWidth(), 1);
            int height = Math.max(drawable.getIntrinsicHeight(), 1);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compresses at quality 90. JPEG has no alpha channel, so transparency in the picture is
        // lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
