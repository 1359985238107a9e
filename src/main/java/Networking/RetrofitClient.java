/*
 * Builds the Retrofit instances that the service interface runs on. with() stores the Context in a
 * static field and returns a lazily created singleton. getClient() reads the "urfPref" preference
 * to pick a base URL, then returns either one shared Retrofit built on first use or a fresh one
 * around a caller's interceptor. Both paths use 300-second timeouts, an accept-all in-memory
 * cookie store, the optional loopback redirect and body logging in debuggable builds. The other
 * helpers cover cookie persistence in SharedPreferences, disk caching, offline cache rules and a
 * network check.
 */
package Networking;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.obvoza.tagandtrack.R;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.ConnectionPool;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import util.PrefStore;

public final class RetrofitClient {
    private static final String CACHE_CONTROL = "Cache-Control";

    /**
     * Static and package-visible. Once set, getClient() keeps returning it, so its base URL stays
     * the one chosen on the first call even if urfPref changes later.
     */
    static  Retrofit retrofit;
    private static RetrofitClient instance;
    /**
     * Replaced on every with() call, so preference reads, the cache directory and the debug flag
     * all use the most recent Context passed in.
     */
    private static Context mContext;
    // Set when urfPref holds this machine's URL: sends every call, absolute URLs included, there.
    private static Interceptor toLocal;

    public RetrofitClient() {
        super();
    }

    public static RetrofitClient with(Context context) {
        if (instance == null) {
            instance = new RetrofitClient();
        }
        mContext = context;
        return instance;
    }

    /**
     * Requires with() to have set mContext first, since PrefStore is built from it.
     */
    public Retrofit getClient(Interceptor interceptor) {
        String baseUrl;
        PrefStore prefStore=new PrefStore(mContext);
        // Defaults to "Production" when unset. Matching is exact and case-sensitive, so
        // "production" falls through to the last branch.
        String url=prefStore.getString("urfPref","Production");
        if (url.equals("Production")) {
            baseUrl = "https://api.example";
        } else if (url.equals("Development")) {
            baseUrl = "https://dev.api.example";
        }else if (url.equals("Obvoza production")){
            baseUrl = "https://app.service.example";
        }else if (url.equals("Staging2")){
            baseUrl = "https://stg.api.example/";
        }else if (url.matches("http://(localhost|127\\.0\\.0\\.1)(:\\d+)?/")){
            baseUrl = url;
            HttpUrl local = HttpUrl.get(url);
            // Keeps each request's path and query but swaps in the loopback scheme, host and port,
            // so absolute-URL endpoints are redirected too.
            toLocal = chain -> chain.proceed(chain.request().newBuilder().url(chain.request().url().newBuilder()
                    .scheme(local.scheme()).host(local.host()).port(local.port()).build()).build());
        }
        else {
            baseUrl = "https://test.api.example/";
        }
        // Only the first call builds the shared instance; later calls still compute baseUrl but do
        // not apply it to that instance.
        if (retrofit == null)
            retrofit = provideRetrofit(baseUrl);

        // A non-null interceptor gets a new Retrofit and OkHttpClient on every call, each with its
        // own cookie store, so cookies are not shared with the shared client.
        return interceptor == null ? retrofit : provideRetrofit(baseUrl, interceptor);
    }

    private Retrofit provideRetrofit(String base_url) {
        // Checked again here, so a repeated call returns the existing instance unchanged, whatever
        // base_url it receives.
        if (retrofit == null) {
            OkHttpClient.Builder builder =  new OkHttpClient().newBuilder()
                    .connectTimeout(300, TimeUnit.SECONDS)
                    .readTimeout(300, TimeUnit.SECONDS)
                    .writeTimeout(300, TimeUnit.SECONDS);

            // Cookies from any response, such as a login, are kept in memory and replayed on later
            // requests to matching hosts; they are gone when the process ends.
            CookieManager cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            builder = builder.cookieJar(new JavaNetCookieJar(cookieManager));
            // Application interceptors run in the order added, so the loopback rewrite happens
            // first and the log shows the rewritten URL.
            if (toLocal != null) builder.addInterceptor(toLocal);
            builder.addInterceptor(provideHttpLoggingInterceptor());
            retrofit = (new Retrofit.Builder()).baseUrl(base_url).client(builder.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        return retrofit;
    }

    private Retrofit provideRetrofit(String base_url, Interceptor interceptor) {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                .connectTimeout(300, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS);

        // The caller's interceptor is added first, so it sees the request before the loopback
        // rewrite and the logging.
        if (interceptor != null) {
            builder.addInterceptor(interceptor);
        }
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        builder = builder.cookieJar(new JavaNetCookieJar(cookieManager));
        if (toLocal != null) builder.addInterceptor(toLocal);
        builder.addInterceptor(provideHttpLoggingInterceptor());
        return (new Retrofit.Builder()).baseUrl(base_url).client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Builds a client that keeps cookies in SharedPreferences through the two interceptor classes
     * below. It adds a disk cache, a pool holding up to 100 idle connections for 30 seconds each,
     * and retry on connection failure.
     */
    private OkHttpClient provideOkHttpClient() {
        OkHttpClient.Builder builder =  new OkHttpClient().newBuilder()
                .connectTimeout(300, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS);

        builder.interceptors().add(new AddCookiesInterceptor());
        builder.interceptors().add(new ReceivedCookiesInterceptor());
        return  builder.cache(provideCache())
                .connectionPool(new ConnectionPool(100, 30, TimeUnit.SECONDS))
                .retryOnConnectionFailure(true)
                .addInterceptor(provideHttpLoggingInterceptor())
                .build();
    }

    private Cache provideCache() {
        Cache cache = null;
        try {
            // 10 MB space
            cache = new Cache(new File(mContext.getCacheDir(), "http-cache"), 10 * 1024 * 1024);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception leaves this null, and a null cache leaves the client without caching.
        return cache;
    }

    public class AddCookiesInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            HashSet<String> preferences = getCookies(mContext);
            for (String cookie : preferences) {
                // Each stored string goes out as its own Cookie header, exactly as
                // ReceivedCookiesInterceptor saved it.
                builder.addHeader("Cookie", cookie);
            }
            return chain.proceed(builder.build());
        }

    }
    public class ReceivedCookiesInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());

            // Replaces the stored set with this response's Set-Cookie values instead of merging. A
            // response without any leaves the stored set untouched.
            if (!response.headers("Set-Cookie").isEmpty()) {
                HashSet<String> cookies = new HashSet<>();

                for (String header : response.headers("Set-Cookie")) {
                    cookies.add(header);
                }

                setCookies(mContext,cookies);
            }
            return response;
        }
    }

    public static HashSet<String> getCookies(Context context){
        // Reads the "cookies" key of the private COOKIES_PREF file, or returns a new empty set
        // when nothing has been saved.
        SharedPreferences cookie_prefs = context.getSharedPreferences("COOKIES_PREF", Context.MODE_PRIVATE);
        return (HashSet) cookie_prefs.getStringSet("cookies", new HashSet<String>());
    }

    public static boolean setCookies(Context context,HashSet<String> cookies){
        SharedPreferences cookie_prefs = context.getSharedPreferences("COOKIES_PREF", Context.MODE_PRIVATE);
        // commit() writes synchronously and returns whether the write succeeded.
        return cookie_prefs.edit().putStringSet("cookies", cookies).commit();
    }

    private HttpLoggingInterceptor provideHttpLoggingInterceptor() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // BODY logs the headers and full bodies of every call, Authorization values included. With
        // mContext null, isDebuggable() is false and nothing is logged.
        httpLoggingInterceptor.setLevel(isDebuggable()
                ? HttpLoggingInterceptor.Level.BODY
                : HttpLoggingInterceptor.Level.NONE);
        return httpLoggingInterceptor;
    }

    private boolean isDebuggable() {
        return mContext != null
                && (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
    private Dispatcher getDispatcher() {
        // At most 20 calls run at once overall but only one per host, so calls to the same API
        // host run one after another.
        final Dispatcher dispatcher = new Dispatcher(Executors.newFixedThreadPool(20));
        dispatcher.setMaxRequests(20);
        dispatcher.setMaxRequestsPerHost(1);
        return dispatcher;
    }

    private Interceptor provideCacheInterceptor() {
        return chain -> {
            // Adds a User-Agent carrying the app name, then overwrites the response's
            // Cache-Control with max-age=86400 (one day in seconds). The cache then treats each
            // reply as fresh for a day, whatever the server sent.
            Response response = chain.proceed(chain.request()
                    .newBuilder()
                    .addHeader("User-Agent", mContext.getString(R.string.app_name))
                    .build());

            // re-write response header to force use of cache
            CacheControl cacheControl = new CacheControl.Builder()
                    .maxAge(1, TimeUnit.DAYS)
                    .build();


            return response.newBuilder()
                    .header(CACHE_CONTROL, cacheControl.toString())
                    .build();
        };
    }

    private Interceptor provideOfflineCacheInterceptor() {
        return chain -> {
            Request request = chain.request()
                    .newBuilder()
                    .addHeader("User-Agent", mContext.getString(R.string.app_name))
                    .build();
            boolean connection = checkIfHasNetwork(mContext);
            // Offline requests ask for max-stale=604800 (seven days in seconds), so the cache may
            // serve replies up to a week past expiry. Online requests pass through with only the
            // User-Agent added.
            if (!connection) {
                CacheControl cacheControl = new CacheControl.Builder()
                        .maxStale(7, TimeUnit.DAYS)
                        .build();

                request = request.newBuilder()
                        .cacheControl(cacheControl)
                        .build();
            }

            return chain.proceed(request);
        };
    }

    private boolean checkIfHasNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // On API 23 and above, the active network counts only if it uses Wi-Fi or cellular
        // transport, so an Ethernet-only network gives false. Older versions fall back to
        // NetworkInfo.isConnected().
        if (Build.VERSION.SDK_INT >= 23) {
            final Network n = cm != null ? cm.getActiveNetwork() : null;
            if (n != null) {
                final NetworkCapabilities nc = cm.getNetworkCapabilities(n);
                if (nc != null) {
                    if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else {
                        return nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            NetworkInfo activeNetwork = null;
            if (cm != null) {
                activeNetwork = cm.getActiveNetworkInfo();
            }
            return activeNetwork != null && activeNetwork.isConnected();
        }

    }
    private String getCreatedAt(String date) {
        // The first pattern expects a leading space and a day-month-year date separated by spaces.
        // The second takes the hyphenated form found in cookie Expires values. Both read the text
        // as UTC.
        SimpleDateFormat dateFormat = new SimpleDateFormat(" EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.getDefault());
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
        dateFormat2.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
        // Formats in the device's default zone and locale; h gives an hour from 1 to 12.
        SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy h:mm:ss");
        Date value = null;
        try {
            value = dateFormat.parse(date);
        } catch (ParseException e) {
            try {
                value = dateFormat2.parse(date);
            } catch (ParseException parseException) {
                parseException.printStackTrace();
            }
        }
        return formatter.format(value);
    }
    /**
     * An in-memory jar holding a single session. It captures cookies only from responses whose
     * path ends in "login" or "verify", replacing the previous list, and returns them on every
     * other request.
     */
    private static class SessionCookieJar implements CookieJar {

        private List<Cookie> cookies;

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

            String urlString = url.encodedPath();

            // "/api/v3/user/login" and "/api/v3/user/verify" both match;
            // "/api/internal/v1/user/logout" does not, since it ends in "out".
            if (urlString.endsWith("login") || urlString.endsWith("verify")) {
                this.cookies = new ArrayList<>(cookies);
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            // Login and verify requests are sent without the stored session cookies
            if (!url.encodedPath().endsWith("login") && !url.encodedPath().endsWith("verify") && cookies != null) {
                return cookies;
            }
            return Collections.emptyList();
        }
    }

}
