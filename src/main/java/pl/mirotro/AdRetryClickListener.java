/*
 * Click listener that cancels the activity's pending retry runnable on the main handler, then
 * loads the ad again right away with the activity's stored adRequest.
 */
package pl.mirotro;

import android.view.View;

import pl.mirotro.tools.ToolUtils;

class AdRetryClickListener implements View.OnClickListener {
    final MiroTroActivity activity;

    AdRetryClickListener(final MiroTroActivity activity) {
        this.activity = activity;
    }

    /**
     * The promo button retries at once: the pending retry is taken off the handler and the ad is
     * requested again, as AdTimeoutTask does.
     */
    @Override
    public void onClick(final View view) {
        if (activity.pendingRunnable != null) {
            ToolUtils.getMainHandler().removeCallbacks(activity.pendingRunnable);
        }
        activity.pendingRunnable = null;
        // With no ad view the click still cancels the pending retry, but nothing is loaded.
        if (activity.adView != null)
            activity.adView.loadAd(activity.adRequest);
    }
}
