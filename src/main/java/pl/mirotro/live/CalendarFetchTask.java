/*
 * Background job that fills the fragment's calendarLines with events from four Google calendars
 * for the next 24 hours, then posts the list to the calendar card on the main thread. A separate
 * CalendarWorker reads each calendar into its own list, and the task waits for all four before
 * merging. Events from lists that did not fail are sorted by date and turned into display text.
 * The first failure is shown only when no events were gathered.
 */
package pl.mirotro.live;

import com.google.api.client.util.DateTime;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import pl.mirotro.R;
import pl.mirotro.live.CardsFragment.SocialFetcher.CalendarWorker;
import pl.mirotro.tools.FeedItem;
import pl.mirotro.tools.ToolUtils;

class CalendarFetchTask implements Runnable
        {
        final CardsFragment.SocialFetcher owner;

        CalendarFetchTask(CardsFragment.SocialFetcher owner)
            {
            this.owner = owner;
            }

        @Override
        public void run()
            {
            try {
                ArrayList<FeedItem> items = new ArrayList<FeedItem>();
                ArrayList<FeedItem> liveEvents = new ArrayList<FeedItem>();
                ArrayList<FeedItem> ytEvents = new ArrayList<FeedItem>();
                ArrayList<FeedItem> ytRmEvents = new ArrayList<FeedItem>();
                ArrayList<FeedItem> events = new ArrayList<FeedItem>();
                // The window runs from now to now plus 86,400,000 ms; that product fits in an int
                // before it is added to the long.
                long timeNow = System.currentTimeMillis();
                DateTime dateNow = new DateTime(timeNow);
                // RFC 3339 timestamps contain ':' characters, so both ends are URL-encoded as
                // UTF-8 before being handed to the workers.
                String encodedNow = URLEncoder.encode(dateNow.toStringRfc3339(), "UTF-8");
                DateTime dateFuture = new DateTime(timeNow + (1000 * 60 * 60 * 24));
                String encodedFuture = URLEncoder.encode(dateFuture.toStringRfc3339(), "UTF-8");
                CalendarWorker liveWorker = owner.new CalendarWorker(liveEvents, "example-calendar-live%40group.calendar.google.com", encodedNow, encodedFuture);
                Thread liveThread = new Thread(liveWorker);
                liveThread.setName("threadCalLive");
                // run() executes the worker on the current thread and returns when it ends. On a
                // single-core device the four calendars are therefore read one after another;
                // otherwise they run in parallel.
                if (ToolUtils.isSingleCore()) liveThread.run(); else liveThread.start();
                CalendarWorker ytWorker = owner.new CalendarWorker(ytEvents, "example-calendar-youtube%40group.calendar.google.com", encodedNow, encodedFuture);
                Thread ytThread = new Thread(ytWorker);
                ytThread.setName("threadCalYT");
                if (ToolUtils.isSingleCore()) ytThread.run(); else ytThread.start();
                CalendarWorker ytRmWorker = owner.new CalendarWorker(ytRmEvents, "example-calendar-youtube2%40group.calendar.google.com", encodedNow, encodedFuture);
                Thread ytRmThread = new Thread(ytRmWorker);
                ytRmThread.setName("threadCalYTRM");
                if (ToolUtils.isSingleCore()) ytRmThread.run(); else ytRmThread.start();
                CalendarWorker eventsWorker = owner.new CalendarWorker(events, "example-calendar-events%40group.calendar.google.com", encodedNow, encodedFuture);
                Thread eventsThread = new Thread(eventsWorker);
                eventsThread.setName("threadCalEvents");
                if (ToolUtils.isSingleCore()) eventsThread.run(); else eventsThread.start();
                try {
                    // join() on a thread that was never started returns at once, so these joins
                    // serve both the inline and the threaded case.
                    liveThread.join();
                    ytThread.join();
                    ytRmThread.join();
                    eventsThread.join();
                }
                catch (InterruptedException ix) {
                    // Continue with the results collected so far.
                }
                Exception calException = null;
                // A worker signals failure through the first item of its list. Checked in the
                // order live, youtube, youtube2, events, the first error found is kept and later
                // ones are ignored.
                if (!liveEvents.isEmpty()) {
                    if (!liveEvents.get(0).isFailed()) items.addAll(liveEvents); else calException = liveEvents.get(0).getError();
                }
                if (!ytEvents.isEmpty()) {
                    if (!ytEvents.get(0).isFailed()) items.addAll(ytEvents); else if (calException == null) calException = ytEvents.get(0).getError();
                }
                if (!ytRmEvents.isEmpty()) {
                    if (!ytRmEvents.get(0).isFailed()) items.addAll(ytRmEvents); else if (calException == null) calException = ytRmEvents.get(0).getError();
                }
                if (!events.isEmpty()) {
                    if (!events.get(0).isFailed()) items.addAll(events); else if (calException == null) calException = events.get(0).getError();
                }
                owner.fragment.calendarLines.clear();
                // An error is shown only when no calendar yielded events; if one calendar fails
                // while another succeeds, only the successful events appear.
                if (items.isEmpty()) {
                    if (calException != null) owner.fragment.showListMessage(owner.fragment.calendarLines, calException.getLocalizedMessage());
                }
                else {
                    Collections.sort(items, new FeedItem.DateComparator());
                    for (FeedItem fi : items) owner.fragment.calendarLines.add(fi.toDisplayText(owner.fragment.getActivity()));
                }
                // Also runs after showListMessage, so the empty text is added only if that call
                // left the list empty.
                if (owner.fragment.calendarLines.isEmpty()) owner.fragment.calendarLines.add(owner.fragment.calendarEmptyText);
            }
            catch (Exception ex) {
                ex.printStackTrace();
                owner.fragment.showListMessage(owner.fragment.calendarLines, ex.getLocalizedMessage());
            }
            try {
                // Reached on every path, so the card is refreshed with whatever calendarLines
                // holds.
                ToolUtils.getMainHandler().post(owner.fragment.new CardUpdate(R.id.card_calendar, owner.fragment.calendarLines));
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            }
        }
