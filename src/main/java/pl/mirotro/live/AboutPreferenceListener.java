/*
 * Handles a click on the about preference by showing a cancelable dialog with a theme-dependent
 * icon and a message whose URLs can be tapped. On devices that ToolUtils marks as legacy, the
 * theme comes from the saved "sensor_theme" preference; on other devices it is MIXED. As a result,
 * only a saved DARK value on a legacy device picks the dark icon.
 */
package pl.mirotro.live;

import android.app.AlertDialog;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import pl.mirotro.R;
import pl.mirotro.tools.ToolUtils;

class AboutPreferenceListener implements Preference.OnPreferenceClickListener{
    final AboutFragment host;
    AboutPreferenceListener(AboutFragment host) {
        this.host = host;
    }
    public boolean onPreferenceClick(final Preference preference) {
        // ThemeMode.valueOf needs the stored string to match a constant name exactly, or it throws
        // IllegalArgumentException. When the key is absent, MIXED's name is used as the default.
        ToolUtils.ThemeMode theme = ToolUtils.isLegacyDevice(host.getActivity().getApplicationContext())
                ? ToolUtils.ThemeMode.valueOf(
                PreferenceManager
                        .getDefaultSharedPreferences(host.getActivity())
                        .getString("sensor_theme",
                                ToolUtils.ThemeMode.MIXED.name())
        ) : ToolUtils.ThemeMode.MIXED;
        int icon = R.drawable.ic_action_info_light;
        // Every theme other than DARK keeps the light icon set just above.
        switch (theme) {
            case DARK: icon = R.drawable.ic_action_info_dark; break;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(host.getActivity());
        dialog
                .setTitle(R.string.pref_title_intent_about)
                .setIcon(icon)
                .setMessage(R.string.pref_content_intent_about)
                .setCancelable(true);
        AlertDialog alert = dialog.create();
        alert.show();

        //: make links from URLs
        TextView linkDialog = (TextView)alert.findViewById(android.R.id.message);
        // The message view is looked up only after show, once the dialog has built its layout.
        // LinkMovementMethod then lets taps on links inside the message text be followed.
        linkDialog.setMovementMethod(LinkMovementMethod.getInstance());
        // Returning true reports the click as handled.
        return true;
    }
}
