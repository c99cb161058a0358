/*
 * Loads the current channel's Ustream embed into the stream WebView; a DISABLED view state gets an
 * empty page instead. Autoplay follows the preference, which defaults to true.
 */
package pl.mirotro.live;

import android.preference.PreferenceManager;

import pl.mirotro.R;

class UstreamEmbedLoader implements Runnable {
	final LiveFragment owner;
	
	UstreamEmbedLoader(LiveFragment fragment) {
		owner = fragment;
	}

	@Override
	public void run() {
		try {
			owner.updateControls(false);
			if (owner.streamViewState == LiveFragment.ViewState.DISABLED) {
				owner.streamWebView.loadDataWithBaseURL("http://player.example/", "", "text/html", "utf-8", "http://player.example/");
			} else {
				final boolean autoplay = PreferenceManager.getDefaultSharedPreferences(owner.getActivity()).getBoolean(owner.getString(R.string.pref_key_live_video_autoplay), true);
				// The URL asks for player version 3, direct window mode and no title, and sends
				// autoplay as true or false.
				owner.streamWebView.loadUrl("http://www.ustream.tv/embed/" + owner.currentChannel.getUstreamId() + "?v=3&wmode=direct&showtitle=false&autoplay=" + (autoplay ? "true" : "false"));
			}
			// History is cleared so back navigation cannot reach an earlier channel's player.
			owner.streamWebView.clearHistory();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
