/*
 * Runs when the help dialog is cancelled: it always drops the fragment's dialog reference, and
 * closes all pages only when warnOnCancel is set and help was never marked shown.
 */
package pl.mirotro.live;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final LiveFragment owner;
    final boolean warnOnCancel;

    DialogCancelListener(LiveFragment owner, boolean warnOnCancel) {
        this.owner = owner;
        this.warnOnCancel = warnOnCancel;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.helpDialog = null;
        if (warnOnCancel && !owner.helpShown) {
            owner.getMiroTroActivity().closeAllPages();
        }
    }
}
