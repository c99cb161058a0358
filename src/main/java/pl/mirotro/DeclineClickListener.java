/*
 * Dialog button handler that calls the activity's navigateToMainOnUi with false, whatever button
 * id arrives.
 */
package pl.mirotro;

import android.content.DialogInterface;

class DeclineClickListener implements DialogInterface.OnClickListener {
    final MiroTroActivity activity;

    DeclineClickListener(final MiroTroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        activity.navigateToMainOnUi(false);
    }
}
