/*
 * Runnable that calls updateControls(false), then points a LiveFragment's streamWebView at the
 * Twitch player for currentChannel, or at an empty page when the stream view is DISABLED. Autoplay
 * comes from the default shared preferences and is true when unset. Any exception is printed and
 * swallowed.
 */
package pl.mirotro.live;

import android.preference.PreferenceManager;

import pl.mirotro.R;

/**
 * Loads the Twitch embed player for the current channel into the fragment's stream WebView.
 */
class TwitchEmbedLoader implements Runnable {
	final LiveFragment owner;
	
	TwitchEmbedLoader(LiveFragment fragment) {
		owner = fragment;
	}

	@Override
	public void run() {
		try {
			owner.updateControls(false);
			// When the stream view is DISABLED, an empty page replaces the player.
			if (owner.streamViewState == LiveFragment.ViewState.DISABLED) {
				owner.streamWebView.loadDataWithBaseURL("http://player.example/", "", "text/html", "utf-8", "http://player.example/");
			} else {
				// The player URL is final (LiveWebViewClient blocks redirects) and holds "twitch.tv/",
				// so the video script is injected on it.
				final boolean autoplay = PreferenceManager.getDefaultSharedPreferences(owner.getActivity()).getBoolean(owner.getString(R.string.pref_key_live_video_autoplay), true);
				// For example, channel abc with autoplay off gives a query of
				// channel=abc&autoplay=false.
				owner.streamWebView.loadUrl("https://player.twitch.tv/?channel=" + owner.currentChannel.getTwitchName() + "&autoplay=" + (autoplay ? "true" : "false"));
			}
			// History is cleared so back navigation cannot return to an earlier player page.
			owner.streamWebView.clearHistory();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
