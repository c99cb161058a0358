/*
 * Loads the current channel's Dailymotion player into the stream WebView; a DISABLED view state
 * gets an empty page instead. On KitKat and newer it loads the embed URL directly. Older versions
 * get an inline HTML page that wraps a Flash object. Any exception is printed and the run ends
 * without rethrowing.
 */
package pl.mirotro.live;

import android.preference.PreferenceManager;

import pl.mirotro.R;

class DailymotionEmbedLoader implements Runnable {
	final LiveFragment owner;
	
	DailymotionEmbedLoader(LiveFragment fragment) {
		owner = fragment;
	}

	@Override
	public void run() {
		try {
			owner.updateControls(false);
			if (owner.streamViewState == LiveFragment.ViewState.DISABLED) {
				// Loading empty data at the same base URL the player page uses blanks whatever was
				// playing.
				owner.streamWebView.loadDataWithBaseURL("http://player.example/", "", "text/html", "utf-8", "http://player.example/");
			} else {
				if (LiveFragment.hasKitKat) {
					// Logo and info overlays are turned off and inline playback is requested; this
					// branch adds no autoplay parameter, so the preference read below affects only
					// older versions.
					owner.streamWebView.loadUrl("http://www.dailymotion.com/embed/video/" + owner.currentChannel.getDailymotionId() + "?logo=0&info=0&webkit-playsinline=1");
				} else {
					// The autoplay preference defaults to true when the user has never set it.
					final boolean autoplay = PreferenceManager.getDefaultSharedPreferences(owner.getActivity()).getBoolean(owner.getString(R.string.pref_key_live_video_autoplay), true);
					// The Dailymotion id goes into both the object data URL and the flashvars,
					// each followed by autoplay=1 or 0. An empty overlay div sits over the
					// bottom-right corner with a high z-index, narrowed to 80px on screens up to
					// 380px wide.
					owner.streamWebView.loadDataWithBaseURL("http://player.example/", "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"pl-pl\" lang=\"pl-pl\" style=\"height:100%; width:100%;\" ><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, user-scalable=no\"><title>Gamecreds Video</title><style type=\"text/css\">* { margin:0 !important; padding:0 !important; }@media screen and (max-width: 380px) {#overlay { width: 80px !important; }}</style></head><body height=\"100%\" width=\"100%\" hspace=\"0\" vspace=\"0\" style=\"background-color:#000000;\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" bottommargin=\"0\"><div style=\"height: 100%; width: 100%; display:block; line-height:0; margin: 0; padding: 0;\"><object type=\"application/x-shockwave-flash\" height=\"100%\" width=\"100%\" id=\"live_embed_player_flash\" data=\"http://www.dailymotion.com/swf/" + owner.currentChannel.getDailymotionId() + "?autoplay=" + (autoplay ? "1" : "0") + "\" bgcolor=\"#000000\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" bottommargin=\"0\" ><param name=\"allowFullScreen\" value=\"true\" /><param name=\"allowScriptAccess\" value=\"always\" /><param name=\"allowNetworking\" value=\"all\" /><param name=\"movie\" value=\"http://www.dailymotion.com/swf\" /><param name=\"flashvars\" value=\"hostname=www.dailymotion.com/swf/"+ owner.currentChannel.getDailymotionId() + "?autoplay=" + (autoplay ? "1" : "0") + "\" /><param name=\"wmode\" value=\"direct\" /></object></div><div id=\"overlay\" style=\"position: absolute; right:0; bottom:0; width: 180px; height: 50px; z-index:99999;\"></div></body></html>", 
					"text/html", "utf-8", "http://player.example/");
				}
			}
			// Clearing history keeps back navigation in the WebView from returning to a previously
			// loaded player page.
			owner.streamWebView.clearHistory();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
