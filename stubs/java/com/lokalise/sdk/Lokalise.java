// Stand-in for the Lokalise SDK's com.lokalise.sdk.Lokalise: the translation service isn't here.
// The app's string resources are its translations, so there is nothing to fetch: init keeps the
// application, and setLocale makes the language the default locale and the locale of the
// application's resources.
package com.lokalise.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public final class Lokalise {
    private static Context appContext;

    private Lokalise() {
    }

    public static void init(Context context, String sdkToken, String projectId) {
        appContext = context.getApplicationContext();
    }

    /** Pre-release bundles are a service setting; there is no service. */
    public static void setPreRelease(boolean preRelease) {
    }

    /** The translations are the app's own resources; there is nothing to download. */
    public static void updateTranslations() {
    }

    public static void setLocale(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        if (appContext != null) {
            Resources resources = appContext.getResources();
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
