/*
 * Finishes the activity when a dialog button is clicked, ignoring which button it was.
 */
package pl.mirotro;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
    final MiroTroActivity activity;

    FinishClickListener(final MiroTroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int id) {
        activity.finish();
    }
}
