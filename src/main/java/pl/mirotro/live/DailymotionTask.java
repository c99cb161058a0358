/*
 * Refreshes the gamecreds state of every streamer in the fragment's liveStreams from one
 * Dailymotion API request that covers all configured video ids, then sets the owner's
 * gamecredsLive flag. Results are matched to streamers by Dailymotion id.
 */
package pl.mirotro.live;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.mirotro.tools.Streamer;

class DailymotionTask implements Runnable {
    final CardsFragment.DataFetcher owner;

    DailymotionTask(CardsFragment.DataFetcher owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            JSONArray results = null;
            // With no ids, no request is made and results stays null, so the loops below only mark
            // every streamer off with 0 viewers.
            if (!owner.fragment.getDailymotionIds().isEmpty()) {
                GenericUrl url = new GenericUrl("https://api.dailymotion.com/videos/?ids=" + owner.fragment.getDailymotionIds() + "&fields=id,title,onair,audience,tag&limit=100");
                HttpRequest request = owner.fragment.requestFactory.buildGetRequest(url);
                HttpResponse response = request.execute();
                // An interrupted worker drops the connection and returns before touching any
                // streamer or the flag.
                if (owner.getWorker().isInterrupted()) { response.disconnect(); return; }
                String responseString = response.parseAsString();
                JSONObject json = new JSONObject(responseString);
                results = json.optJSONArray("list");
            }
            // Every streamer is reset first so that one absent from the response reads as off; its
            // title and game keep their earlier values.
            for (Streamer s : owner.fragment.liveStreams) {
                s.setGamecredsOn(false);
                s.setGamecredsViewers(0);
            }
            if (results != null) {
                for (int x = 0; x < results.length(); x++) {
                    if (results.get(x) instanceof JSONObject) {
                        JSONObject result = results.optJSONObject(x);
                        if (result != null) {
                            for (Streamer s : owner.fragment.liveStreams) {
                                if ((s.getDailymotionId() != null) && s.getDailymotionId().equals(result.optString("id"))) {
                                    s.setGamecredsOn(result.optBoolean("onair"));
                                    JSONArray tags = result.optJSONArray("tag");
                                    if (tags != null) {
                                        // The game comes from the second tag; optString gives an
                                        // empty string when no tag exists at that index.
                                        s.setGamecredsGame(tags.optString(1));
                                    }
                                    s.setGamecredsTitle(result.optString("title"));
                                    s.setGamecredsViewers(result.optInt("audience"));
                                }
                            }
                        }
                    }
                }
            }
            // Only reached when nothing threw, so a failed request or parse leaves the flag as it
            // was.
            owner.gamecredsLive = true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
