/*
 * Fills the stream WebView for the hitbox provider after calling updateControls(false). A DISABLED
 * stream view state loads an empty HTML page in place of the player; any other state loads the
 * embed URL built from the channel name and the autoplay preference. History is cleared either
 * way.
 */
package pl.mirotro.live;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import pl.mirotro.R;

class HitboxVideoLoader implements Runnable {
    final LiveFragment owner;

    HitboxVideoLoader(LiveFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            owner.updateControls(false);

            if (owner.streamViewState == LiveFragment.ViewState.DISABLED) {
                owner.streamWebView.loadDataWithBaseURL("http://app.example/", "",
                        "text/html", "utf-8", "http://app.example/");
            } else {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(owner.getActivity());
                // An unset preference counts as true; a stored false gives a URL ending
                // "?autoplay=false".
                boolean autoplay = prefs.getBoolean(owner.getString(R.string.pref_key_live_video_autoplay), true);

                String streamLoad = "http://www.hitbox.tv/embed/" + owner.currentChannel.getHitboxName() +
                        "?autoplay=" + (autoplay ? "true" : "false");
                owner.streamWebView.loadUrl(streamLoad);
            }

            owner.streamWebView.clearHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
