/*
 * Retries an ad: clears the activity's pending task, then reloads the ad view with its stored
 * request if the view exists.
 */
package pl.mirotro;

class AdTimeoutTask implements Runnable {

    final AdEventListener adListener;

    AdTimeoutTask(AdEventListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void run() {
        adListener.activity.pendingRunnable = null;
        if (adListener.activity.adView != null)
            adListener.activity.adView.loadAd(adListener.activity.adRequest);
    }
}
