/*
 * Robolectric tests for the main page cards and the ad slot of MiroTroActivity. Each test points
 * the web.root property at a folder of canned responses, either the sample folder or a temporary
 * one, starts the app through StartTest.start and waits until the card progress bar is gone.
 * Changing web.root in the middle of a test changes what the next fetch gets, which is how refresh
 * failures are produced. The cards are then read as text, and clicking them checks which page
 * opens and what it receives.
 */
package pl.mirotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.mirotro.BaseActivity.PageType;
import pl.mirotro.tools.Streamer;

/** J3 (main page cards) and J19 (ads behind the key check), from MiroTroActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
	static final String SAMPLE = "stubs/web/sample";
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	static String card(MiroTroActivity a, int id) {
		// Date formatting can put non-breaking or narrow no-break spaces between parts; both
		// become plain spaces so the expected strings can use ordinary spaces.
		return ((TextView) a.findViewById(id)).getText().toString().replace('\u00A0', ' ').replace('\u202F', ' ');
	}

	/** Runs the app until done holds (at most 30 s of app time). */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Each Start.run(1) moves the app on by one step, and the loop stops early once done
		// returns true; after 30 runs it returns anyway and the assertions that follow report the
		// failure.
		for (int i = 0; i < 30 && !done.getAsBoolean(); i++) Start.run(1);
	}

	/**
	 * Returns once the card progress bar is hidden, i.e. after the first round of card loading has
	 * finished.
	 */
	static MiroTroActivity start(String root) throws InterruptedException {
		System.setProperty("web.root", root);
		MiroTroActivity a = StartTest.start();
		await(() -> a.findViewById(R.id.progressBarCards).getVisibility() == View.GONE);
		return a;
	}

	void write(String path, String text) throws Exception {
		File file = new File(tmp.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	@Test
	public void cardsShowTheFeedsAndStreamersRefreshAndOpenTheirPages() throws Exception {
		MiroTroActivity a = start(SAMPLE);
		await(() -> card(a, R.id.card_esport).startsWith("Cup Finals"));
		assertEquals("New album review: The Example Band\nFestival line-up & tickets", card(a, R.id.card_jarockpl));
		assertEquals("Best riffs of the year\nConcert meet-up", card(a, R.id.card_forum));
		assertTrue(card(a, R.id.card_calendar).matches("1 Jun \\| Open-air festival\n\\d+ \\w+ .+ \\| Jazz Club session"));
		// the list from streamers_update_url (Jazz Club is new) with the status pulled for each
		assertEquals("Rock Stream | OFF\nJazz Club | 80\nMetal Night | 45\nAcoustic Hour | OFF", card(a, R.id.card_live));
		// The e-sport card is ordered by viewers, 500 before 300.
		assertEquals("Cup Finals | 500\nGame Arena | 300", card(a, R.id.card_esport));

		// Refresh fetches again; now every server fails and the feed cards say so
		System.setProperty("web.root", tmp.getRoot().getPath());
		shadowOf(a).clickMenuItem(R.id.menu_refresh);
		await(() -> card(a, R.id.card_calendar).startsWith("Error"));
		for (int id : new int[] {R.id.card_jarockpl, R.id.card_forum, R.id.card_calendar})
			assertEquals("Error: 404 Not Found", card(a, id));

		// each card opens its page, which takes what the card handed over (YouTube last: its own loading is not the cards' job)
		System.setProperty("web.root", SAMPLE);
		Object[][] clicks = {{R.id.card_jarockpl, PageType.BLOG, null}, {R.id.card_forum, PageType.FORUM, null},
				{R.id.card_calendar, PageType.CALENDAR, null}, {R.id.card_facebook_main, PageType.FACEBOOK, null},
				{R.id.card_live, PageType.LIVE, "Jazz Club"}, {R.id.card_esport, PageType.ESPORT, "Cup Finals"},
				{R.id.card_youtube, PageType.YOUTUBE, null}};
		for (Object[] click : clicks) {
			// Goes back to the main page before each click, because the cards exist only there.
			a.openPage(PageType.MIROTRO);
			Start.run(1);
			a.findViewById((Integer) click[0]).performClick();
			// Applies the fragment change now so getCurrentPage reflects the click.
			a.getSupportFragmentManager().executePendingTransactions();
			assertEquals(click[1], a.getCurrentPage());
			// The page has already taken and removed the extra that the card passed.
			assertNull(a.getIntent().getStringExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA"));
			// Live and e-sport cards hand over their first streamer; the selected Streamer's
			// toString holds its JSON, so the name is matched as "live_name":"...".
			if (click[2] != null) assertTrue(((Spinner) a.getSupportActionBar().getCustomView().findViewById(R.id.live_ab_spinner))
					.getSelectedItem().toString().contains("\"live_name\":\"" + click[2] + "\""));
		}
	}

	@Test
	public void withoutTheKeyTheAdIsAskedForAndItsPromoButtonShowsOnTheMainPageOnly() throws Exception {
		MiroTroActivity a = start(SAMPLE);
		Button promo = a.promoButton;
		View content = a.findViewById(R.id.content);
		// the stand-in answered no fill: the promo button takes the ad's place and a retry waits
		assertSame(content, promo.getParent());
		assertEquals(a.getString(R.string.ads_failed), promo.getText().toString());
		assertFalse(a.adViewAdded);
		Runnable retry = a.pendingRunnable;
		assertNotNull(retry);
		promo.performClick();
		// Clicking the promo button cancels the pending retry; after one run a new retry is
		// scheduled and the button stays in place.
		assertNull(a.pendingRunnable);
		Start.run(1);
		assertNotNull(a.pendingRunnable);
		assertNotSame(retry, a.pendingRunnable);
		assertSame(content, promo.getParent());

		a.openPage(PageType.FORUM);
		Start.run(1);
		// Leaving the main page removes the button, and 61 seconds of idle time bring back neither
		// the button nor an ad view.
		assertNull(promo.getParent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertNull(promo.getParent());
		assertFalse(a.adViewAdded);
	}

	@Test
	public void aFailedFeedShowsItsMessageAndCalendarsMergeWithAllDayItemsOnTheirDate() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The default time zone is global to the JVM, so it is set for this test and restored in
		// finally.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			// An object where the blog expects a JSON array gives an error message mentioning
			// JSONArray; an RSS feed with no items gives the empty-card text.
			write("site.example/index?feed=json", "{\"title\":\"not a list\"}");
			write("forum.site.example/index.php", "<rss><channel><title>Forum</title></channel></rss>");
			String cal = "www.googleapis.com/calendar/v3/calendars/example-calendar-%s@group.calendar.google.com/events";
			write(String.format(cal, "live"), "{\"items\":[{\"summary\":\"Late\",\"start\":{\"dateTime\":\"2026-05-31T23:30:00Z\"}}]}");
			write(String.format(cal, "youtube"), "{\"items\":[{\"summary\":\"Morning\",\"start\":{\"dateTime\":\"2026-06-01T10:00:00Z\"}}]}");
			write(String.format(cal, "events"), "{\"items\":[{\"summary\":\"Festival\",\"start\":{\"date\":\"2026-06-01\"}}]}");
			MiroTroActivity a = start(tmp.getRoot().getPath());
			assertTrue(card(a, R.id.card_jarockpl).startsWith("Error: ") && card(a, R.id.card_jarockpl).contains("JSONArray"));
			assertEquals(a.getString(R.string.card_empty), card(a, R.id.card_forum));
			// youtube2 fails (404) and is left out; the all-day item shows only its own date
			assertEquals("31 May 7:30 PM | Late\n1 Jun | Festival\n1 Jun 6:00 AM | Morning", card(a, R.id.card_calendar));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void liveStreamersSortPinnedFirstThenLiveByViewersThenOffline() throws Exception {
		Streamer.saveStreamers(RuntimeEnvironment.getApplication(), new JSONObject("{\"list\":["
				+ "{\"live_name\":\"A\",\"live_url\":\"a\",\"twitch_name\":\"a\"},{\"live_name\":\"B\",\"live_url\":\"b\",\"twitch_name\":\"b\"},"
				+ "{\"live_name\":\"C\",\"live_url\":\"c\",\"twitch_name\":\"c\"},{\"live_name\":\"D\",\"live_url\":\"d\",\"is_pinned\":true},"
				+ "{\"live_name\":\"E\",\"live_url\":\"e\",\"twitch_name\":\"e\"}],\"list_esport\":[{\"live_name\":\"F\",\"live_url\":\"f\"}]}"));
		ArrayList<Streamer> all = Streamer.fetchStreamers(RuntimeEnvironment.getApplication(), null), live = new ArrayList<Streamer>();
		// Twitch is on for every index except 0 and 3, so C is live with 0 viewers and shows ON.
		int[] viewers = {0, 10, 0, 0, 30};
		for (int i = 0; i < viewers.length; i++) {
			all.get(i).setTwitchOn(i != 0 && i != 3);
			all.get(i).setTwitchViewers(viewers[i]);
		}
		// Sorting by LIVE leaves out the e-sport F; pinned D comes first even though it is
		// offline.
		Streamer.sortStreamers(all, live, Streamer.StreamType.LIVE);
		String order = "";
		for (Streamer s : live) order += s.getLiveName() + ":" + s.getStatusWithViewers() + " ";
		// pinned D although offline; E (30) before B (10) before C (live, no count: ON); offline A; e-sport F left out
		assertEquals("D:OFF E:30 B:10 C:ON A:OFF ", order);
	}
}
