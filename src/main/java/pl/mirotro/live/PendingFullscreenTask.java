/*
 * Runnable that carries out a fullscreen request deferred on a LiveFragment. It consumes
 * pendingFullscreen and either enters fullscreen or, with no view, unlocks the activity's
 * orientation. Running it while the flag is unset does nothing.
 */
package pl.mirotro.live;

import android.content.pm.ActivityInfo;

class PendingFullscreenTask implements Runnable {
    final LiveFragment owner;

    PendingFullscreenTask(LiveFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The flag is cleared first, so each request acts once. Without a view, fullscreen cannot
        // be entered, so the orientation lock is released instead.
        if (owner.pendingFullscreen) {
            owner.pendingFullscreen = false;
            if (owner.getView() != null) {
                owner.enterFullscreen();
            } else {
                owner.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }
}
