/*
 * Drives MiroTroActivity under Robolectric through every way a user moves between pages: drawer
 * rows, options menu items, back and long back presses, VIEW intents and PAGE extras, an NFC
 * message, a rotation and a saved-state rebuild. Each helper acts and then calls Start.run(1),
 * which lets the main looper and the app's threads run for one second of app time. The assertions
 * then see the settled fragment in R.id.content, the action bar and the drawer. An activity reads
 * the preferences written before it is built, so several tests set a preference first and then
 * build a fresh activity to see its effect.
 */
package pl.mirotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import pl.mirotro.BaseActivity.PageType;
import pl.mirotro.live.BlogFragment;
import pl.mirotro.live.CardsFragment;
import pl.mirotro.live.FacebookFragment;
import pl.mirotro.live.ForumFragment;
import pl.mirotro.live.LiveFragment;
import pl.mirotro.tools.ToolUtils;

/** J2, J11, J12, J13, J17, J20: drawer, options menu, back, deep links, NFC, rotation and saved state. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	/**
	 * Intent extra keys the activity reads. PAGE holds a page name such as "ESPORT" or an alias
	 * such as "TWITCH". EXTRA is PAGE with "_EXTRA" appended and holds that page's argument, such
	 * as a channel name or a URL to load.
	 */
	static final String PAGE = "pl.mirotro.android.intent.extra.PAGE", EXTRA = PAGE + "_EXTRA";

	/**
	 * Runs before each test. StartTest shows that no consent dialog appears at start while this
	 * preference is set, so the dialog lookups here find only the dialogs a test opens itself.
	 */
	@Before
	public void acceptAnalytics() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_key_analytics_accepted), true).commit();
	}

	/**
	 * The page on screen is whichever fragment the support fragment manager holds in the
	 * R.id.content container.
	 */
	static Fragment shown(MiroTroActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/**
	 * Clicks the drawer row at page.ordinal() and passes it as both position and id, so it relies
	 * on the drawer listing pages in PageType order.
	 */
	static void row(MiroTroActivity a, PageType page) throws InterruptedException {
		((ListView) a.findViewById(R.id.left_drawer)).performItemClick(null, page.ordinal(), page.ordinal());
		Start.run(1);
	}

	/**
	 * Calls the handler directly with the item from the activity's own menu field and does not
	 * check that the item is visible.
	 */
	static void menu(MiroTroActivity a, int id) throws InterruptedException {
		a.onOptionsItemSelected(a.menu.findItem(id));
		Start.run(1);
	}

	/**
	 * Builds a new row view from the drawer's adapter, with no recycled view, and reads its
	 * typeface; a null typeface counts as not bold. Bold marks the pages that are open, as j2 and
	 * j12 show.
	 */
	static boolean bold(MiroTroActivity a, PageType page) {
		ListView list = a.findViewById(R.id.left_drawer);
		Typeface face = ((TextView) list.getAdapter().getView(page.ordinal(), null, list)).getTypeface();
		return face != null && face.getStyle() == Typeface.BOLD;
	}

	/**
	 * Works like StartTest.start but takes an intent, so it serves deep links, PAGE extras and the
	 * intent the NFC reader starts.
	 */
	static MiroTroActivity start(Intent intent) throws InterruptedException {
		web.WebStandIn.install();
		MiroTroActivity a = Robolectric.buildActivity(MiroTroActivity.class, intent).setup().get();
		Start.run(1);
		return a;
	}

	static void back(MiroTroActivity a) throws InterruptedException {
		a.onBackPressed();
		Start.run(1);
	}

	/**
	 * After a drawer click, the blog fragment, its title, the share item and the checked row all
	 * follow the click. The main page stays bold because it remains open alongside the blog.
	 */
	@Test
	public void j2DrawerRowShowsItsPageAndTheBackArrowWalksTheWebHistory() throws Exception {
		MiroTroActivity a = StartTest.start();
		row(a, PageType.BLOG);
		assertTrue(shown(a) instanceof BlogFragment);
		assertEquals(a.getString(R.string.title_jarockpl), a.getSupportActionBar().getTitle());
		assertTrue(a.menu.findItem(R.id.menu_share).isVisible());
		assertEquals(PageType.BLOG.ordinal(), ((ListView) a.findViewById(R.id.left_drawer)).getCheckedItemPosition());
		assertTrue(bold(a, PageType.MIROTRO) && bold(a, PageType.BLOG) && !bold(a, PageType.LIVE));

		// ShadowWebView keeps a history but calls no client back, so the test does the WebView's part.
		WebView web = (WebView) ((ViewGroup) a.findViewById(R.id.frameLayoutBlog)).getChildAt(0);
		// Two history entries make the second one current. doUpdateVisitedHistory is the client
		// callback that tells the activity the page can go back, and it swaps the drawer icon for
		// a back arrow.
		shadowOf(web).pushEntryToHistory("http://musicblog.example/");
		shadowOf(web).pushEntryToHistory("http://musicblog.example/post");
		shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, web.getUrl(), false);
		assertFalse(a.drawerToggle.isDrawerIndicatorEnabled());
		// The toolbar's navigation icon is its ImageButton child. Clicking it steps back one entry
		// to the first URL, after which the history has nothing left to go back to.
		for (int i = 0; i < a.toolbar.getChildCount(); i++)
			if (a.toolbar.getChildAt(i) instanceof ImageButton) a.toolbar.getChildAt(i).performClick();
		assertFalse(web.canGoBack());
		assertEquals("http://musicblog.example/", web.getUrl());
	}

	/**
	 * Walks the options menu. About and settings start their activities, and the web items drive
	 * the blog's WebView. Close ends the page. On the live page, the items share, show help, open
	 * the right drawer and go full screen.
	 */
	@Test
	public void j11MenuItemsDoWhatThePageOffers() throws Exception {
		MiroTroActivity a = StartTest.start();
		assertFalse(a.menu.findItem(R.id.menu_exit).isVisible());
		menu(a, R.id.menu_about);
		// getNextStartedActivity removes the intent it returns, so each check sees the intent
		// started by the item just chosen.
		assertEquals(AboutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		menu(a, R.id.menu_settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		row(a, PageType.BLOG);
		WebView web = (WebView) ((ViewGroup) a.findViewById(R.id.frameLayoutBlog)).getChildAt(0);
		shadowOf(web).pushEntryToHistory("http://musicblog.example/");
		shadowOf(web).pushEntryToHistory("http://musicblog.example/post");
		// After goBack the first entry is current, so forward returns to the second; the refresh
		// that follows counts as exactly one reload.
		web.goBack();
		menu(a, R.id.menu_forward);
		menu(a, R.id.menu_refresh);
		assertEquals("http://musicblog.example/post", web.getUrl());
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// Closing the page also drops the activity's blogFragment reference, on top of showing the
		// main cards.
		menu(a, R.id.menu_close);
		assertTrue(shown(a) instanceof CardsFragment);
		assertNull(a.blogFragment);

		row(a, PageType.LIVE);
		menu(a, R.id.menu_share);
		// Share starts a chooser. Its EXTRA_INTENT holds the SEND intent, with the stream's URL as
		// the text.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("http://streams.example/rockstream/", send.getStringExtra(Intent.EXTRA_TEXT));
		menu(a, R.id.menu_help);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// No Start.run here, because the loop below steps the drawer's slide itself.
		a.onOptionsItemSelected(a.menu.findItem(R.id.menu_live_open_drawer));
		// Robolectric draws no frames, so the drawer's slide is stepped here.
		for (int i = 0; i < 10; i++) {
			// Ten steps of 50 ms give the drawer half a second of app time, and computeScroll
			// moves it after each step.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			a.getDrawerLayout().computeScroll();
		}
		assertTrue(a.isRightDrawerOpen());
		menu(a, R.id.menu_live_fullscreen);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());

		// The exit item's visibility comes from this preference when an activity starts, so a
		// second activity b is built to see it.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean(a.getString(R.string.pref_key_show_exit), true).commit();
		MiroTroActivity b = StartTest.start();
		assertTrue(b.menu.findItem(R.id.menu_exit).isVisible());
		menu(b, R.id.menu_exit);
		assertTrue(b.isFinishing());
	}

	/**
	 * Back from a page opened from the main page returns to the cards and closes that page, so its
	 * row is no longer bold. On the live page, the first back only shows the close toast and the
	 * second returns to the cards. From the blog, two backs are needed before the activity
	 * finishes.
	 */
	@Test
	public void j12BackLeavesThePageToTheMainPageAndEndsFromThere() throws Exception {
		MiroTroActivity a = StartTest.start();
		row(a, PageType.BLOG);
		back(a);
		assertTrue(shown(a) instanceof CardsFragment);
		assertFalse(bold(a, PageType.BLOG));
		row(a, PageType.LIVE);
		back(a);
		assertTrue(shown(a) instanceof LiveFragment);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.close_toast)));
		back(a);
		assertTrue(shown(a) instanceof CardsFragment);
		row(a, PageType.BLOG);
		assertTrue(shown(a) instanceof BlogFragment);
		back(a);
		assertFalse(a.isFinishing());
		back(a);
		assertTrue(a.isFinishing());
	}

	/** From a start page other than the main page, and from the second of two open pages. */
	@Test
	public void backToMainModes() throws Exception {
		// With BLOG as the start page, ALWAYS sends back to the cards, while DEFAULT and NEVER
		// finish the activity.
		StartTest.setPref(R.string.pref_key_page_list, "BLOG");
		for (String mode : new String[] { "ALWAYS", "DEFAULT", "NEVER" }) {
			StartTest.setPref(R.string.pref_key_back_to_main_list, mode);
			MiroTroActivity a = StartTest.start();
			back(a);
			// The mode string is the assertion message, so a failure names the mode that broke.
			assertEquals(mode, !mode.equals("ALWAYS"), a.isFinishing());
			assertEquals(mode, mode.equals("ALWAYS"), shown(a) instanceof CardsFragment);
		}
		// NEVER, from the second of two open pages: the app goes to the background, the main page on return.
		StartTest.setPref(R.string.pref_key_page_list, "MIROTRO");
		// The loop left the back-to-main preference at NEVER, and the rest of this test relies on
		// that. The controller is kept so the lifecycle can be cycled as if the app were left and
		// reopened.
		ActivityController<MiroTroActivity> c = Robolectric.buildActivity(MiroTroActivity.class).setup();
		MiroTroActivity a = c.get();
		Start.run(1);
		row(a, PageType.BLOG);
		row(a, PageType.FORUM);
		back(a);
		// Back closes the forum, the second open page, and sets openedFromBack without finishing.
		// The lifecycle cycle that follows then shows the cards.
		assertNull(a.forumFragment);
		assertTrue(a.openedFromBack && !a.isFinishing());
		c.pause().stop().restart().start().resume();
		Start.run(1);
		assertTrue(shown(a) instanceof CardsFragment);
	}

	/**
	 * Builds one activity per mode, each on the blog, with these outcomes. NOTHING changes
	 * nothing, and the long press reports false. ASK shows a dialog whose neutral button acts like
	 * CLOSE, which closes the blog without finishing. EXIT finishes but keeps the blog on screen.
	 * SUPERBACK leaves the blog page but keeps its fragment.
	 */
	@Test
	public void longPressOnBackFollowsThePreference() throws Exception {
		for (String mode : new String[] { "NOTHING", "ASK", "CLOSE", "EXIT", "SUPERBACK" }) {
			StartTest.setPref(R.string.pref_key_back_hold_list, mode);
			MiroTroActivity a = StartTest.start();
			row(a, PageType.BLOG);
			assertEquals(mode, !mode.equals("NOTHING"), a.onKeyLongPress(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			Start.run(1);
			if (mode.equals("ASK")) {
				// The neutral button picks the same outcome as CLOSE, as the asserts below show.
				ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
				Start.run(1);
			}
			assertEquals(mode, mode.equals("EXIT"), a.isFinishing());
			assertEquals(mode, mode.equals("NOTHING") || mode.equals("EXIT"), shown(a) instanceof BlogFragment);
			assertEquals(mode, !mode.equals("ASK") && !mode.equals("CLOSE"), a.blogFragment != null);
		}
	}

	/**
	 * A VIEW link to the forum opens the forum at start. Later VIEW intents and a PAGE extra reach
	 * the running activity through onNewIntent.
	 */
	@Test
	public void j13DeepLinksAndNewIntentsOpenTheirPage() throws Exception {
		ActivityController<MiroTroActivity> c = Robolectric.buildActivity(MiroTroActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://forum.musicboard.example/topic/1"))).setup();
		MiroTroActivity a = c.get();
		Start.run(1);
		assertTrue(shown(a) instanceof ForumFragment);
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.twitch.tv/rockstream_tv")));
		Start.run(1);
		Fragment live = shown(a);
		assertEquals("http://streams.example/rockstream/", a.currentFragment.getCurrentUrl());
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.hitbox.tv/acoustic_hb")));
		Start.run(1);
		// A channel link from a second streaming site keeps the same live fragment and only
		// changes the stream it shows.
		assertSame(live, shown(a));
		assertEquals("http://streams.example/acoustichour/", a.currentFragment.getCurrentUrl());
		// The ESPORT page is a different fragment from the live page, and it loads the channel
		// named in EXTRA.
		c.newIntent(new Intent().putExtra(PAGE, "ESPORT").putExtra(EXTRA, "cupfinals"));
		Start.run(1);
		assertNotSame(live, shown(a));
		assertEquals("http://streams.example/cupfinals/", a.currentFragment.getCurrentUrl());
	}

	/**
	 * PageType.fromName resolves aliases, and an unknown name falls back to MIROTRO.
	 */
	@Test
	public void pageNamesAndTheDeepLinkRouter() throws Exception {
		assertEquals(PageType.YOUTUBE, PageType.fromName("YOUTUBELIVE"));
		assertEquals(PageType.LIVE, PageType.fromName("TWITCH"));
		assertEquals(PageType.MIROTRO, PageType.fromName("NOPAGE"));
		// Each case holds an input, the expected page name and a substring the page's URL must
		// contain. An empty substring only checks that a URL is there.
		String[][] cases = { { "https://www.twitch.tv/rockstream_tv", "LIVE", "rockstream" },
				{ "https://www.twitch.tv/gamearena_tv", "ESPORT", "gamearena" },
				{ "http://streams.example/gamearena/", "ESPORT", "gamearena" }, { "http://musicblog.example/kalendarz/", "CALENDAR", "" },
				{ "http://musicblog.example/some-post/", "BLOG", "" }, { "mirotro://open", "MIROTRO", "" }, { "TWITCH", "LIVE", "rockstream" },
				{ "file://forum.musicboard.example/x", "FORUM", "http://forum.musicboard.example/" } };
		for (String[] k : cases) {
			// Inputs that contain a colon are sent as VIEW URIs, and plain names go in the PAGE
			// extra.
			MiroTroActivity a = start(k[0].contains(":") ? new Intent(Intent.ACTION_VIEW, Uri.parse(k[0])) : new Intent().putExtra(PAGE, k[0]));
			assertEquals(k[0], k[1], a.getCurrentPageName());
			assertSame(a.currentFragment, shown(a));
			assertTrue(k[0], a.currentFragment.getCurrentUrl().contains(k[2]));
			// The blog takes a link to its own site out of the intent as it loads it.
			if (k[1].equals("BLOG")) assertNull(a.getIntent().getData());
		}
		// A channel the router does not know opens no page. The link goes out through a chooser
		// holding the original URI, and the main cards stay on screen.
		MiroTroActivity a = start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.twitch.tv/nobody")));
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("https://www.twitch.tv/nobody", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
		assertTrue(shown(a) instanceof CardsFragment);
	}

	/**
	 * The Facebook page's NFC message names the page and its URL, and the reader activity turns
	 * that message back into an intent that opens the same page.
	 */
	@Test
	public void j17NfcMessageOpensThePageItNames() throws Exception {
		MiroTroActivity a = StartTest.start();
		// The URL in EXTRA must be on the intent before the row click, since the page reads it
		// when it opens.
		a.getIntent().putExtra(EXTRA, "https://www.facebook.com/otherpage");
		row(a, PageType.FACEBOOK);
		// The host asks for the message on a binder thread while the main thread runs.
		final NdefMessage[] message = new NdefMessage[1];
		Thread beam = new Thread(() -> message[0] = new NfcMessageCallback(a).createNdefMessage(null));
		beam.start();
		while (beam.isAlive()) Start.run(1);
		// Record 0 carries the page name and record 2 carries the URL; record 1 is not checked.
		assertEquals("FACEBOOK", new String(message[0].getRecords()[0].getPayload()));
		assertEquals("https://www.facebook.com/otherpage", new String(message[0].getRecords()[2].getPayload()));

		Intent ndef = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] { message[0] });
		NdefDiscoveredActivity reader = Robolectric.buildActivity(NdefDiscoveredActivity.class, ndef).setup().get();
		// The reader finishes at once after starting MiroTroActivity, and start() is then given
		// that intent.
		assertTrue(reader.isFinishing());
		MiroTroActivity b = start(shadowOf(reader).getNextStartedActivity());
		assertTrue(shown(b) instanceof FacebookFragment);
		WebView web = (WebView) ((ViewGroup) b.findViewById(R.id.frameLayoutFacebook)).getChildAt(0);
		assertEquals("https://www.facebook.com/otherpage", shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * A configuration change keeps the same activity instance but rebuilds the toolbar and the
	 * page's view. Saving state, destroying and then building from the bundle brings back the
	 * current page and the pages open behind it.
	 */
	@Test
	public void j20RotationRebuildsTheToolbarAndSavedStateBringsThePagesBack() throws Exception {
		web.WebStandIn.install();
		ActivityController<MiroTroActivity> c = Robolectric.buildActivity(MiroTroActivity.class).setup();
		MiroTroActivity a = c.get();
		Start.run(1);
		row(a, PageType.BLOG);
		Toolbar old = a.toolbar;
		View page = shown(a).getView();
		Configuration landscape = new Configuration(a.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(landscape);
		Start.run(1);
		assertSame(a, c.get());
		assertNotSame(old, a.toolbar);
		// The new toolbar must be the first child of its parent, with the height that the theme's
		// actionBarSize resolves to.
		assertSame(a.toolbar, ((ViewGroup) a.toolbar.getParent()).getChildAt(0));
		assertEquals(a.getResources().getDimensionPixelSize(ToolUtils.resolveThemeAttribute(a, R.attr.actionBarSize)),
				a.toolbar.getLayoutParams().height);
		assertTrue(shown(a) instanceof BlogFragment);
		assertNotSame(page, shown(a).getView());
		assertEquals(a.getString(R.string.title_jarockpl), a.getSupportActionBar().getTitle());

		row(a, PageType.FORUM);
		Bundle state = new Bundle();
		// The bundle is filled while the forum is current and the blog and main page are still
		// open.
		c.saveInstanceState(state).pause().stop().destroy();
		ActivityController<MiroTroActivity> d = Robolectric.buildActivity(MiroTroActivity.class).setup(state);
		MiroTroActivity b = d.get();
		Start.run(1);
		assertEquals("FORUM", b.getCurrentPageName());
		assertTrue(shown(b) instanceof ForumFragment);
		// The flags and fragment fields come back from the bundle, not only the current page.
		assertTrue(b.openedFromMain && b.blogFragment != null && b.mainFragment != null);
		row(b, PageType.BLOG);
		// Switching to the blog shows the restored blogFragment instance rather than a new one.
		assertSame(b.blogFragment, shown(b));
		// re-created on the forum, which is retained: it shows a live WebView again
		row(b, PageType.FORUM);
		d.recreate();
		Start.run(1);
		WebView web = (WebView) ((ViewGroup) d.get().findViewById(R.id.frameLayoutForum)).getChildAt(0);
		assertFalse(shadowOf(web).wasDestroyCalled());
	}
}
