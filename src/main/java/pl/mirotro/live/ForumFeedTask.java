/*
 * Background job that downloads the forum's RSS feed and posts the resulting list to the forum
 * card on the main thread. While parsing, a ForumRssHandler appends each item title to the
 * fragment's forumLines. Unlike the blog job, the number of lines is not capped by card rows here.
 */
package pl.mirotro.live;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import pl.mirotro.R;
import pl.mirotro.tools.ToolUtils;

class ForumFeedTask implements Runnable
        {
        final CardsFragment.SocialFetcher fetcher;

        ForumFeedTask(CardsFragment.SocialFetcher fetcher)
            {
            this.fetcher = fetcher;
            }

        @Override
        public void run()
            {
            try {
                GenericUrl forumUrl = new GenericUrl("http://forum.site.example/index.php?app=core&module=global&section=rss&type=forums&id=1");
                HttpRequest forumRequest = fetcher.fragment.requestFactory.buildGetRequest(forumUrl);
                HttpResponse forumResponse = forumRequest.execute();
                // An interrupted worker drops the connection and returns without clearing or
                // posting forumLines.
                if (fetcher.getWorker().isInterrupted()) { forumResponse.disconnect(); return; }
                // Cleared before parsing because the handler appends straight into this list; a
                // parse error partway leaves the titles read so far in it.
                fetcher.fragment.forumLines.clear();
                SAXParserFactory spf = SAXParserFactory.newInstance();
                // ForumRssHandler matches localName, which the parser fills only when
                // namespace-aware.
                spf.setNamespaceAware(true);
                SAXParser sp = spf.newSAXParser();
                sp.parse(forumResponse.getContent(), new ForumRssHandler(this));
                if (fetcher.fragment.forumLines.isEmpty()) fetcher.fragment.forumLines.add(fetcher.fragment.emptyText);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                fetcher.fragment.showListMessage(fetcher.fragment.forumLines, ex.getLocalizedMessage());
            }
            try {
                // Reached after both success and failure, so the card shows whatever forumLines
                // holds.
                ToolUtils.getMainHandler().post(fetcher.fragment.new CardUpdate(R.id.card_forum, fetcher.fragment.forumLines));
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            }
        }
