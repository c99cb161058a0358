package pl.mirotro;

import pl.mirotro.tools.ToolUtils;

class AdEventListener extends com.google.android.gms.ads.AdListener {

    final MiroTroActivity activity;

    AdEventListener(MiroTroActivity activity) {
        this.activity = activity;
    }

    // An ad was received: show the ad view
    @Override
    public void onAdLoaded() {
        // The ad view is attached at the bottom only on the MiroTro page. The margin still follows
        // its height.
        activity.lastAdLoadTime = System.currentTimeMillis();
        activity.overlayView = activity.adView;
        if (activity.overlayView != null) {
            activity.removeAdViews();
            if (activity.isMainPage())
                activity.addAdViewToBottom();
            // The height is read now, and a view not yet laid out reports 0.
            activity.setAdMargin(activity.overlayView.getHeight());
        }
    }

    // No ad: show the promo button and retry after a minute
    @Override
    public void onAdFailedToLoad(int errorCode) {
        activity.overlayView = activity.promoButton;
        if ((activity.adView != null) && (activity.promoButton != null)) {
            activity.removeAdViews();
            if (activity.isMainPage())
                activity.addPromoButtonToBottom();
            // The retry is stored even while paused, but posted only when the activity is not
            // paused.
            activity.pendingRunnable = new AdTimeoutTask(AdEventListener.this);
            if (!activity.isPaused())
                ToolUtils.getMainHandler().postDelayed(activity.pendingRunnable, 60 * 1000);
        }
    }
}
