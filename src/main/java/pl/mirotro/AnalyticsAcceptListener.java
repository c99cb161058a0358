/*
 * Positive-button handler for the analytics consent dialog: it stores acceptance in the given
 * preferences and then cancels the dialog.
 */
package pl.mirotro;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class AnalyticsAcceptListener implements DialogInterface.OnClickListener {
    final MiroTroActivity activity;
    final SharedPreferences preferences;

    AnalyticsAcceptListener(final MiroTroActivity activity, final SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int id) {
        final SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(activity.getString(R.string.pref_key_analytics_accepted), true);
        edit.apply();
        // The flag is applied before cancel() so that a cancel listener reading it, such as
        // AnalyticsCancelListener, already sees true.
        dialogInterface.cancel();
    }
}
