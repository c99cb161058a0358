/*
 * Preference screen that loads the app's preferences from XML, writes their defaults and shows the
 * current value of seven preferences as their summaries. One SummaryUpdater, held in a static
 * field, is created in onCreate and attached by bindSummary. bindSummary also runs it once, so
 * summaries are filled before any change. On KitKat and newer the plugin list and the live
 * autoplay checkbox are removed from their groups, and two contact entries get click listeners.
 */
package pl.mirotro.live;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import pl.mirotro.R;

public class SettingsFragment extends PreferenceFragment
{
    /**
     * Shared by every bound preference. Being static, it is replaced each time a SettingsFragment
     * is created.
     */
    private static Preference.OnPreferenceChangeListener summaryListener = null;
    private SharedPreferences prefs = null;
    private SharedPreferences.OnSharedPreferenceChangeListener prefsChangeListener;

    /**
     * Reads the stored string value and passes it to the listener as if it had just changed. This
     * also installs the listener for later edits.
     */
    private static void bindSummary(Preference pref)
    {
        // we need to set the starting preference values in the summary field
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pref.getContext());
        String curVal = prefs.getString(pref.getKey(), "");
        pref.setOnPreferenceChangeListener(summaryListener);
        summaryListener.onPreferenceChange(pref, curVal);
    }

    private class SummaryUpdater implements Preference.OnPreferenceChangeListener
    {
        @Override
        public boolean onPreferenceChange(Preference pref, Object value)
        {
            // special code for ListPreference fields since they need to be handled in a unique manner
            if (pref instanceof ListPreference)
            {
                ListPreference conv = (ListPreference)pref;
                // The summary shows the label, not the stored value: a value at index 1 of the
                // entry values shows entries[1], and a value that is not found clears the summary.
                int idx = conv.findIndexOfValue(value.toString());
                pref.setSummary((idx >= 0) ? conv.getEntries()[idx] : null);
            }
            else
            {
                pref.setSummary(value.toString());
            }   // general code for all other fields

            // Returning true lets the new value be saved.
            return(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The fragment is not retained, so the screen is built again when the activity is
        // recreated.
        setRetainInstance(false);

        addPreferencesFromResource(R.xml.android_preferences);
        // Kept in a field so that onDestroy can unregister its listener.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // fill in default values of preferences from XML file
        PreferenceManager.setDefaultValues(getActivity().getApplicationContext(), R.xml.android_preferences, true);

        // Must be created before the bindSummary calls below, which read it.
        summaryListener = new SummaryUpdater();

        bindSummary(findPreference(getString(R.string.pref_key_page_list)));
        bindSummary(findPreference(getString(R.string.pref_key_plugins_list)));
        bindSummary(findPreference(getString(R.string.pref_key_back_to_main_list)));
        bindSummary(findPreference(getString(R.string.pref_key_back_hold_list)));
        bindSummary(findPreference(getString(R.string.pref_key_pages_forum_default_site_list)));
        bindSummary(findPreference(getString(R.string.pref_key_pages_youtube_num_columns_list)));
        bindSummary(findPreference(getString(R.string.pref_key_pages_calendar_default_mode_list)));

        // The troubleshooting screen is the parent of the plugin list, so the list is removed
        // through it.
        PreferenceScreen slowPrefs = (PreferenceScreen)findPreference(getString(R.string.pref_key_screen_troubleshooting));

        // remove the plugin list and the live video autoplay option
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)   // KitKat
        {
            // The plugin list was already bound above, so it is bound first and removed
            // afterwards.
            slowPrefs.removePreference((ListPreference)findPreference(getString(R.string.pref_key_plugins_list)));

            // remove only 'Autoplay', not its category
            CheckBoxPreference liveAutoplay = (CheckBoxPreference)findPreference(getString(R.string.pref_key_live_video_autoplay));
            PreferenceGroup liveGroup = (PreferenceGroup)findPreference(getString(R.string.pref_key_category_live));
            liveGroup.removePreference(liveAutoplay);
        }

        // Each contact entry gets its own click listener, built with this fragment.
        findPreference("pref_intent_contact").setOnPreferenceClickListener(new SettingsContactClickListener(this));
        findPreference("pref_intent_contact_forum").setOnPreferenceClickListener(new ForumContactClickListener(this));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        prefs.unregisterOnSharedPreferenceChangeListener(prefsChangeListener);
    }

}
