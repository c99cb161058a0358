/*
 * Settings listener that builds a contact URI by formatting mirotro_contact_link with the app
 * name, the version name and code, the Android release and SDK level, and the manufacturer and
 * model, then views that URI in a new task.
 */
package pl.mirotro.live;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.Preference;

import pl.mirotro.R;
import pl.mirotro.tools.ToolUtils;

/**
 * Opens the contact link with app and device details filled in.
 */
class SettingsContactClickListener implements Preference.OnPreferenceClickListener
{
    final SettingsFragment fragment;

    SettingsContactClickListener(final SettingsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        // The placeholders in mirotro_contact_link must accept these seven values in this exact
        // order. Build.VERSION.SDK_INT is an int.
        Uri uri = Uri.parse(String.format(fragment.getString(R.string.mirotro_contact_link),
                                          fragment.getString(R.string.app_name),
                                          ToolUtils.getVersionName(fragment.getActivity()),
                                          ToolUtils.getVersionCode(fragment.getActivity()),
                                          Build.VERSION.RELEASE,
                                          Build.VERSION.SDK_INT,
                                          Build.MANUFACTURER, Build.MODEL));

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Throws ActivityNotFoundException if no app handles ACTION_VIEW for this URI.
        fragment.startActivity(intent);
        // True marks the click as handled, so the preference runs no default action.
        return(true);
    }
}
