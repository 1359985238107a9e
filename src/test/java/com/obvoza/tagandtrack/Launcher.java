package com.obvoza.tagandtrack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.squareup.picasso.PicassoProvider;

import Networking.RetrofitClient;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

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
public class Launcher extends HostedTest {

    /** The last MainActivity logIn opened, to take it through its lifecycle as the system does. */
    static ActivityController<MainActivity> mainController;

    /** WorkManager's threads (its tasks and workers), which count the ones under way. */
    static final AtomicInteger working = new AtomicInteger();
    static final Executor WORK = new Executor() {
        final Executor threads = Executors.newCachedThreadPool();

        @Override
        public void execute(Runnable task) {
            working.incrementAndGet();
            threads.execute(() -> {
                try {
                    task.run();
                } finally {
                    working.decrementAndGet();
                }
            });
        }
    };

    /**
     * The host's part before the app runs: the stand-in server with its first state, urfPref
     * pointing at it, and WorkManager started as the manifest's start-up provider does on a device
     * (Robolectric runs no providers), and Picasso's provider run, which gives Picasso.get() its
     * context. The previous run's WorkManager chains are dropped.
     */
    static ApiServer host() throws Exception {
        ApiServer server = ApiServer.shared();
        Context app = RuntimeEnvironment.getApplication();
        new PrefStore(app).saveString("urfPref", server.url());
        server.reset();
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(WORK).setTaskExecutor(WORK).build());
        // initialize hands back the JVM's first WorkManager, with the previous run's chains.
        WorkManager.getInstance(app).cancelAllWork().getResult().get();
        Robolectric.setupContentProvider(PicassoProvider.class);
        return server;
    }

    /** Lets the main looper run the server's answers until the condition holds (20 s at most: a loaded machine answers slowly). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("condition not met in 20 s");
    }

    /**
     * No call of the app is under way (on the shared client, or any other client's call on an
     * OkHttp thread), no WorkManager task or worker runs, and the main looper has run their answers.
     */
    static boolean settled() {
        Dispatcher calls = ((OkHttpClient) RetrofitClient.with(RuntimeEnvironment.getApplication()).getClient(null).callFactory()).dispatcher();
        return calls.runningCallsCount() + calls.queuedCallsCount() == 0 && working.get() == 0
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http"))
                && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** The newest dialog on screen that holds the view, or null. */
    static Dialog shownDialog(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        return null;
    }

    /**
     * Waits for a dialog on screen that holds the view and returns it: a dialog is found by what
     * it holds, as another (the progress dialog of a call) may come after it.
     */
    static Dialog dialog(int id) throws InterruptedException {
        until(() -> shownDialog(id) != null);
        return shownDialog(id);
    }

    /** Waits for a dialog on screen that holds the view and taps the view. */
    static void tapInDialog(int id) throws InterruptedException {
        dialog(id).findViewById(id).performClick();
    }

    /** Makes the fragment's view again while the fragment is kept, as on return from the back stack. */
    static void remakeView(Fragment page) {
        page.getParentFragmentManager().beginTransaction().detach(page).commitNow();
        page.getParentFragmentManager().beginTransaction().attach(page).commitNow();
    }

    /** Fills the login form and taps Log in. */
    static LoginScreen tryLogIn(String email, String password, boolean rememberMe) {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ((EditText) login.findViewById(R.id.email_login)).setText(email);
        ((EditText) login.findViewById(R.id.password_login)).setText(password);
        if (rememberMe) login.findViewById(R.id.remember_me).performClick();
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /**
     * Logs in on the login screen as a user does and returns the MainActivity it opens, once it
     * has loaded (its calls ended and their answers run), as a user waits before tapping.
     */
    static MainActivity logIn(String email, String password) throws Exception {
        LoginScreen login = tryLogIn(email, password, false);
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        mainController = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        until(Launcher::settled);
        return mainController.get();
    }

    /** Starts the app and returns the screen it reaches. */
    static Activity start() throws Exception {
        host();
        Context app = RuntimeEnvironment.getApplication();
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
