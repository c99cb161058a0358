/*
 * Shows the settings screen. On legacy devices it picks its theme from the stored preference, and
 * it sets the toolbar as the action bar with an up arrow. It hosts one settings fragment and keeps
 * a reference to it in a field. The options menu adds an about entry that opens the about screen,
 * and start and stop are reported to analytics.
 */
package pl.mirotro;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import pl.mirotro.live.SettingsFragment;
import pl.mirotro.tools.ToolUtils;

public class SettingsActivity extends ThemeActivity {

    SettingsFragment settingsFragment;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_settings, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and about are consumed here and return true; any other item goes to the superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_about:
                startActivity(new Intent(getApplicationContext(), AboutActivity.class));
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Anything but DARK, including the MIXED forced on every non-legacy device, selects
        // AppTheme. setTheme must run before super.onCreate inflates any views.
        ToolUtils.ThemeMode mode = ToolUtils.isLegacyDevice(getApplicationContext()) ? (
                ToolUtils.ThemeMode.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("sensor_theme", ToolUtils.ThemeMode.MIXED.name()))) : ToolUtils.ThemeMode.MIXED;
        switch (mode) {
            case DARK:
                setTheme(R.style.AppDarkTheme);
                break;
            default:
                setTheme(R.style.AppTheme);
                break;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content);

        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On first creation a new fragment is added. After recreation the restored one is looked
        // up instead, so the field points at the fragment actually shown and no duplicate is
        // added.
        if (savedInstanceState == null) {
            settingsFragment = new SettingsFragment();
            getFragmentManager().beginTransaction()
                    .replace(R.id.content, settingsFragment).commit();

        } else {
            settingsFragment = (SettingsFragment) getFragmentManager().findFragmentById(R.id.content);
        }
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
