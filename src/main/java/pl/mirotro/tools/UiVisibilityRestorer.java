/*
 * Reapplies FullscreenChromeClient's hide-bar flags only while the activity still has a window and
 * full screen is still active, so a restore posted before exit does not hide the bars afterwards.
 */
package pl.mirotro.tools;

import android.view.View;

class UiVisibilityRestorer implements Runnable {
    final SystemUiListener listener;

    UiVisibilityRestorer(SystemUiListener listener) {
        this.listener = listener;
    }

    public void run() {
        if (listener.client.activity.getWindow() != null && listener.client.isFullscreen()) {
            final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            listener.client.activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }
}
