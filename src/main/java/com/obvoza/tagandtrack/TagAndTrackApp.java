/*
 * Application class that starts the Lokalise translation SDK once per process and sets its locale
 * from the language saved in PrefStore.
 */
package com.obvoza.tagandtrack;

import android.app.Application;

import com.lokalise.sdk.Lokalise;

import util.PrefStore;

public class TagAndTrackApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initLokalise();
        Lokalise.setLocale(new PrefStore(this).getLang());
    }

    private void initLokalise() {
        Lokalise.init(this, "YOUR_LOKALISE_SDK_TOKEN", "YOUR_LOKALISE_PROJECT_ID");
        Lokalise.setPreRelease(false);
        Lokalise.updateTranslations();
        Lokalise.setLocale(new PrefStore(getBaseContext()).getLang());
    }
}
