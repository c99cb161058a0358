/*
 * Sets up process-wide services when the app starts. On older platforms it forces the overflow
 * menu, and on newer ones it turns off web content debugging. It configures the shared image
 * loader and builds the analytics tracker. The tracker is created once and handed out through a
 * synchronized lazy getter, and low memory clears the image memory cache.
 */
package pl.mirotro;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

import java.lang.reflect.Field;

public class MiroTroApplication extends Application {


    Tracker analyticsTracker;

    public static void initImageLoader(Context context) {
        // An eighth of the heap limit, in bytes, sizes the image memory cache, so a 256 MB limit
        // gives a 32 MB cache.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);
        L.writeLogs(false);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(3).threadPoolSize(5).memoryCache(new LruMemoryCache(maxMemory)).diskCacheFileNameGenerator(new Md5FileNameGenerator()).build();
        ImageLoader.getInstance().init(config);
    }

    private synchronized void initAnalytics() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        analyticsTracker = analytics.newTracker(R.xml.analytics_tracker);
        analytics.setLocalDispatchPeriod(10);
    }

    public synchronized Tracker getTracker() {
        // The tracker is built on first use if onCreate has not built it yet; synchronization
        // keeps two callers from creating two trackers.
        if (analyticsTracker == null) initAnalytics();
        return analyticsTracker;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();

        // Pretend there is no hardware menu key so the overflow menu is shown
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            try {
                ViewConfiguration config = ViewConfiguration.get(this);
                // This reflects on a private platform field. Any exception, such as the field not
                // existing, is caught and ignored, and the menu key setting then stays as it was.
                Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                if (menuKeyField != null) {
                    menuKeyField.setAccessible(true);
                    menuKeyField.setBoolean(config, false);
                }
            } catch (Exception ex) {
            }

        initImageLoader(getApplicationContext());
        initAnalytics();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            WebView.setWebContentsDebuggingEnabled(false);
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Clear ImageLoader memory cache
        ImageLoader.getInstance().clearMemoryCache();
    }

}
