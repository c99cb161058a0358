/*
 * Dialog button handler that cancels the dialog it is attached to, so its cancel listener also
 * runs.
 */
package pl.mirotro.live;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final LinkOpener opener;

    CancelClickListener(LinkOpener opener) {
        this.opener = opener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
