package pl.mirotro.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import pl.mirotro.MiroTroApplication;
import pl.mirotro.R;

/**
 * A collection of static tools used throughout the application.
 */
public class ToolUtils {

    public static final HttpTransport httpTransport = new NetHttpTransport();
    public static final JsonFactory jsonFactory = new JacksonFactory();

    private static YouTube youTube = null;
    /**
     * Bound to the main looper, so work posted from any thread runs on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Boolean singleCore = null;
    private static String scriptCache;


    public enum ThemeMode {
        MIXED,
        DARK
    }

    /**
     * Returns the resource id that the theme attribute resolves to, or -1 when the current theme
     * does not define it. References are followed, so the id is that of the final resource.
     */
    public static int resolveThemeAttribute(Context context, int attrResId) {
        TypedValue themeValue = new TypedValue();

        if (context.getTheme().resolveAttribute(
                attrResId,
                themeValue,
                true)) {

            return themeValue.resourceId;
        }
        else {
            return -1;
        }
    }

    /**
     * Builds a VIEW intent for a YouTube link, using the YouTube preferences, which both default
     * to true.
     */
    public static Intent createYouTubeIntent(Context context, Uri uri) {
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // Only links with a v query parameter carry a video id, so the player extras are added
        // only to those.
        if (uri.getQueryParameter("v") != null) {
            // Add intent extras if there is a v parameter i.e. there is a video id.
            intent.putExtra("finish_on_ended", false);

            intent.putExtra(
                    "force_fullscreen",
                    prefs.getBoolean(context.getString(R.string.pref_key_yt_force_fullscreen), true));
        }

        // The official app is targeted only if it can resolve the intent. Otherwise the package is
        // cleared so any handler, such as a browser, can open the link.
        if (prefs.getBoolean(context.getString(R.string.pref_key_yt_force_official), true)) {
            intent.setPackage("com.google.android.youtube");

            List<ResolveInfo> list = context.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            if (list == null || list.isEmpty()) {
                intent.setPackage(null);
            }
        }

        return intent;
    }

    /**
     * Groups digits for the default locale, e.g. 1234567 becomes "1,234,567" under a US locale.
     * Precision is not limited to long.
     */
    public static String formatNumber(BigInteger number) {
        return NumberFormat.getInstance().format(number);
    }

    public static void applyNavigationBarColor(Activity activity) {
        // The navigation bar color can only be set from API 21. Earlier versions are left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setNavigationBarColor(
                    activity.getResources().getColor(R.color.jr_color_primary_dark));

        }
    }

    /**
     * Shows a toast with the given resource and duration.
     */
    public static void showToastResource(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    /**
     * Shows a toast with the given text and duration.
     */
    public static void showToastText(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /**
     * Sets the given screen name on the tracker and sends a screen view hit.
     *
     * @param context the context to retrieve the tracker.
     */
    public static synchronized void trackScreen(Context context, String name) {
        // Holds the class lock together with getTracker, so screen hits from different threads are
        // sent one at a time.
        com.google.android.gms.analytics.Tracker tracker = ToolUtils.getTracker(context);
        tracker.setScreenName(name);
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Grows the given view group by one pixel on the main thread, then sets its
     * height to match the parent.
     */
    public static void scheduleHeightAdjust(ViewGroup viewGroup) {
        getMainHandler().post(new ViewHeightBumper(viewGroup));
    }

    /**
     * Built on first use and reused after that. The requests carry no credentials, because the
     * initializer changes nothing.
     */
    public static YouTube getYouTubeService() {
        if (youTube == null) {
            youTube = new YouTube
                    .Builder(
                    ToolUtils.httpTransport,
                    ToolUtils.jsonFactory,
                    new NoOpRequestInitializer())
                    .setApplicationName(null)
                    .build();
        }
        return youTube;
    }

    /**
     * Injects the script into the given webView without a suffix.
     *
     * @param webView script is intended to be injected into.
     */
    public static void loadScript(WebView webView) {
        injectScript(webView, "");
    }

    /**
     * Injects the bundled javascript into the given webView, followed by
     * the given suffix. The script is read once and then cached.
     *
     * @param webView    script is intended to be injected into.
     * @param suffix text appended to the script.
     */
    public static void injectScript(WebView webView, String suffix) {

        // The script is cached once for all WebViews. Each call appends its own suffix and a
        // trailing space to the cached text.
        if (scriptCache != null) {
            // Cache hit
            webView.loadUrl(scriptCache + suffix + " ");
            return;
        }

        try {
            InputStream inputStream = webView
                    .getContext()
                    .getResources()
                    .openRawResource(R.raw.ytl_min);

            int size = inputStream.available();
            byte[] buffer = new byte[size];

            inputStream.read(buffer);
            inputStream.close();

            // The javascript: scheme makes loadUrl run the text as script in the current page. On
            // IOException nothing is loaded and the cache stays empty, so the next call reads the
            // resource again.
            scriptCache = "javascript:" + new String(buffer);
            webView.loadUrl(scriptCache + suffix + " ");

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Helper method for the associated variable, if it has
     * already been retrieved it avoids looking up the number.
     *
     * @return boolean indicating if the device is a single core
     * device or not using the number of cores of the CPU.
     **/
    public static boolean isSingleCore() {
        // Looked up once and cached. For example, 1 available processor gives true and 2 gives
        // false.
        if (singleCore == null) {
            singleCore = Runtime.getRuntime().availableProcessors() < 2;
        }
        return singleCore;
    }

    /**
     * Checks that the device is ARM v7 and has a suitable Adobe Flash Player.
     */
    public static boolean supportsFlashPlayer(Context context) {
        // Both conditions are required. The ABI check runs first and needs no package lookup.
        return isArmV7() && hasFlashPlayer(context);
    }

    /**
     * Checks that exactly one of the arguments is true.
     *
     * @param args boolean arguments.
     * @return true if exactly one of the arguments is true, false otherwise.
     */
    public static boolean exactlyOne(boolean... args) {
        // No arguments give false. (true, false, true) counts 2 and also gives false.
        int trues = 0;

        for (boolean bool : args) {
            if (bool) {
                trues++;
            }
        }

        return trues == 1;
    }

    /**
     * Checks that the Adobe Flash Player is installed and recent enough.
     */
    public static boolean hasFlashPlayer(Context context) {
        // A device with version code 111115081 or higher passes both version checks. Anything from
        // 111112000 to 111115080 fails the second one.
        return isFlashInstalled(context)
                && hasLatestFlash(context)
                && hasModernFlash(context);
    }

    /**
     * Checks whether the device supports ARM v7.
     */
    public static boolean isArmV7() {
        String cpuOne = Build.CPU_ABI;
        String cpuTwo = Build.CPU_ABI2;

        // Either ABI may match. Locale.US keeps the lowercasing independent of the device locale.
        return (cpuOne != null && cpuOne.toLowerCase(Locale.US).contains("armeabi-v7"))
                || (cpuTwo != null && cpuTwo.toLowerCase(Locale.US).contains("armeabi-v7"));
    }

    /**
     * Checks whether the Adobe Flash Player is installed.
     */
    public static boolean isFlashInstalled(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo("com.adobe.flashplayer", 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Helper method to retrieve the main handler of this application, so that a
     * new instance of Handler does not have to be retrieved each time
     * it's needed here.
     */
    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Checks that the installed Flash Player has at least version code 111115081.
     */
    public static boolean hasModernFlash(Context context) {

        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo("com.adobe.flashplayer", 0);
            return info != null && info.versionCode >= 111115081;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Checks that the installed Flash Player has at least version code 111112000.
     */
    public static boolean hasLatestFlash(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo("com.adobe.flashplayer", 0);
            return info != null && info.versionCode >= 111112000;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Always returns false.
     */
    public static boolean isLegacyDevice(Context context) {
        return false;
    }

    /**
     * Check to see if there is a valid MiroTro Key installed, performed
     * using package name and originating signature.
     *
     * @param context for package manager.
     * @return true if a valid MiroTro Key is installed, false otherwise.
     */
    public static boolean isKeyInstalled(Context context) {

        PackageManager pm = context.getPackageManager();

        // Only the two listed package names count, and their signature must match this app's. The
        // first match ends the scan.
        for (PackageInfo packageInfo : pm.getInstalledPackages(PackageManager.GET_DISABLED_COMPONENTS)) {

            if (packageInfo.packageName.equals("pl.mirotro.key")
                    || packageInfo.packageName.equals("pl.mirotro.key.d")) {

                int result = pm.checkSignatures(
                        context.getPackageName(),
                        packageInfo.packageName);

                if (result == PackageManager.SIGNATURE_MATCH) {
                    return true;
                }
            }
        }

        return false;
    }

    public static String getVersionName(Context context) {
        // This placeholder is returned when the package lookup fails.
        String versionName = "versionName";
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getVersionCode(Context context) {
        // 0 is returned when the package lookup fails.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * The context must be the MiroTroApplication instance itself. Any other Context fails the cast
     * with ClassCastException.
     */
    synchronized public static com.google.android.gms.analytics.Tracker getTracker(Context context) {
        return ((MiroTroApplication) context).getTracker();
    }
}
