package pl.mirotro;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final MiroTroActivity activity;

    RetryClickListener(final MiroTroActivity activity) {
        this.activity = activity;
    }

    /**
     * Retry closes every open page instead of reloading only the current one.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        activity.closeAllPages();
    }
}
