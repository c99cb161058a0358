package pl.mirotro;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.google.android.gms.analytics.j;
import com.google.android.gms.analytics.n;

import java.lang.reflect.Field;

public class MiroTroApplication extends Application {


    n analyticsTracker;

    /**
     * The memory cache gets one eighth of the heap limit. For example, a 256 MB maxMemory gives a
     * 32 MB cache.
     */
    public static void initImageLoader(Context context) {
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);
        com.b.a.c.c.b(false);
        e_2 config = new e_2.a(context).b(3).a(5).a(new com.b.a.a.b.a.b(maxMemory)).a(new com.b.a.a.a.b.c()).a();
        d_2.a().a(config);
    }

    /**
     * Synchronized with getTracker, which creates the tracker lazily and only while it is still
     * null.
     */
    private synchronized void initAnalytics() {
        j analytics = j.a(this);
        analyticsTracker = analytics.a(R.xml.analytics_tracker);
        analytics.b(10);
    }

    public synchronized n getTracker() {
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
                // The field is private and may be absent. Any reflection failure is swallowed, and
                // the device keeps its real menu-key behaviour.
                ViewConfiguration config = ViewConfiguration.get(this);
                Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                if (menuKeyField != null) {
                    menuKeyField.setAccessible(true);
                    menuKeyField.setBoolean(config, false);
                }
            } catch (Exception ex) {
            }

        initImageLoader(getApplicationContext());
        initAnalytics();

        // This call exists only from KitKat, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            WebView.setWebContentsDebuggingEnabled(false);
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Clear ImageLoader memory cache
        d_2.a().b();
    }

}
