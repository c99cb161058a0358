/*
 * Dialog button handler that cancels the dialog rather than dismissing it, so any cancel listener
 * on it runs.
 */
package pl.mirotro.live;

import android.content.DialogInterface;

class DialogCancelClickListener implements DialogInterface.OnClickListener {
    final LiveFragment owner;

    DialogCancelClickListener(LiveFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
