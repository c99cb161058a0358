/*
 * Builds the About preference screen from about_preferences and wires up each entry. The store,
 * contact, two forum, changelog and about entries get click listeners that receive this fragment,
 * which they use to start activities or show dialogs. The version entry only gets a summary.
 */
package pl.mirotro.live;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import pl.mirotro.R;
import pl.mirotro.tools.ToolUtils;

public class AboutFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Not retained, so onCreate runs again after recreation and reattaches every listener.
        setRetainInstance(false);

        // Must run before any findPreference call, because findPreference searches the screen this
        // loads.
        addPreferencesFromResource(R.xml.about_preferences);

        // Each key must exist in about_preferences. findPreference returns null otherwise and the
        // next call throws.
        Preference myPref = findPreference("pref_intent_play_store");
        myPref.setOnPreferenceClickListener(new PlayStoreClickListener(this));

        myPref = findPreference("pref_intent_contact");
        myPref.setOnPreferenceClickListener(new ContactClickListener(this));

        myPref = findPreference("pref_intent_contact_forum");
        // ForumContactClickListener accepts any PreferenceFragment, so this fragment can be passed
        // to it.
        myPref.setOnPreferenceClickListener(new ForumContactClickListener(this));

        myPref = findPreference("pref_intent_contact_forum_2");
        myPref.setOnPreferenceClickListener(new ForumContact2ClickListener(this));

        myPref = findPreference("pref_intent_changelog");
        myPref.setOnPreferenceClickListener(new ChangelogClickListener(this));

        // The version entry gets no click listener; only its summary is set.
        myPref = findPreference("pref_intent_version");
        // The version name fills the resource format. For example, a pattern "Version %s" with
        // "2.1" gives "Version 2.1".
        myPref.setSummary(String.format(getString(R.string.pref_content_intent_version),
                ToolUtils.getVersionName(getActivity())));

        myPref = findPreference("pref_intent_about");
        myPref.setOnPreferenceClickListener(new AboutPreferenceListener(this));
    }
}
