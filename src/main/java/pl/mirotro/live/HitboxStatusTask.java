/*
 * Updates the Hitbox fields of every streamer in the fragment's liveStreams from one JSON request
 * that lists all configured Hitbox names, then sets the owner's hitboxLive flag. The response's
 * list object is keyed by Hitbox name.
 */
package pl.mirotro.live;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;

import org.json.JSONObject;

import pl.mirotro.tools.Streamer;

class HitboxStatusTask implements Runnable {
    final CardsFragment.DataFetcher owner;

    HitboxStatusTask(CardsFragment.DataFetcher owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            JSONObject hitbox;
            JSONObject statuses = null;
            // With no names configured, no request is made and every streamer is marked offline
            // below.
            if (!owner.fragment.getHitboxNames().isEmpty()) {
                GenericUrl url = new GenericUrl("http://site.example/wp-content/plugins/stream-status/hitbox-json.php?names=" + owner.fragment.getHitboxNames());
                HttpRequest request = owner.fragment.requestFactory.buildGetRequest(url);
                HttpResponse response = request.execute();
                // An interrupted worker drops the connection and returns, leaving every streamer
                // and the flag untouched.
                if (owner.getWorker().isInterrupted()) { response.disconnect(); return; }
                String responseString = response.parseAsString();
                JSONObject json = new JSONObject(responseString);
                statuses = json.optJSONObject("list");
            }
            // An empty object stands in for a missing list, so each lookup below returns null.
            if (statuses == null) statuses = new JSONObject();
            for (Streamer s : owner.fragment.liveStreams) {
                hitbox =  statuses.optJSONObject(s.getHitboxName());
                if (null != hitbox) {
                    s.setHitboxOn(hitbox.optBoolean("is_online"));
                    s.setHitboxViewers(hitbox.optInt("viewers"));
                    s.setHitboxTitle(hitbox.optString("title"));
                    s.setHitboxGame(hitbox.optString("game"));
                }
                else {
                    // Offline streamers keep their last title and game; only status and viewers
                    // are reset.
                    s.setHitboxOn(false);
                    s.setHitboxViewers(0);
                }
            }
            // Skipped on any exception, leaving the flag unchanged.
            owner.hitboxLive = true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
