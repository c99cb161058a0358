/*
 * OK button that drops the dialog reference and marks help as shown before cancelling, so a
 * DialogCancelListener with warnOnCancel on the same dialog then finds helpShown set and keeps
 * pages open.
 */
package pl.mirotro.live;

import android.content.DialogInterface;

class WarningDialogOkListener implements DialogInterface.OnClickListener {
    final LiveFragment owner;

    WarningDialogOkListener(LiveFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        owner.helpDialog = null;
        owner.helpShown = true;
        arg0.cancel();
    }
}
