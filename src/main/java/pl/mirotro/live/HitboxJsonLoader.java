/*
 * Refresh step for Hitbox. It fetches one JSON feed for all Hitbox names and updates each channel
 * from its entry in the "list" object. It then sets hitboxUpdated. An interrupt after the request,
 * or any exception, leaves channels and the flag untouched.
 */
package pl.mirotro.live;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;

import org.json.JSONObject;

import pl.mirotro.tools.Streamer;

class HitboxJsonLoader implements Runnable {
	final LiveFragment.LiveRefresher owner;

	HitboxJsonLoader(LiveFragment.LiveRefresher r) {
		owner = r;
	}

	@Override
	public void run() {
		try {
			JSONObject hitboxResponse = null;
			JSONObject hitboxList;
			// An empty name string skips the network call entirely.
			if (!owner.fragment.getHitboxNames().isEmpty()) {
				GenericUrl hitboxFeedUrl = new GenericUrl("http://live.example/wp-content/plugins/stream-live/hitbox-json.php?names="+owner.fragment.getHitboxNames());
				com.google.api.client.http.HttpRequest hitboxRequest = owner.fragment.requestFactory.buildGetRequest(hitboxFeedUrl);
				HttpResponse hitboxData = hitboxRequest.execute();
				// The response is disconnected before returning so the interrupted run does not
				// keep it open.
				if (owner.getThread().isInterrupted()) { hitboxData.disconnect(); return; }
				hitboxResponse = new JSONObject(hitboxData.parseAsString());
				hitboxList = hitboxResponse.optJSONObject("list");
			} else hitboxList = null;

			// An empty object stands in when names are empty or "list" is absent, so the loop
			// below marks every channel offline.
			if (hitboxList == null) hitboxList = new JSONObject();
			for (Streamer item: owner.fragment.channels) {
				// The feed's list is keyed by Hitbox name, so each channel looks up its own entry
				// directly.
				JSONObject channel = hitboxList.optJSONObject(item.getHitboxName());
				if (channel != null) {
					item.setHitboxOn(channel.optBoolean("is_online"));
					item.setHitboxViewers(channel.optInt("viewers"));
					item.setHitboxTitle(channel.optString("title"));
					item.setHitboxGame(channel.optString("game"));
				}
				else {
					// Offline channels get only their online flag and viewer count reset; title
					// and game keep their last values.
					item.setHitboxOn(false);
					item.setHitboxViewers(0);	
				}
			}
			owner.hitboxUpdated = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
};
