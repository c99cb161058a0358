/*
 * Updates the Twitch fields of every streamer in the fragment's liveStreams from a single JSON
 * request naming all configured Twitch channels, then sets the owner's twitchLive flag. The
 * response's list object is keyed by Twitch name.
 */
package pl.mirotro.live;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;

import org.json.JSONObject;

import pl.mirotro.tools.Streamer;

class TwitchStatusTask implements Runnable {
    final CardsFragment.DataFetcher owner;

    TwitchStatusTask(CardsFragment.DataFetcher owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            JSONObject twitch;
            JSONObject statuses = null;
            // With no names, no request is sent and the loop below marks every streamer offline
            // with 0 viewers.
            if (!owner.fragment.getTwitchNames().isEmpty()) {
                GenericUrl url = new GenericUrl("http://site.example/wp-content/plugins/stream-status/twitch-json.php?names=" + owner.fragment.getTwitchNames());
                HttpRequest request = owner.fragment.requestFactory.buildGetRequest(url);
                HttpResponse response = request.execute();
                // An interrupted worker closes the connection and returns before any streamer or
                // the flag changes.
                if (owner.getWorker().isInterrupted()) { response.disconnect(); return; }
                String responseString = response.parseAsString();
                JSONObject json = new JSONObject(responseString);
                statuses = json.optJSONObject("list");
            }
            // Substituting an empty object for a missing list makes every lookup below return
            // null.
            if (statuses == null) statuses = new JSONObject();
            for (Streamer s : owner.fragment.liveStreams) {
                twitch = statuses.optJSONObject(s.getTwitchName());
                if (null != twitch) {
                    s.setTwitchOn(twitch.optBoolean("is_online"));
                    s.setTwitchViewers(twitch.optInt("viewers"));
                    s.setTwitchTitle(twitch.optString("title"));
                    s.setTwitchGame(twitch.optString("game"));
                }
                else {
                    // Title and game are not cleared here, so an offline streamer keeps the last
                    // values seen.
                    s.setTwitchOn(false);
                    s.setTwitchViewers(0);
                }
            }
            // Any exception skips this line, so the flag keeps its earlier value.
            owner.twitchLive = true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
