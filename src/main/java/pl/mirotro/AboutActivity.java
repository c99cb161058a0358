/*
 * Shows the about screen. It picks a theme before the layout is built and installs the toolbar as
 * the action bar, whose up arrow acts as back. It hosts one about fragment in the content area and
 * reports start and stop to analytics.
 */
package pl.mirotro;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import pl.mirotro.live.AboutFragment;
import pl.mirotro.tools.ToolUtils;

public class AboutActivity extends ThemeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only legacy devices read the saved theme preference, which defaults to MIXED. Every
        // other device gets MIXED, and anything but DARK falls to the default AppTheme below.
        ToolUtils.ThemeMode mode = ToolUtils.isLegacyDevice(getApplicationContext()) ? (
                ToolUtils.ThemeMode.valueOf(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("sensor_theme", ToolUtils.ThemeMode.MIXED.name()))) : ToolUtils.ThemeMode.MIXED;
        switch (mode) {
            case DARK:
                setTheme(R.style.AppDarkTheme);
                break;
            default:
                setTheme(R.style.AppTheme);
                break;
        }
        // setTheme runs before super.onCreate so the chosen style applies to every view inflated
        // afterwards.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only on first creation.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction()
                    .replace(R.id.content, new AboutFragment()).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(getApplicationContext()).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(getApplicationContext()).reportActivityStop(this);
    }
}
