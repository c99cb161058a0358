/*
 * During full screen, when the navigation bar returns and its hide flag is cleared, a
 * UiVisibilityRestorer is posted to hide the bars again after 2000 ms.
 */
package pl.mirotro.tools;

import android.view.View;

class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {
    final FullscreenChromeClient client;

    SystemUiListener(FullscreenChromeClient client) {
        this.client = client;
    }

    public void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            // Hide the system bars again after a delay
            ToolUtils.getMainHandler().postDelayed(new UiVisibilityRestorer(this), 2000);
        }
    }
}
