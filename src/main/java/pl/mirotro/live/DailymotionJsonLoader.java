/*
 * Refresh step run for the fragment's refresher. It queries the Dailymotion API for all channel
 * ids at once. It then resets each channel's Gamecreds state and copies on-air, tag, title and
 * audience values onto matching channels. gameCredsUpdated is set only when the whole pass
 * finishes without an exception.
 */
package pl.mirotro.live;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.mirotro.tools.Streamer;

class DailymotionJsonLoader implements Runnable {
	final LiveFragment.LiveRefresher owner;

	DailymotionJsonLoader(LiveFragment.LiveRefresher r) {
		owner = r;
	}

	@Override
	public void run() {
		try {
			JSONObject dailymotionResponse = null;
			JSONArray dailymotionList;
			// The id string is inserted into the query as is; when it is empty no request is made
			// and every channel is simply reset below.
			if (!owner.fragment.getDailymotionIds().isEmpty()) {
				GenericUrl dailymotionFeedUrl = new GenericUrl("https://api.dailymotion.com/videos/?ids=" + owner.fragment.getDailymotionIds() + "&fields=id,title,onair,audience,tag&limit=100");
				com.google.api.client.http.HttpRequest dailymotionRequest = owner.fragment.requestFactory.buildGetRequest(dailymotionFeedUrl);
				HttpResponse dailymotionData = dailymotionRequest.execute();
				// After an interrupt the response is disconnected and the run returns before any
				// channel is touched, leaving gameCredsUpdated unset.
				if (owner.getThread().isInterrupted()) { dailymotionData.disconnect(); return; }
				dailymotionResponse = new JSONObject(dailymotionData.parseAsString());
				dailymotionList = dailymotionResponse.optJSONArray("list");
			} else dailymotionList = null;
			// Resetting first means a channel missing from the response reads as off air with zero
			// viewers; title and game keep their previous values.
			for (Streamer channel: owner.fragment.channels) {
				channel.setGamecredsOn(false);
				channel.setGamecredsViewers(0);
			}
			if (dailymotionList != null) {
				for (int i = 0; i < dailymotionList.length(); i++) {
					// Entries in the list that are not objects are skipped.
					if (dailymotionList.get(i) instanceof JSONObject) {
						JSONObject ml = dailymotionList.optJSONObject(i);
						if (ml != null) {
							for (Streamer item: owner.fragment.channels) {
								// Channels with no Dailymotion id never match; every channel
								// sharing a matching id receives the same data.
								if (item.getDailymotionId() != null && item.getDailymotionId().equals(ml.optString("id"))) {
									item.setGamecredsOn(ml.optBoolean("onair"));
									JSONArray tags = ml.optJSONArray("tag");
									// Only the tag at index 1, the second entry, is used as the
									// game.
									if (tags != null) item.setGamecredsGame(tags.optString(1));
									item.setGamecredsTitle(ml.optString("title"));
									item.setGamecredsViewers(ml.optInt("audience"));
								}
							}
						}
					}
				}
			}	
			owner.gameCredsUpdated = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
};
