/*
 * Main page fragment that fills text cards with data fetched from the network. Two worker threads
 * feed it. SocialFetcher runs the blog, forum and calendar tasks. DataFetcher refreshes the
 * streamer list every 30 minutes and polls the status of each streamer, posting redraws back to
 * the main handler. CardUpdate runs on the main thread and writes at most getCardRows lines into a
 * card's TextView. While resumed, refreshLiveData posts reloadRunnable 15 seconds ahead.
 * releaseWebView cancels that tick and interrupts both workers, and onActivityCreated starts the
 * first load by posting RefreshRunnable.
 */
package pl.mirotro.live;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.util.DateTime;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.mirotro.BaseActivity.PageType;
import pl.mirotro.MiroTroActivity;
import pl.mirotro.R;
import pl.mirotro.tools.FeedItem;
import pl.mirotro.tools.Streamer;
import pl.mirotro.tools.ToolUtils;
import pl.mirotro.tools.UiThreadRunner;

/**
 * The main page: cards with the blog, forum and calendar lines, the live and e-sport streamers
 * with their status, and links to the other pages. The ad is shown while this page is resumed.
 */
public class CardsFragment extends ActionBarFragment {
	/** All streamers, and the live and e-sport ones as sorted for their cards */
	ArrayList<Streamer> liveStreams = new ArrayList<Streamer>();
	ArrayList<Streamer> liveItems = new ArrayList<Streamer>();
	ArrayList<Streamer> esportItems = new ArrayList<Streamer>();
	/**
	 * Created by whichever fetcher first finds it null, using that fetcher's initializer
	 * (NoOpRequestInitializer or BlogRequestInitializer). The other fetcher then reuses it.
	 */
	HttpRequestFactory requestFactory;
	/**
	 * Lines for the three text cards. showListMessage replaces their contents from worker threads,
	 * and CardUpdate reads them on the main thread.
	 */
	ArrayList<CharSequence> blogLines = new ArrayList<CharSequence>();
	ArrayList<CharSequence> forumLines = new ArrayList<CharSequence>();
	ArrayList<CharSequence> calendarLines = new ArrayList<CharSequence>();
	CharSequence emptyText;
	CharSequence calendarEmptyText;
	/**
	 * Format with one placeholder for the message, read in onCreate, so showListMessage needs
	 * onCreate to have run.
	 */
	private String errorFormat;
	/** Milliseconds of the last streamer list update; 0 makes the first refresh fetch it. */
	long lastStreamersUpdate = 0;
	/** x and y of the page's ScrollView, restored when the view is created again */
	int[] savedScroll = new int[2];
	/**
	 * Joined id strings built from liveStreams on first use. clearCache drops them so that they
	 * follow a changed list.
	 */
	private String cachedTwitchNames, cachedDailymotionIds, cachedHitboxNames, cachedUstreamIds;
	/**
	 * The current download threads, kept so a new refresh can skip while one is alive and
	 * releaseWebView can interrupt them.
	 */
	private Thread dataThread, socialThread;
	/** True when a refresh tick was skipped in the background and onResume must restart it. */
	private boolean canRefresh = true;
	/**
	 * One shared instance, so removeCallbacks in refreshLiveData and releaseWebView cancels the
	 * same posted tick.
	 */
	private Runnable reloadRunnable = new ReloadRunnable(this);

	/** The first live streamer of the list, else the first one (null only for an empty list). */
	Streamer findPrimaryStream(ArrayList<Streamer> list) {
		for (Streamer streamer : list) {
			if (streamer.isLive()) return streamer;
		}
		// For example, [offline A, live B] gives B, and [offline A, offline C] gives A.
		return list.isEmpty() ? null : list.get(0);
	}

	void setProgressVisible(boolean visible) {
		// Does nothing once the view is gone, so calls posted after onDestroyView have no effect.
		if (getView() != null) getView().findViewById(R.id.progressBarCards).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** Fetches the blog, forum and calendar lines now, unless a fetch is still running. */
	void refreshOtherDataNow() {
		// Shown before the alive check, so a second call while a fetch is running still shows
		// progress until the running fetch posts HideProgressRunnable.
		setProgressVisible(true);
		if ((socialThread != null) && socialThread.isAlive()) return;
		SocialFetcher fetcher = new SocialFetcher();
		// worker is assigned before start, so run and the tasks can read the fetcher's own thread.
		socialThread = fetcher.worker = new Thread(fetcher, "downloadSocialDataThread");
		socialThread.start();
	}

	/** Refresh the streamer status now, then schedule the next refresh in 15 seconds. */
	void refreshLiveData() {
		// In the background nothing is posted, so the refresh chain stops until onResume.
		if (isPaused()) {
			canRefresh = true;
			return;
		}
		canRefresh = false;
		// removeCallbacks first leaves a single pending tick, even when reload and the tick itself
		// both call this. The tick is scheduled before the alive check, so a slow download does
		// not end the chain.
		ToolUtils.getMainHandler().removeCallbacks(reloadRunnable);
		ToolUtils.getMainHandler().postDelayed(reloadRunnable, 15000);
		// At most one download thread runs at a time.
		if ((dataThread != null) && dataThread.isAlive()) return;
		DataFetcher fetcher = new DataFetcher();
		dataThread = fetcher.worker = new Thread(fetcher, "downloadLiveDataThread");
		dataThread.start();
	}

	int getCardRows() {
		// For example, a card with 7 lines shows only the first 5.
		return 5;
	}

	/** Replaces the lines with the error message (runs on the worker threads). */
	void showListMessage(List<CharSequence> lines, String message) {
		lines.clear();
		// For example, with errorFormat "Error: %s" and message "timeout", the list becomes the
		// single line "Error: timeout".
		lines.add(String.format(errorFormat, message));
	}

	/** Clear the joined names so they will be rebuilt from liveStreams at time of use */
	void clearCache() {
		cachedTwitchNames = null;
		cachedDailymotionIds = null;
		cachedHitboxNames = null;
		cachedUstreamIds = null;
	}

	/** Twitch names */
	String getTwitchNames() {
		// Rebuilt only while null, so every call between two clearCache calls shares one joined
		// string.
		if (cachedTwitchNames == null) cachedTwitchNames = Streamer.joinTwitchNames(liveStreams);
		return cachedTwitchNames;
	}

	/** Dailymotion ids */
	String getDailymotionIds() {
		if (cachedDailymotionIds == null) cachedDailymotionIds = Streamer.joinDailymotionIds(liveStreams);
		return cachedDailymotionIds;
	}

	/** Hitbox names */
	String getHitboxNames() {
		if (cachedHitboxNames == null) cachedHitboxNames = Streamer.joinHitboxNames(liveStreams);
		return cachedHitboxNames;
	}

	/** Ustream ids */
	String getUstreamIds() {
		if (cachedUstreamIds == null) cachedUstreamIds = Streamer.joinUstreamIds(liveStreams);
		return cachedUstreamIds;
	}

	/** Fills the live and e-sport cards with the streamers and their status. */
	void showStreamers() {
		new CardUpdate(R.id.card_live, getStreamerLines(liveItems)).run();
		new CardUpdate(R.id.card_esport, getStreamerLines(esportItems)).run();
	}

	private static List<CharSequence> getStreamerLines(ArrayList<Streamer> streamers) {
		List<CharSequence> lines = new ArrayList<CharSequence>();
		for (Streamer streamer : streamers) {
			// Each row is parsed as HTML, so tags in the name or status are rendered rather than
			// shown as text.
			lines.add(Html.fromHtml(streamer.getNonBreakingName() + " | " + streamer.getStatusWithViewers()));
		}
		return lines;
	}

	/** Runs the threads (inline on a single core) and waits for them all. */
	static void runAndJoin(Thread... threads) {
		for (Thread thread : threads) {
			// On a single core, run() executes the task on this thread, so tasks go one after
			// another, and join returns at once for a thread that was never started.
			if (ToolUtils.isSingleCore()) thread.run(); else thread.start();
		}
		// If the calling thread is interrupted, join throws and the catch restores the flag. Every
		// later join then throws at once, so the remaining threads are no longer waited for.
		for (Thread thread : threads) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				// Keep the flag, so the callers see the interrupt
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public void reload() {
		super.reload();
		// Both refreshes restart here. Each skips starting a thread while its previous one is
		// still alive, and refreshLiveData also stops while paused.
		refreshOtherDataNow();
		refreshLiveData();
	}

	@Override
	public void releaseWebView() {
		super.releaseWebView();
		ToolUtils.getMainHandler().removeCallbacks(reloadRunnable);
		// Interrupting only sets the flag. DataFetcher checks worker.isInterrupted before applying
		// the settings and before posting its redraw.
		if (dataThread != null) dataThread.interrupt();
		if (socialThread != null) socialThread.interrupt();
		// Makes the next onActivityCreated start a fresh load.
		loaded = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageType = PageType.MIROTRO;
		emptyText = getText(R.string.card_empty);
		calendarEmptyText = getText(R.string.calendar_empty);
		errorFormat = getString(R.string.card_error);
		// loadStreamers must fill liveStreams before the two sortStreamers calls split it, so that
		// the first showStreamers already has rows.
		Streamer.loadStreamers(liveStreams, getActivity().getApplicationContext(), null);
		Streamer.sortStreamers(liveStreams, liveItems, Streamer.StreamType.LIVE);
		Streamer.sortStreamers(liveStreams, esportItems, Streamer.StreamType.ESPORT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_cards, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final MiroTroActivity activity = getMiroTroActivity();
		final View view = getView();
		view.findViewById(R.id.card_jarockpl).setOnClickListener(new BlogClickListener(this, activity));
		view.findViewById(R.id.card_forum).setOnClickListener(new ForumClickListener(this, activity));
		view.findViewById(R.id.card_calendar).setOnClickListener(new CalendarClickListener(this, activity));
		view.findViewById(R.id.card_live).setOnClickListener(new LiveClickListener(this, activity));
		view.findViewById(R.id.card_esport).setOnClickListener(new EsportClickListener(this, activity));
		view.findViewById(R.id.card_youtube).setOnClickListener(new YoutubeChannelClickListener(this, activity));
		view.findViewById(R.id.card_youtube_live).setOnClickListener(new YoutubeLiveClickListener(this, activity));
		view.findViewById(R.id.card_facebook_main).setOnClickListener(new FacebookMainListener(this));
		view.findViewById(R.id.card_facebook_live).setOnClickListener(new FacebookLiveListener(this));
		view.findViewById(R.id.card_facebook_streamer).setOnClickListener(new FacebookStreamerListener(this));
		activity.getSupportActionBar().setTitle(titleRes);
		activity.getSupportActionBar().setSubtitle(subtitle);

		// A new view shows the lines fetched so far; the first one starts the fetch.
		new CardUpdate(R.id.card_jarockpl, blogLines).run();
		new CardUpdate(R.id.card_forum, forumLines).run();
		new CardUpdate(R.id.card_calendar, calendarLines).run();
		showStreamers();
		// Posted rather than run, so the scroll is restored after this lifecycle call returns and
		// the cards hold their text.
		ToolUtils.getMainHandler().post(new ScrollRestoreRunnable(this, (ScrollView) view.findViewById(R.id.scrollViewMain)));
		// loaded is false on first creation and after releaseWebView. A view recreated while
		// loaded only sets the progress bar from the social thread's state.
		if (!loaded) {
			loaded = true;
			ToolUtils.getMainHandler().post(new RefreshRunnable(this));
		} else {
			setProgressVisible((socialThread != null) && socialThread.isAlive());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		ToolUtils.trackScreen(getActivity().getApplicationContext(), pageType.name());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Ads belong to the main page: shown while it is resumed, removed when it goes.
		getMiroTroActivity().refreshAds();
		// A new ReloadRunnable is posted here, not reloadRunnable, so
		// removeCallbacks(reloadRunnable) does not cancel this one. canRefresh starts true, so the
		// first resume posts it as well.
		if (canRefresh) ToolUtils.getMainHandler().post(new ReloadRunnable(this));
	}

	@Override
	public void onPause() {
		super.onPause();
		getMiroTroActivity().removeAdViews();
		// getView is used without a null check, which relies on onPause running before the view is
		// destroyed.
		ScrollView scrollView = (ScrollView) getView().findViewById(R.id.scrollViewMain);
		savedScroll[0] = scrollView.getScrollX();
		savedScroll[1] = scrollView.getScrollY();
	}

	/** Fills a card with at most getCardRows() lines (runs on the main thread). */
	class CardUpdate implements Runnable {
		final int cardId;
		final List<CharSequence> lines;

		CardUpdate(int cardId, List<CharSequence> lines) {
			this.cardId = cardId;
			this.lines = lines;
		}

		@Override
		public void run() {
			// With no view the lines are kept, and the next onActivityCreated draws them.
			if (getView() == null) return;
			SpannableStringBuilder text = new SpannableStringBuilder();
			// For example, three lines give "a\nb\nc", eight lines stop after the fifth, and an
			// empty list sets empty text.
			for (int i = 0; (i < lines.size()) && (i < getCardRows()); i++) {
				if (i > 0) text.append('\n');
				text.append(lines.get(i));
			}
			((TextView) getView().findViewById(cardId)).setText(text);
		}
	}

	/** Updates the streamer list every 30 minutes and the status of every streamer. */
	class DataFetcher implements Runnable {
		/**
		 * fragment lets the status tasks, which receive this fetcher, reach the fragment.
		 */
		final CardsFragment fragment = CardsFragment.this;
		Thread worker;
		/**
		 * The four flags are read only after all status threads have joined. When none is true, no
		 * redraw is posted.
		 */
		boolean twitchLive;
		boolean gamecredsLive;
		boolean hitboxLive;
		boolean ustreamLive;

		Thread getWorker() {
			return worker;
		}

		@Override
		public void run() {
			if (requestFactory == null) {
				requestFactory = ToolUtils.httpTransport.createRequestFactory(new NoOpRequestInitializer(this));
			}
			// 30 * 60 * 1000 ms; lastStreamersUpdate starts at 0, so the first run downloads the list.
			if ((lastStreamersUpdate + (30 * 60 * 1000)) < System.currentTimeMillis()) {
				try {
					String response = requestFactory.buildGetRequest(new GenericUrl(getString(R.string.streamers_update_url))).execute().parseAsString();
					// An interrupt during the download skips the settings and the whole status
					// pass, because run returns here.
					if (worker.isInterrupted()) return;
					// Applied on the UI thread; the status pulls below wait for it.
					new UiThreadRunner(getActivity(), new SettingsCallback(this, new JSONObject(response))).runAndWait();
				} catch (Exception e) {
					// A failed download or bad JSON is printed, and the status pass below still
					// runs with the current list.
					e.printStackTrace();
				}
			}
			// The four status threads run in parallel and are all joined, so the flags read next
			// are final.
			runAndJoin(new Thread(new TwitchStatusTask(this), "threadTwitch"), new Thread(new DailymotionTask(this), "threadGamecreds"),
					new Thread(new HitboxStatusTask(this), "threadHitbox"), new Thread(new UstreamStatusTask(this), "threadUstream"));
			if (!worker.isInterrupted() && (twitchLive || gamecredsLive || hitboxLive || ustreamLive)) {
				ToolUtils.getMainHandler().post(new StreamersUpdate());
			}
		}

		/** Re-sorts the live and e-sport streamers by their new status and redraws their cards. */
		final class StreamersUpdate implements Runnable {
			@Override
			public void run() {
				// Runs on the main thread, so the lists that CardUpdate reads are re-sorted there
				// and not on the worker.
				Streamer.sortStreamers(liveStreams, liveItems, Streamer.StreamType.LIVE);
				Streamer.sortStreamers(liveStreams, esportItems, Streamer.StreamType.ESPORT);
				showStreamers();
			}
		}
	}

	/** Fetches the blog, forum and calendar cards, then hides the progress. */
	class SocialFetcher implements Runnable {
		final CardsFragment fragment = CardsFragment.this;
		Thread worker;

		Thread getWorker() {
			return worker;
		}

		@Override
		public void run() {
			if (requestFactory == null) {
				// The blog initializer applies only when this fetcher creates requestFactory
				// first.
				requestFactory = ToolUtils.httpTransport.createRequestFactory(new BlogRequestInitializer(this));
			}
			runAndJoin(new Thread(new BlogFeedTask(this), "threadBlog"), new Thread(new ForumFeedTask(this), "threadForum"),
					new Thread(new CalendarFetchTask(this), "threadCalendar"));
			// Posted once all three threads have ended, so the progress stays visible while any of
			// them runs.
			ToolUtils.getMainHandler().post(new HideProgressRunnable(fragment));
		}

		/**
		 * Reads the events of one calendar between timeMin and timeMax (both URL-encoded, as is the
		 * id) into out. An all-day event has start.date instead of start.dateTime. Any failure
		 * leaves a single error item.
		 */
		class CalendarWorker implements Runnable {
			final ArrayList<FeedItem> out;
			final String calendarId, timeMin, timeMax;

			CalendarWorker(ArrayList<FeedItem> out, String calendarId, String timeMin, String timeMax) {
				this.out = out;
				this.calendarId = calendarId;
				this.timeMin = timeMin;
				this.timeMax = timeMax;
			}

			@Override
			public void run() {
				try {
					GenericUrl url = new GenericUrl("https://www.googleapis.com/calendar/v3/calendars/" + calendarId
							+ "/events?singleEvents=true&orderBy=startTime&timeMin=" + timeMin + "&timeMax=" + timeMax + "&key=YOUR_CALENDAR_API_KEY");
					JSONObject json = new JSONObject(requestFactory.buildGetRequest(url).execute().parseAsString());
					JSONArray items = json.optJSONArray("items");
					// A response without items adds nothing and leaves out unchanged.
					for (int i = 0; (items != null) && (i < items.length()); i++) {
						JSONObject item = items.getJSONObject(i);
						JSONObject start = item.getJSONObject("start");
						boolean allDay = !start.has("dateTime");
						// parseRfc3339 accepts both a date-only value and a full date-time;
						// getValue gives epoch milliseconds.
						long time = DateTime.parseRfc3339(allDay ? start.getString("date") : start.getString("dateTime")).getValue();
						// optString keeps an event that has no summary instead of failing the
						// whole calendar.
						out.add(new FeedItem(item.optString("summary"), time, allDay));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Items added before the failure are dropped, so out holds only the error
					// item.
					out.clear();
					out.add(new FeedItem(e));
				}
			}
		}
	}
}
