/*
 * Refresh step for Twitch, built like the Hitbox one. It fetches a single feed for all Twitch
 * names and applies each channel's entry from "list". It then sets twitchUpdated. An interrupt
 * after the request, or any exception, leaves channels and the flag as they were.
 */
package pl.mirotro.live;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;

import org.json.JSONObject;

import pl.mirotro.tools.Streamer;

class TwitchJsonLoader implements Runnable {
	final LiveFragment.LiveRefresher owner;

	TwitchJsonLoader(LiveFragment.LiveRefresher r) {
		owner = r;
	}

	@Override
	public void run() {
		try {
			JSONObject twitchResponse = null;
			JSONObject twitchList;
			// With no Twitch names the request is skipped and every channel is marked offline
			// below.
			if (!owner.fragment.getTwitchNames().isEmpty()) {
				GenericUrl twitchFeedUrl = new GenericUrl("http://live.example/wp-content/plugins/stream-live/twitch-json.php?names="+owner.fragment.getTwitchNames());
				com.google.api.client.http.HttpRequest twitchRequest = owner.fragment.requestFactory.buildGetRequest(twitchFeedUrl);
				HttpResponse twitchData = twitchRequest.execute();
				// Disconnecting before the early return keeps the interrupted response from
				// staying open.
				if (owner.getThread().isInterrupted()) { twitchData.disconnect(); return; }
				twitchResponse = new JSONObject(twitchData.parseAsString());
				twitchList = twitchResponse.optJSONObject("list");
			} else twitchList = null;
			
			// An empty object replaces a missing "list" so the loop still runs and resets every
			// channel.
			if (twitchList == null) twitchList = new JSONObject();
			for (Streamer item: owner.fragment.channels) {
				// Each channel finds its data by its own Twitch name as the key.
				JSONObject channel = twitchList.optJSONObject(item.getTwitchName());
				if (channel != null) {
					item.setTwitchOn(channel.optBoolean("is_online"));
					item.setTwitchViewers(channel.optInt("viewers"));
					item.setTwitchTitle(channel.optString("title"));
					item.setTwitchGame(channel.optString("game"));
				}
				else {
					// Only the online flag and viewer count are reset; title and game stay as last
					// fetched.
					item.setTwitchOn(false);
					item.setTwitchViewers(0);	
				}
			}
			owner.twitchUpdated = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
};
