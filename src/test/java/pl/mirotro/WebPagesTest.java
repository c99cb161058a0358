/*
 * Checks the web pages one at a time. open() starts MiroTroActivity on a named page. Each test
 * then plays the WebView's part by calling its client and chrome client, chooses menu items, types
 * into the search view and clicks dialog buttons. Results are read from the last URL a WebView
 * loaded, the Loads list of every load, the intents the activity started, and the action bar's
 * title and subtitle. The Loads shadow is registered for the whole class, so every WebView built
 * here records into one static list, which only open() clears.
 */
package pl.mirotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import pl.mirotro.BaseActivity.PageType;
import pl.mirotro.live.BlogFragment;
import pl.mirotro.live.FacebookFragment;

/** J4–J8: the blog, forum, calendar, Facebook and Instagram pages, and LinkOpener's link rules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPagesTest.Loads.class)
public class WebPagesTest {
	/** Keeps every URL a WebView loads (the blog's resume hook loads a script right after the page). */
	@Implements(WebView.class)
	public static class Loads extends ShadowWebView {
		/**
		 * Static, so it collects loads from every WebView and keeps them from test to test until
		 * open() clears it.
		 */
		static List<String> urls = new ArrayList<>();

		/**
		 * Records the URL, then hands it to ShadowWebView so getLastLoadedUrl still reports it.
		 */
		@Implementation
		protected void loadUrl(String url, Map<String, String> headers) {
			urls.add(url);
			super.loadUrl(url, headers);
		}
	}

	/**
	 * EXTRA is the key for a handed-over URL. BLOG and FORUM are the blog and forum home URLs, and
	 * NEW is the forum's new-content search URL built on the forum home.
	 */
	static final String EXTRA = "pl.mirotro.android.intent.extra.PAGE_EXTRA", BLOG = "http://musicblog.example/",
			FORUM = "http://forum.musicboard.example/", NEW = FORUM + "index.php?app=core&module=search&do=viewNewContent";
	MiroTroActivity activity;

	/**
	 * Clears the recorded loads first, so a test's Loads checks see only this activity's loads.
	 */
	void open(String page) throws Exception {
		Loads.urls.clear();
		web.WebStandIn.install();
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("pl.mirotro.android.intent.extra.PAGE", page);
		activity = Robolectric.buildActivity(MiroTroActivity.class, intent).setup().get();
		Start.run(1);
	}

	/**
	 * Puts the URL in EXTRA on the running activity's intent before openPage, because pages read
	 * it from there when they open. A null extra leaves whatever extra is already there.
	 */
	void page(PageType page, String extra) throws Exception {
		if (extra != null) activity.getIntent().putExtra(EXTRA, extra);
		activity.openPage(page);
		Start.run(1);
	}

	/**
	 * Each page's WebView is the first child of its frame layout.
	 */
	WebView web(int frame) {
		return (WebView) ((ViewGroup) activity.findViewById(frame)).getChildAt(0);
	}

	String last(int frame) {
		return shadowOf(web(frame)).getLastLoadedUrl();
	}

	/** Routes a link clicked in the page's WebView; true: it left the page. */
	boolean link(int frame, String url) {
		// A false result means the WebView keeps the link inside the page.
		WebView wv = web(frame);
		return shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
	}

	/**
	 * Unlike NavigationTest.menu, asserts first that the item is visible, so an item the page does
	 * not offer fails here.
	 */
	void click(int id) throws Exception {
		assertTrue(activity.menu.findItem(id).isVisible());
		activity.onOptionsItemSelected(activity.menu.findItem(id));
		Start.run(1);
	}

	/**
	 * Presses the positive button of the latest dialog, which for the app offers here leads to a
	 * market link.
	 */
	void download() throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.run(1);
	}

	/**
	 * Pops the next started intent, so each call sees a newer one.
	 */
	Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Sharing goes through a chooser, and the shared text is the EXTRA_TEXT of the intent inside
	 * it.
	 */
	String shared() {
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	/**
	 * String concatenation prints a null subtitle as "null", which several asserts expect.
	 */
	String bar() {
		return activity.getSupportActionBar().getTitle() + " | " + activity.getSupportActionBar().getSubtitle();
	}

	/**
	 * A search query is trimmed and its spaces become '+' in the blog's search URL, and sharing
	 * gives that same URL. After onPageFinished the subtitle is the page URL. Home goes back one
	 * entry and forward returns. A full-screen video hides the page until back is pressed.
	 */
	@Test
	public void blogLoadsHomeSearchesSharesAndWalksItsHistory() throws Exception {
		open("BLOG");
		WebView wv = web(R.id.frameLayoutBlog);
		assertTrue(Loads.urls.toString(), Loads.urls.contains(BLOG));
		activity.searchView.setQuery(" j rock ", true);
		assertEquals(BLOG + "?s=j+rock", last(R.id.frameLayoutBlog));
		click(R.id.menu_share);
		assertEquals(BLOG + "?s=j+rock", shared());
		WebViewClient client = shadowOf(wv).getWebViewClient();
		client.onPageFinished(wv, wv.getUrl());
		assertEquals("Blog | " + BLOG + "?s=j+rock", bar());
		click(R.id.menu_refresh);
		assertEquals(1, shadowOf(wv).getReloadInvocations());
		shadowOf(wv).pushEntryToHistory(BLOG + "a");
		shadowOf(wv).pushEntryToHistory(BLOG + "b");
		client.doUpdateVisitedHistory(wv, BLOG + "b", false);
		// Once doUpdateVisitedHistory has reported history, home acts as back in the WebView.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertEquals(BLOG + "a", wv.getUrl());
		click(R.id.menu_forward);
		assertEquals(BLOG + "b", wv.getUrl());
		// a video asks for full screen: it shows over the page until back
		View video = new View(activity);
		shadowOf(wv).getWebChromeClient().onShowCustomView(video, () -> {});
		// The hidden view is the parent of android.R.id.content, which holds the page while the
		// video covers it.
		View page = (View) activity.findViewById(android.R.id.content).getParent();
		assertEquals(View.GONE, page.getVisibility());
		activity.onBackPressed();
		assertEquals(View.VISIBLE, page.getVisibility());
		assertTrue(activity.currentFragment instanceof BlogFragment);
	}

	/**
	 * With the new-content default, the forum loads NEW and has no subtitle. Topic links stay in
	 * the page, and a new-window mail link starts outside.
	 */
	@Test
	public void forumLoadsItsSiteAndOffersNewContentSearchAndTapatalk() throws Exception {
		StartTest.setPref(R.string.pref_key_pages_forum_default_site_list, "NEWCONTENT");
		open("FORUM");
		assertEquals(NEW, last(R.id.frameLayoutForum));
		assertEquals("Forum | null", bar());
		assertFalse(link(R.id.frameLayoutForum, FORUM + "topic/1"));
		// a new-window mail link goes outside
		WebView wv = web(R.id.frameLayoutForum);
		shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "mailto:team@forum.example"));
		// onCreateWindow takes the link from the hit test result set above.
		shadowOf(wv).getWebChromeClient().onCreateWindow(wv, false, true, null);
		assertEquals("mailto:team@forum.example", started().getDataString());
		activity.searchView.setQuery("a&b", true);
		// Search terms are URL-encoded, so '&' becomes %26 in the search_term parameter.
		assertEquals(FORUM + "index.php?app=core&module=search&do=search&search_term=a%26b", last(R.id.frameLayoutForum));
		// The app item shows an offer dialog, and its positive button opens the app's market page.
		click(R.id.menu_tapatalk);
		download();
		assertEquals("market://details?id=com.quoord.tapatalkpro.activity", started().getDataString());
		// with Tapatalk installed and the redirect pref on, the forum opens in Tapatalk and the pages close (opened
		// not from the main page, the app ends)
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(activity.getString(R.string.pref_key_forum_redirect_to_tapatalk), true).commit();
		// Registering a resolver for NEW, with its http scheme swapped for the app's scheme, makes
		// the package manager report the app as installed.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(NEW.replace("http", "tapatalk"))), new ResolveInfo());
		click(R.id.menu_view_new_content);
		assertEquals(NEW.replace("http", "tapatalk"), started().getDataString());
		// The forum was the start page, not opened from the main page, so leaving for the app
		// finishes the activity.
		assertTrue(activity.isFinishing());
	}

	/**
	 * The calendar loads an embed URL whose mode comes from the preference. Links to the calendar
	 * service stay in the page, and sharing gives the blog's calendar page rather than the embed.
	 */
	@Test
	public void calendarLoadsTheEmbedInThePreferredModeAndSharesThePage() throws Exception {
		StartTest.setPref(R.string.pref_key_pages_calendar_default_mode_list, "WEEK");
		open("CALENDAR");
		String url = last(R.id.frameLayoutCalendar);
		assertTrue(url, url.startsWith("https://www.google.com/calendar/embed?") && url.contains("mode=WEEK&"));
		assertFalse(link(R.id.frameLayoutCalendar, "https://www.google.com/calendar/render"));
		click(R.id.menu_share);
		assertEquals(BLOG + "kalendarz/", shared());
		assertEquals("Calendar | null", bar());
	}

	/**
	 * Facebook loads its default page and keeps mobile Facebook links inside. Its extra menu item
	 * offers another app through a dialog with a market link. A long press on the live page's
	 * Facebook button opens a pop-up list, and its second row opens the link in the Facebook page.
	 */
	@Test
	public void facebookLoadsThePageAndHttpToFbOffersTheApp() throws Exception {
		open("FACEBOOK");
		assertEquals("https://www.facebook.com/samplepage", last(R.id.frameLayoutFacebook));
		assertFalse(link(R.id.frameLayoutFacebook, "https://m.facebook.com/other"));
		assertEquals("Facebook | null", bar());
		click(R.id.menu_httpfb);
		assertEquals("HTTP to FB", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		download();
		assertEquals("market://details?id=com.example.httptofb", started().getDataString());
		// the Facebook link pop-up menu (long press on a streamer's Facebook button): open in the app
		page(PageType.LIVE, null);
		assertTrue(activity.findViewById(R.id.imageButtonFB).performLongClick());
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Row 1 is the entry that opens the link in the app.
		menu.performItemClick(null, 1, 1);
		Start.run(1);
		assertEquals("https://facebook.com/examplestreampage", last(R.id.frameLayoutFacebook));
	}

	/**
	 * Instagram loads the profile. After onPageFinished, the last load is a javascript: URL
	 * injected into the page, and the subtitle shows the profile URL.
	 */
	@Test
	public void instagramLoadsTheProfileInjectsTheFixAndShares() throws Exception {
		open("INSTAGRAM");
		WebView wv = web(R.id.frameLayoutInstagram);
		assertEquals("http://instagram.com/example_user", last(R.id.frameLayoutInstagram));
		assertFalse(link(R.id.frameLayoutInstagram, "https://instagram.com/p/1"));
		click(R.id.menu_share);
		assertEquals("http://instagram.com/example_user", shared());
		shadowOf(wv).getWebViewClient().onPageFinished(wv, wv.getUrl());
		assertTrue(last(R.id.frameLayoutInstagram).startsWith("javascript:"));
		assertEquals("Instagram | http://instagram.com/example_user", bar());
	}

	/**
	 * Same-site, short-link and comment-embed links stay in the page. The blog's calendar page,
	 * the forum and foreign hosts leave through a VIEW intent with the same URL. A Facebook
	 * redirect link leaves with its decoded target, and a short video link is rewritten to a watch
	 * URL that keeps its time. A Facebook page link opens in the app's own Facebook page.
	 */
	@Test
	public void linksStayOnTheirSiteYouTubeAndFacebookGoToTheirPagesOthersLeave() throws Exception {
		open("BLOG");
		int blog = R.id.frameLayoutBlog;
		for (String stay : new String[] { BLOG + "2015/post/", "http://bit.ly/x", "https://disqus.com/embed/" })
			assertFalse(stay, link(blog, stay));
		for (String out : new String[] { BLOG + "kalendarz/", FORUM, "http://example.org/" }) {
			assertTrue(link(blog, out));
			assertEquals(out, started().getDataString());
		}
		assertTrue(link(blog, "https://m.facebook.com/l.php?u=http%3A%2F%2Fexample.org%2Fx"));
		assertEquals("http://example.org/x", started().getDataString());
		assertTrue(link(blog, "https://youtu.be/abc?t=5"));
		assertEquals("https://www.youtube.com/watch?v=abc&t=5", started().getDataString());
		assertTrue(link(blog, "https://www.facebook.com/somepage"));
		// The Facebook link starts no outside intent; the run lets the switch to the Facebook page
		// finish before checking.
		Start.run(1);
		assertTrue(activity.currentFragment instanceof FacebookFragment);
		assertEquals("https://www.facebook.com/somepage", last(R.id.frameLayoutFacebook));
		// a long press on a link: open, copy, share
		page(PageType.BLOG, null);
		WebView wv = web(blog);
		shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://example.org/a"));
		// The long-click listener reads the hit test result. The dialog's items are open (0), copy
		// to the clipboard (1) and share (2).
		assertTrue(shadowOf(wv).getOnLongClickListener().onLongClick(wv));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(0);
		assertEquals("http://example.org/a", started().getDataString());
		shadowOf(dialog).clickOnItem(1);
		assertEquals("http://example.org/a", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
		shadowOf(dialog).clickOnItem(2);
		assertEquals("http://example.org/a", shared());
	}

	/**
	 * Cards on the main page hand their URLs to the forum, Facebook and calendar pages. After
	 * that, URLs are handed through EXTRA to pages that may not own them.
	 */
	@Test
	public void pagesTakeTheirOwnHandedOverUrlsAndLeaveOthers() throws Exception {
		open("MIROTRO");
		activity.findViewById(R.id.card_forum).performClick();
		Start.run(1);
		assertEquals(NEW, last(R.id.frameLayoutForum));
		page(PageType.MIROTRO, null);
		activity.findViewById(R.id.card_facebook_main).performClick();
		Start.run(1);
		assertEquals("https://www.facebook.com/exampleblogpage", last(R.id.frameLayoutFacebook));
		page(PageType.MIROTRO, null);
		activity.findViewById(R.id.card_calendar).performClick();
		Start.run(1);
		assertTrue(last(R.id.frameLayoutCalendar).contains("&src=example-calendar-youtube%40group.calendar.google.com&"));
		// a blog page is left by the forum for the blog to take
		page(PageType.FORUM, BLOG + "gry/");
		assertEquals(NEW, last(R.id.frameLayoutForum));
		page(PageType.BLOG, null);
		// Loads has been collecting since open(), so the blog loaded the handed-over page in place
		// of its home and then cleared EXTRA.
		assertTrue(Loads.urls.contains(BLOG + "gry/") && !Loads.urls.contains(BLOG));
		assertNull(activity.getIntent().getStringExtra(EXTRA));
		// other hosts are left by both; Facebook takes any web URL and drops the others
		page(PageType.FORUM, "http://forum.site.example/x");
		page(PageType.BLOG, null);
		// The blog does not take a URL from another host either.
		assertFalse(Loads.urls.contains("http://forum.site.example/x"));
		// The non-web link is dropped from the intent, and the Facebook page stays on its last
		// URL.
		page(PageType.FACEBOOK, "fb://page/1");
		assertNull(activity.getIntent().getStringExtra(EXTRA));
		assertEquals("https://www.facebook.com/exampleblogpage", last(R.id.frameLayoutFacebook));
	}
}
