/*
 * Updates the Ustream fields of each streamer in the live fragment's channels list from one JSON
 * request for all configured Ustream ids, then sets the refresher's ustreamUpdated flag. Entries
 * in the response's list object are keyed by Ustream id.
 */
package pl.mirotro.live;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;

import org.json.JSONObject;

import pl.mirotro.tools.Streamer;

class LiveUstreamStatusTask implements Runnable {
    final LiveFragment.LiveRefresher owner;

    LiveUstreamStatusTask(LiveFragment.LiveRefresher owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            JSONObject ustream;
            JSONObject statuses = null;
            // With no ids, no request is made and every channel below is marked offline with 0
            // viewers.
            if (!owner.fragment.getUstreamIds().isEmpty()) {
                GenericUrl url = new GenericUrl("http://site.example/wp-content/plugins/stream-status/ustream-json.php?ids=" + owner.fragment.getUstreamIds());
                HttpRequest request = owner.fragment.requestFactory.buildGetRequest(url);
                HttpResponse response = request.execute();
                // If the refresher's thread was interrupted, the connection is dropped and nothing
                // is changed.
                if (owner.getThread().isInterrupted()) { response.disconnect(); return; }
                String responseString = response.parseAsString();
                JSONObject json = new JSONObject(responseString);
                statuses = json.optJSONObject("list");
            }
            // An empty object replaces a missing list so each lookup below simply returns null.
            if (statuses == null) statuses = new JSONObject();
            for (Streamer s : owner.fragment.channels) {
                ustream = statuses.optJSONObject(s.getUstreamId());
                if (null != ustream) {
                    s.setUstreamOn(ustream.optBoolean("is_online"));
                    s.setUstreamViewers(ustream.optInt("viewers"));
                    s.setUstreamTitle(ustream.optString("title"));
                    s.setUstreamGame(ustream.optString("game"));
                }
                else {
                    // A channel absent from the response keeps its previous title and game; only
                    // status and viewers reset.
                    s.setUstreamOn(false);
                    s.setUstreamViewers(0);
                }
            }
            // Only set when the request, parse and loop all completed without throwing.
            owner.ustreamUpdated = true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
