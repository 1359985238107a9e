/*
 * Launch screen that decides where the user goes next. With no stored access token it opens
 * LoginScreen, with a valid session it opens MainActivity, and otherwise it calls
 * setNotificationToken(false). onCreate works out isSessionExpired from the stored LoginTime.
 * initUI runs on every onResume and either plays the bundled intro video (when there is no token)
 * or routes at once. Video completion routes through startNextActivity and a playback error
 * through showSplashImage, and both make the same three-way choice.
 */
package com.obvoza.tagandtrack;

import Base.BaseActivity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

public class SplashScreen extends BaseActivity {

    VideoView videoView;
    /**
     * The field starts as true, so a missing LoginTime counts as expired; onCreate overwrites it
     * only when LoginTime exists.
     */
    boolean isSessionExpired = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        videoView = findViewById(R.id.videoView);
        // The "add_device" flag is cleared every time this screen is created.
        store.setBoolean("add_device", false);
        changeLanguage(store.getLang());
        // With "REMEMBERME" the limit is 12 by hourDifference, otherwise 30 by minuteDifference.
        // Reaching the limit exactly already counts as expired.
        if (store.getBoolean("REMEMBERME")) {
            String loginTime = store.getString("LoginTime", null);
            if (loginTime != null) {
                // The current time is passed as epoch milliseconds in string form, because
                // hourDifference and minuteDifference take String arguments. For example, a
                // difference of 11 hours gives "not expired", so a user with a token goes to
                // MainActivity.
                long diff = hourDifference(loginTime, String.valueOf(System.currentTimeMillis()));
                if (diff >= 12)
                    isSessionExpired = true;
                else
                    isSessionExpired = false;
                // The flag is saved only when LoginTime exists; with no login time, the stored
                // flag keeps its earlier value.
                store.setBoolean("isSessionExpired", isSessionExpired);
            }
        } else {
            String loginTime = store.getString("LoginTime", null);
            if (loginTime != null) {
                long min = minuteDifference(loginTime, String.valueOf(System.currentTimeMillis()));
                if (min >= 30)
                    isSessionExpired = true;
                else
                    isSessionExpired = false;
                store.setBoolean("isSessionExpired", isSessionExpired);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initUI();
    }

    // initialize UI

    @Override
    protected void initUI() {
        // With a stored token the intro video is skipped completely.
        if (store.getString("access_token") != null) {
            showSplashImage();
        } else {
            startVideo();
        }
    }

    private void startVideo() {
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.app_intro_video);
        videoView.setVideoURI(uri);
        // Completion is the normal route out of the video.
        videoView.setOnCompletionListener(mp -> startNextActivity());
        videoView.setOnErrorListener(new OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so VideoView does not show its own
                // error dialog.
                videoView.stopPlayback();
                videoView.setVisibility(View.GONE);
                showSplashImage();
                return true;
            }
        });
        videoView.start();
    }
    private void showSplashImage() {

        // The routing runs on a newly started thread, and any exception is caught and printed.
        Thread myThread = new Thread() {
            @Override
            public void run() {
                try {
                    if (store.getString("access_token") == null) {
                        startActivity(new Intent(getApplicationContext(), LoginScreen.class));
                        finish();
                    } else {
                        if (!isSessionExpired) {
                            startActivity(new Intent(getApplicationContext(), MainActivity.class));
                            finish();
                        } else {
                            setNotificationToken(false);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        myThread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops here. onResume then calls initUI again, which sets the URI anew and plays
        // the video from the beginning.
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    private void startNextActivity() {
        // Prevent multiple simultaneous activity starts
        if (isFinishing()) {
            return;
        }
        if (store.getString("access_token") == null) {
            startActivity(new Intent(getApplicationContext(), LoginScreen.class));
            finish();
        } else {
            if (!isSessionExpired) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            } else {
                setNotificationToken(false);
            }
        }
    }
}
