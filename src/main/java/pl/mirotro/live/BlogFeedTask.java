/*
 * Background job that downloads the site's JSON feed and turns the title of each leading entry
 * into a styled line in the fragment's blogLines list. It then posts a CardUpdate for the blog
 * card to the main thread. It fills the shared blogLines list of the fragment reached through the
 * fetcher, and the UI thread receives that same list.
 */
package pl.mirotro.live;

import android.text.Html;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.mirotro.R;
import pl.mirotro.tools.ToolUtils;

class BlogFeedTask implements Runnable
        {
        final CardsFragment.SocialFetcher fetcher;

        BlogFeedTask(CardsFragment.SocialFetcher fetcher)
            {
            this.fetcher = fetcher;
            }

        @Override
        public void run()
            {
            try {
                GenericUrl blogUrl = new GenericUrl("http://site.example/?feed=json");
                HttpRequest blogRequest = fetcher.fragment.requestFactory.buildGetRequest(blogUrl);
                HttpResponse blogResponse = blogRequest.execute();
                // If the fetcher's worker was interrupted during the request, the connection is
                // dropped and the method returns before any post, leaving blogLines untouched.
                if (fetcher.getWorker().isInterrupted()) { blogResponse.disconnect(); return; }
                String responseString = blogResponse.parseAsString();
                JSONArray responseJson = new JSONArray(responseString);
                fetcher.fragment.blogLines.clear();
                // x counts array entries, not added lines. With getCardRows() at 5 and a plain
                // string at index 0, only entries 1 to 4 can add titles, giving 4 lines.
                for (int x = 0; (x < responseJson.length()) && (x < fetcher.fragment.getCardRows()); x++) {
                    if (responseJson.get(x) instanceof JSONObject) {
                        JSONObject obj = responseJson.optJSONObject(x);
                        if (obj != null) fetcher.fragment.blogLines.add(Html.fromHtml(obj.optString("title")));
                    }
                }
                if (fetcher.fragment.blogLines.isEmpty()) fetcher.fragment.blogLines.add(fetcher.fragment.emptyText);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                fetcher.fragment.showListMessage(fetcher.fragment.blogLines, ex.getLocalizedMessage());
            }
            try {
                // Runs after both success and failure, so the card shows whatever the try or catch
                // left in blogLines.
                ToolUtils.getMainHandler().post(fetcher.fragment.new CardUpdate(R.id.card_jarockpl, fetcher.fragment.blogLines));
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            }
        }
