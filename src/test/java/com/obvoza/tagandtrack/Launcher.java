package com.obvoza.tagandtrack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.ApiServer;
import util.PrefStore;

/**
 * The app's start in its host, Robolectric (README: mvn -B -q test -Dtest=Launcher). With the
 * stand-in API server running and urfPref pointing at it, it starts the manifest's launcher
 * activity, ends the intro video as a media player would (Robolectric's VideoView never ends by
 * itself), follows the screens opened in turn, and draws the one reached to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /** Starts the app and returns the screen it reaches. */
    static Activity start() throws Exception {
        ApiServer server = ApiServer.shared();
        server.reset();
        Context app = RuntimeEnvironment.getApplication();
        new PrefStore(app).saveString("urfPref", server.url());
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (next != null) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            VideoView video = screen.findViewById(R.id.videoView);
            if (video != null) shadowOf(video).getOnCompletionListener().onCompletion(null);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(screen).getNextStartedActivity();
        }
        return screen;
    }

    @Test
    public void run() throws Exception {
        Activity screen = start();
        View view = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(screen.getClass().getSimpleName() + " drawn to target/screen.png");
    }
}
