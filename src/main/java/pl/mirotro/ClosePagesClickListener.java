/*
 * Dialog button listener that calls closeAllPages on the held MiroTroActivity. The button id is
 * ignored, so every button it is set on closes the pages.
 */
package pl.mirotro;

import android.content.DialogInterface;

class ClosePagesClickListener implements DialogInterface.OnClickListener {
    final MiroTroActivity activity;

    ClosePagesClickListener(final MiroTroActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs closeAllPages, as the close menu item does.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        activity.closeAllPages();
    }
}
