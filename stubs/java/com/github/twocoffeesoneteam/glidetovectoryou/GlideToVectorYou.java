// Stand-in for GlideToVectorYou's com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou (the
// library isn't served): loads a picture from an http(s) URI into an ImageView, handing on to served
// packages: the bytes are fetched with OkHttp, an SVG is drawn with AndroidSVG, other pictures are
// decoded by BitmapFactory. The loading placeholder shows until the picture arrives on the main
// thread; on any failure the error placeholder shows. Only the latest load into a view is shown,
// so a recycled list row keeps the picture it was last asked for.
package com.github.twocoffeesoneteam.glidetovectoryou;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class GlideToVectorYou {
    private static final OkHttpClient HTTP = new OkHttpClient();
    /** The latest URI asked for each view; touched on the main thread only. */
    private static final Map<ImageView, Uri> LATEST = new WeakHashMap<>();

    private Context context;
    private int placeHolderLoading;
    private int placeHolderError;

    public static GlideToVectorYou init() {
        return new GlideToVectorYou();
    }

    public GlideToVectorYou with(Context context) {
        this.context = context;
        return this;
    }

    public GlideToVectorYou setPlaceHolder(int placeHolderLoading, int placeHolderError) {
        this.placeHolderLoading = placeHolderLoading;
        this.placeHolderError = placeHolderError;
        return this;
    }

    public void load(Uri uri, ImageView imageView) {
        LATEST.put(imageView, uri);
        if (placeHolderLoading != 0) {
            imageView.setImageResource(placeHolderLoading);
        }
        Request request;
        try {
            request = new Request.Builder().url(uri.toString()).build();
        } catch (IllegalArgumentException notHttp) {
            show(uri, imageView, null);
            return;
        }
        HTTP.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                show(uri, imageView, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Drawable picture = null;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful()) {
                        picture = decode(body.bytes(), String.valueOf(body.contentType()));
                    }
                } catch (IOException | SVGParseException e) {
                    picture = null;
                }
                show(uri, imageView, picture);
            }
        });
    }

    private Drawable decode(byte[] bytes, String contentType) throws SVGParseException {
        if (contentType.contains("svg") || new String(bytes, 0, Math.min(bytes.length, 256)).trim().startsWith("<")) {
            return new PictureDrawable(SVG.getFromInputStream(new ByteArrayInputStream(bytes)).renderToPicture());
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    /** On the main thread: the picture, or the error placeholder when it is null. */
    private void show(Uri uri, ImageView imageView, Drawable picture) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!uri.equals(LATEST.get(imageView))) {
                return;
            }
            LATEST.remove(imageView);
            if (picture != null) {
                // A Picture is drawn only in software.
                imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                imageView.setImageDrawable(picture);
            } else if (placeHolderError != 0) {
                imageView.setImageResource(placeHolderError);
            }
        });
    }
}
