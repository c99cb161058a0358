/*
 * Closes the activity when the analytics dialog is cancelled before acceptance has been stored.
 */
package pl.mirotro;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class AnalyticsCancelListener implements DialogInterface.OnCancelListener {
    final MiroTroActivity activity;
    final SharedPreferences preferences;

    AnalyticsCancelListener(final MiroTroActivity activity, final SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        // A flag that was never written reads as false, so the activity finishes unless the accept
        // handler stored true first.
        if (!preferences.getBoolean(activity.getString(R.string.pref_key_analytics_accepted), false)) {
            activity.finish();
        }
    }
}
