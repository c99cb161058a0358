/*
 * Robolectric tests that drive the Live and E-sport pages through MiroTroActivity and check
 * Streamer's parsing, sorting and status rules directly. Each page test first points the web.root
 * property at a temporary folder and installs web.WebStandIn in start, so HTTP fetches are
 * answered from files that put and status write there. Files written later are picked up on the
 * next refresh, which Start.run triggers once enough app time has passed. Views are then checked
 * by the URL their WebView last loaded and by label text, using the url, text and names helpers.
 */
package pl.mirotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.mirotro.live.BlogFragment;
import pl.mirotro.tools.Streamer;
import pl.mirotro.widget.Spinner;

/** J9: the Live and E-sport pages, and the streamer rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
	/**
	 * Holds the files the app's HTTP requests are answered from; JUnit creates a fresh folder for
	 * each test and deletes it afterwards.
	 */
	@Rule public TemporaryFolder root = new TemporaryFolder();

	/**
	 * Writes json under the root at a host-and-path location, turning single quotes into double
	 * quotes so tests can write JSON without escaping, e.g. {'a':1} is stored as {"a":1}.
	 */
	void put(String path, String json) throws Exception {
		File file = new File(root.getRoot(), path);
		// Parent folders have to exist before Files.write, or it throws NoSuchFileException.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), json.replace('\'', '"').getBytes("UTF-8"));
	}

	/**
	 * Marks one channel online with a viewer count and game; for example status("twitch",
	 * "bluestv", 40, "Blues") writes
	 * {"list":{"bluestv":{"is_online":true,"viewers":40,"title":"T","game":"Blues"}}} to the
	 * twitch-json.php file for that platform.
	 */
	void status(String platform, String name, int viewers, String game) throws Exception {
		put("live.example/wp-content/plugins/stream-live/" + platform + "-json.php", "{'list':{'" + name
				+ "':{'is_online':true,'viewers':" + viewers + ",'title':'T','game':'" + game + "'}}}");
	}

	/**
	 * Accepts either a WebView id or a container id; for a container the WebView must be its first
	 * child, or the cast throws ClassCastException.
	 */
	static String url(View root, int frameOrWebView) {
		View v = root.findViewById(frameOrWebView);
		return shadowOf((WebView) (v instanceof WebView ? v : ((ViewGroup) v).getChildAt(0))).getLastLoadedUrl();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Reads every row of the action-bar spinner as a Streamer, so the list order can be compared
	 * as one string.
	 */
	static String names(Spinner s) {
		ArrayList<Streamer> list = new ArrayList<>();
		for (int i = 0; i < s.getCount(); i++) list.add((Streamer) s.getItemAtPosition(i));
		return names(list);
	}

	static String names(ArrayList<Streamer> list) {
		ArrayList<String> names = new ArrayList<>();
		for (Streamer streamer : list) names.add(streamer.getLiveName());
		// ArrayList.toString gives the bracketed form, e.g. [Rock Stream, Metal Night].
		return names.toString();
	}

	/** The app started from the launcher with the web stand-in answering from the temporary folder. */
	ActivityController<MiroTroActivity> start(Intent intent) {
		// Must be set before the activity is built, since the first fetches happen during setup.
		System.setProperty("web.root", root.getRoot().getPath());
		web.WebStandIn.install();
		// Stores analytics as already accepted so the launch goes straight to the page rather than
		// stopping at that question.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_key_analytics_accepted), true).commit();
		// setup() runs create, start, resume and visible, so the views exist when the test reads
		// them.
		return Robolectric.buildActivity(MiroTroActivity.class, intent).setup();
	}

	@Test
	public void liveAndEsportPagesFromTheActivity() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("pl.mirotro.android.intent.extra.PAGE", "LIVE")
				.putExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA", "metalnight");
		ActivityController<MiroTroActivity> controller = start(intent);
		MiroTroActivity a = controller.get();
		ShadowActivity sa = shadowOf(a);
		ViewGroup d = a.getRightDrawer();
		View w = a.getWindow().getDecorView();
		Spinner s = (Spinner) a.getSupportActionBar().getCustomView().findViewById(R.id.live_ab_spinner);

		// the web not answering yet: the bundled LIVE streamers, the one named in the intent with its Dailymotion player
		Start.run(1);
		// Metal Night is selected at position 1 because its live_url "metalnight" matches the
		// PAGE_EXTRA in the intent.
		assertEquals("[Rock Stream, Metal Night, Acoustic Hour]", names(s));
		assertEquals(1, s.getSelectedItemPosition());
		assertEquals("http://www.dailymotion.com/embed/video/x2metal?logo=0&info=0&webkit-playsinline=1", url(w, R.id.frameLayoutStreamVideo));
		assertEquals("http://streams.example/metalnight/?info=only", url(d, R.id.webViewLiveInfo));

		// at the next refresh the list from the web replaces it (pinned first, then live by viewers); Metal Night
		// is live on Hitbox only
		put("site.example/wp-content/plugins/stream-status/streamers-json.php", "{'list':["
				+ "{'live_name':'Rock Stream','live_url':'rockstream','twitch_name':'rockstream_tv','is_pinned':true},"
				+ "{'live_name':'Metal Night','live_url':'metalnight','dailymotion_id':'x2metal','gamecreds_chat':'metalnight','hitbox_name':'metalnight_hb'},"
				+ "{'live_name':'Blues Live','live_url':'blueslive','twitch_name':'bluestv','hitbox_name':'blues_hb'}],'list_esport':["
				+ "{'live_name':'Game Arena','live_url':'gamearena','twitch_name':'gamearena_tv','gaminglive_name':'gamearena','live_default_chat':'gaminglive'}]}");
		status("twitch", "bluestv", 40, "Blues");
		status("hitbox", "metalnight_hb", 7, "Metal");
		Start.run(16);
		// Rock Stream stays first as pinned, then Blues Live (40 viewers) before Metal Night (7);
		// the selection follows Metal Night from position 1 to 2.
		assertEquals("[Rock Stream, Blues Live, Metal Night]", names(s));
		assertEquals(2, s.getSelectedItemPosition());
		// Metal Night has a Dailymotion id but is live only on Hitbox, so both the player and the
		// chat use its Hitbox name.
		assertEquals("http://www.hitbox.tv/embed/metalnight_hb?autoplay=true", url(w, R.id.frameLayoutStreamVideo));
		assertEquals("http://www.hitbox.tv/embedchat/metalnight_hb?autoconnect=true", url(w, R.id.frameLayoutStreamChat));
		assertEquals("Hitbox 7", text(d, R.id.radioVH));
		assertEquals("Dailymotion OFF", text(d, R.id.radioVGC));
		d.findViewById(R.id.radioCGC).performClick();
		Start.run(1);
		// Choosing the other chat radio loads an IRC web chat on the gamecreds_chat channel,
		// "metalnight".
		assertTrue(url(w, R.id.frameLayoutStreamChat).startsWith("https://webchat.quakenet.org/?channels=metalnight&"));

		s.setSelection(1);
		Start.run(1);
		assertEquals("https://player.twitch.tv/?channel=bluestv&autoplay=true", url(w, R.id.frameLayoutStreamVideo));
		assertEquals("https://www.twitch.tv/bluestv/chat", url(w, R.id.frameLayoutStreamChat));
		assertEquals("http://streams.example/blueslive/?info=only", url(d, R.id.webViewLiveInfo));
		assertEquals("Twitch 40", text(d, R.id.radioVT));

		// right drawer: provider radio, player mode, refresh, a channel link button
		d.findViewById(R.id.radioVH).performClick();
		Start.run(1);
		assertEquals("http://www.hitbox.tv/embed/blues_hb?autoplay=true", url(w, R.id.frameLayoutStreamVideo));
		((Spinner) d.findViewById(R.id.spinnerStreamState)).setSelection(1);
		Start.run(1);
		// Player mode 1 hides the video frame; going back to mode 0 and refreshing brings it back
		// below.
		assertEquals(View.GONE, a.findViewById(R.id.frameLayoutStreamVideo).getVisibility());
		((Spinner) d.findViewById(R.id.spinnerStreamState)).setSelection(0);
		((WebView) ((ViewGroup) a.findViewById(R.id.frameLayoutStreamChat)).getChildAt(0)).loadUrl("about:blank");
		d.findViewById(R.id.imageButtonRefreshChat).performClick();
		Start.run(1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.frameLayoutStreamVideo).getVisibility());
		// The refresh keeps Hitbox, which was picked by hand, as the player, while the chat goes
		// back to the Twitch chat.
		assertEquals("http://www.hitbox.tv/embed/blues_hb?autoplay=true", url(w, R.id.frameLayoutStreamVideo));
		assertEquals("https://www.twitch.tv/bluestv/chat", url(w, R.id.frameLayoutStreamChat));
		d.findViewById(R.id.imageButtonT).performClick();
		// Confirming the dialog opened by the Twitch button leads to the store link for the Twitch
		// app, as asserted next.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.run(1);
		assertEquals("market://details?id=tv.twitch.android.app", sa.getNextStartedActivity().getDataString());

		// the 15-second refresh: new status in spinner and drawer, and the player goes back to where Blues Live is live
		status("twitch", "bluestv", 41, "Blues");
		Start.run(15);
		assertEquals("Twitch 41", text(d, R.id.radioVT));
		// The spinner row shows the new count too, not only the drawer radio.
		assertEquals("41", text(s.getSelectedView(), R.id.textStatus));
		assertEquals("https://player.twitch.tv/?channel=bluestv&autoplay=true", url(w, R.id.frameLayoutStreamVideo));

		// picking a channel live on one platform only plays that platform, the chat following
		s.setSelection(2);
		Start.run(1);
		// Index 2 is Metal Night again; Hitbox is its only live platform, so the player and chat
		// switch to it without any radio click.
		assertEquals("http://www.hitbox.tv/embed/metalnight_hb?autoplay=true", url(w, R.id.frameLayoutStreamVideo));
		assertEquals("http://www.hitbox.tv/embedchat/metalnight_hb?autoconnect=true", url(w, R.id.frameLayoutStreamChat));

		// Fullscreen asks for landscape, enters after the rotation and leaves back to the landscape split
		WebView video = (WebView) ((ViewGroup) a.findViewById(R.id.frameLayoutStreamVideo)).getChildAt(0);
		sa.clickMenuItem(R.id.menu_live_fullscreen);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
		// Turns the requested landscape into a real configuration change; fullscreen is only
		// entered after it.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		Start.run(1);
		// In fullscreen the video's container is attached to the decor view, and the normal
		// content's parent is hidden.
		assertSame(a.getWindow().getDecorView(), video.getParent().getParent());
		assertEquals(View.GONE, ((View) a.findViewById(android.R.id.content).getParent()).getVisibility());
		sa.clickMenuItem(R.id.menu_live_fullscreen);
		Start.run(1);
		assertSame(a.findViewById(R.id.frameLayoutStreamVideo), video.getParent());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
		LinearLayout split = (LinearLayout) video.getParent().getParent();
		// The qualifiers are still landscape after leaving fullscreen, so the video and chat share
		// a horizontal LinearLayout.
		assertEquals(LinearLayout.HORIZONTAL, split.getOrientation());
		assertSame(split, a.findViewById(R.id.frameLayoutStreamChat).getParent());

		// Help, Share, and the game button searching the blog
		sa.clickMenuItem(R.id.menu_help);
		assertEquals(a.getString(R.string.title_live), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		sa.clickMenuItem(R.id.menu_share);
		// Sharing goes through a chooser, so the shared text is inside the wrapped EXTRA_INTENT;
		// it is the streamer's site URL, without ?info=only.
		assertEquals("http://streams.example/metalnight/", sa.getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Metal", text(d, R.id.buttonLiveGame));
		d.findViewById(R.id.buttonLiveGame).performClick();
		// The game button puts a blog search for the quoted game into PAGE_EXTRA: "Metal" becomes
		// ?s=%22Metal%22.
		assertEquals("http://musicblog.example/?s=%22Metal%22", a.getIntent().getStringExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA"));
		Start.run(1);
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content) instanceof BlogFragment);
		// After one run the blog page is showing and the extra has been removed, so it is not
		// applied a second time.
		assertFalse(a.getIntent().hasExtra("pl.mirotro.android.intent.extra.PAGE_EXTRA")); // the blog took the search URL

		// E-sport from the drawer row: its own streamers
		((ListView) a.findViewById(R.id.left_drawer)).performItemClick(null, BaseActivity.PageType.ESPORT.ordinal(), 0);
		Start.run(1);
		// Looked up again because the previous spinner reference is not relied on after the page
		// switch.
		s = (Spinner) a.getSupportActionBar().getCustomView().findViewById(R.id.live_ab_spinner);
		assertEquals("[Game Arena]", names(s));
		// Game Arena sets live_default_chat to gaminglive, so its chat is the GamingLive embed
		// even though it also has a Twitch name.
		assertEquals("http://www.gaminglive.tv/embed-chat/gamearena", url(w, R.id.frameLayoutStreamChat));
		a.getRightDrawer().findViewById(R.id.imageButtonRefreshStream).performClick();
		Start.run(1);
		assertEquals("https://player.twitch.tv/?channel=gamearena_tv&autoplay=true", url(w, R.id.frameLayoutStreamVideo));
	}

	/**
	 * Checks that when a list update removes the streamer on screen, the new first row is shown
	 * and behaves as if the user had picked it.
	 */
	@Test
	public void listUpdateDroppingTheShownStreamerShowsTheNewOne() throws Exception {
		MiroTroActivity a = start(new Intent(Intent.ACTION_MAIN).putExtra("pl.mirotro.android.intent.extra.PAGE", "LIVE")).get();
		View w = a.getWindow().getDecorView();
		Spinner s = (Spinner) a.getSupportActionBar().getCustomView().findViewById(R.id.live_ab_spinner);
		Start.run(1);
		// With no PAGE_EXTRA the first row is shown, which is the bundled Rock Stream.
		assertEquals("http://streams.example/rockstream/?info=only", url(a.getRightDrawer(), R.id.webViewLiveInfo));

		// the update drops Rock Stream, shown at the first row: the new first row is shown as if picked
		put("site.example/wp-content/plugins/stream-status/streamers-json.php", "{'list':["
				+ "{'live_name':'Jazz Cellar','live_url':'jazzcellar','twitch_name':'jazz_tv'},"
				+ "{'live_name':'Metal Night','live_url':'metalnight','hitbox_name':'metalnight_hb'}],'list_esport':[]}");
		status("twitch", "jazz_tv", 5, "Jazz");
		// Sixteen seconds run, so at least one 15-second refresh happens after these files are
		// written.
		Start.run(16);
		assertEquals("[Jazz Cellar, Metal Night]", names(s));
		assertEquals("https://player.twitch.tv/?channel=jazz_tv&autoplay=true", url(w, R.id.frameLayoutStreamVideo));
		assertEquals("https://www.twitch.tv/jazz_tv/chat", url(w, R.id.frameLayoutStreamChat));
		assertEquals("http://streams.example/jazzcellar/?info=only", url(a.getRightDrawer(), R.id.webViewLiveInfo));
		s.setSelection(1);
		Start.run(1);
		assertEquals("http://www.hitbox.tv/embed/metalnight_hb?autoplay=true", url(w, R.id.frameLayoutStreamVideo));
	}

	/**
	 * Checks Streamer's JSON storage without an activity: what saveStreamers refuses, how each
	 * field parses, the defaults, and when loadStreamers replaces objects.
	 */
	@Test
	public void streamerJsonParsingAndListUpdate() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// A list without a list_esport key is refused, and so is one whose only entry has no
		// live_url.
		assertFalse(Streamer.saveStreamers(c, new JSONObject("{'list':[{'live_name':'A','live_url':'a'}]}")));
		assertFalse(Streamer.saveStreamers(c, new JSONObject("{'list':[{'live_name':'A'}],'list_esport':[]}")));
		// Entries without live_url and non-object entries such as 'text' are skipped, so three
		// LIVE streamers remain out of five items.
		assertTrue(Streamer.saveStreamers(c, new JSONObject("{'list':[{'live_name':'A','live_url':'a','hitbox_name':'ah','ustream_id':'9',"
				+ "'ts3_url':'ts3server://t','fb_name':'fa','gplus_name':'+ga','yt_ids':['y1',2,'y2'],'gamecreds_chat':'x'},"
				+ "{'live_name':'B','live_url':'b','dailymotion_id':'xb','live_default_player':'Ustream','live_default_chat':'nope'},"
				+ "{'live_name':'no url'},'text',{'live_name':'C','live_url':'c','gaminglive_name':'cg','yt_ids':[]}],"
				+ "'list_esport':[{'live_name':'E','live_url':'e','twitch_name':'et'}]}")));
		ArrayList<Streamer> live = Streamer.fetchStreamers(c, Streamer.StreamType.LIVE);
		assertEquals(3, live.size());
		Streamer a = live.get(0), b = live.get(1), cg = live.get(2);
		// A has only a Hitbox name, so Hitbox becomes its default player, chat and info platform.
		assertEquals("http://streams.example/a/ a HITBOX HITBOX HITBOX null", a.getSiteUrl() + " " + a.getLiveSlug() + " "
				+ a.getDefaultPlayer() + " " + a.getDefaultChat() + " " + a.getDefaultInfo() + " " + a.getGamecredsChat());
		// Facebook and Google+ names become profile URLs, and the non-string 2 in yt_ids is
		// dropped.
		assertEquals("ts3server://t https://facebook.com/fa https://plus.google.com/+ga [y1, y2]", a.getTs3Url() + " "
				+ a.getFacebookUrl() + " " + a.getGplusUrl() + " " + a.getYtIdsList());
		// live_default_player "Ustream" is accepted, while the unknown chat "nope" falls back to
		// TWITCH; getGamecredsChat is empty and the type comes from the "list" key.
		assertEquals("USTREAM TWITCH GAMECREDS  LIVE", b.getDefaultPlayer() + " " + b.getDefaultChat() + " "
				+ b.getDefaultInfo() + " " + b.getGamecredsChat() + " " + b.getStreamType());
		assertEquals("GAMINGLIVE [] null false", cg.getDefaultPlayer() + " " + cg.getYtIdsList() + " " + cg.getTs3Url() + " " + cg.isPinned());
		assertEquals("ESPORT", Streamer.fetchStreamers(c, Streamer.StreamType.ESPORT).get(0).getStreamType());

		// a reload that differs only in live status keeps the objects; a changed list replaces them
		a.setTwitchOn(true);
		assertFalse(Streamer.loadStreamers(live, c, Streamer.StreamType.LIVE));
		assertSame(a, live.get(0));
		Streamer.saveStreamers(c, new JSONObject("{'list':[{'live_name':'A2','live_url':'a'}],'list_esport':[]}"));
		// The stored list now differs, so it returns true and refills the list with new objects.
		assertTrue(Streamer.loadStreamers(live, c, Streamer.StreamType.LIVE));
		assertEquals("A2", live.get(0).getLiveName());
		// no stored streamer of the type, or a broken store: the bundled list
		assertEquals("Game Arena", Streamer.fetchStreamers(c, Streamer.StreamType.ESPORT).get(0).getLiveName());
		// Text that cannot be parsed as JSON makes fetchStreamers use the bundled three LIVE
		// streamers.
		c.getSharedPreferences("streamers", Context.MODE_PRIVATE).edit().putString("streamers_json", "[{").commit();
		assertEquals(3, Streamer.fetchStreamers(c, Streamer.StreamType.LIVE).size());
	}

	@Test
	public void sortingAndPerPlatformStatus() {
		// A null type fetches both LIVE and ESPORT streamers; nothing has been saved in this test,
		// so these come from the bundled list.
		ArrayList<Streamer> all = Streamer.fetchStreamers(RuntimeEnvironment.getApplication(), null), sorted = new ArrayList<>();
		Streamer rock = all.get(0), metal = all.get(1), acoustic = all.get(2);
		metal.setGamecredsOn(true);
		acoustic.setHitboxOn(true);
		acoustic.setHitboxViewers(5);
		acoustic.setUstreamOn(true);
		acoustic.setUstreamViewers(20);
		acoustic.setHitboxTitle(" Hit ");
		acoustic.setUstreamTitle("Ust");
		acoustic.setHitboxGame("Dota 2");
		// Rock Stream comes first as pinned, then Acoustic Hour with 25 viewers ahead of Metal
		// Night, which is live but has no count.
		Streamer.sortStreamers(all, sorted, null);
		assertEquals("[Rock Stream, Acoustic Hour, Metal Night, Game Arena, Cup Finals]", names(sorted));
		Streamer.sortStreamers(all, sorted, Streamer.StreamType.ESPORT);
		assertEquals("[Game Arena, Cup Finals]", names(sorted));

		// The status adds up viewers over the live platforms, 5 on Hitbox plus 20 on Ustream is
		// 25, and shows ON when a platform is live with no count.
		assertEquals("OFF ON 25", rock.getStatusWithViewers() + " " + metal.getStatusWithViewers() + " " + acoustic.getStatusWithViewers());
		assertEquals("Twitch OFF|Dailymotion ON|Hitbox 5|Ustream 20", rock.getPlatformLabel(Streamer.Platform.TWITCH) + "|"
				+ metal.getPlatformLabel(Streamer.Platform.GAMECREDS) + "|" + acoustic.getPlatformLabel(Streamer.Platform.HITBOX)
				+ "|" + acoustic.getPlatformLabel(Streamer.Platform.USTREAM));
		// two platforms live: the default info platform's title; the game search goes to the blog
		assertEquals("Hit", acoustic.getPreferredTitle());
		// The game is quoted and form-encoded, so the space in "Dota 2" becomes +.
		assertEquals("http://musicblog.example/?s=%22Dota+2%22", acoustic.getSearchUrl(Streamer.Platform.HITBOX));
	}
}
